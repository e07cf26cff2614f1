package stubs;

import com.alibaba.fastjson.JSONObject;

/**
 * Part of the host console: the options a combo component of the top view offers, read from the
 * bean property that the view's data names as the component's "options".
 */
public class OptionCommands {

    static void register() {
        Console.register("options", "options <component>                   the options a combo component of the top view offers",
                (args, params) -> {
                    Host.View view = Host.top();
                    JSONObject def = view == null || view.bean == null ? null : Meta.view(view.name).getJSONObject(args.get(0));
                    if (def == null || !def.containsKey("options")) {
                        throw new IllegalArgumentException(args.get(0) + " offers no options in the top view");
                    }
                    Out.print("options", args.get(0) + " " + Host.getProperty(view.bean, def.getString("options")));
                });
    }
}
