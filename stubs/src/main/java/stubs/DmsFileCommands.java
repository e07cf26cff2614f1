package stubs;

import com.alibaba.fastjson.JSON;
import com.zaldator.core.share.sysalert.SysAlert;
import com.zaldator.ui.util.CawRenderBuilder;
import com.zaldator.web.sysalert.SysAlertItem;
import com.zaldator.web.sysalert.render.AbstractAlertRender;

import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

import org.apache.myfaces.test.mock.MockResponseWriter;

/**
 * Part of the host console: the alert list of the logged-in user (each alert shown by the
 * renderer of its renderer type), a click on an alert, and the bean values a page shows or binds
 * an input to by key (such as the password inputs of the password check).
 */
public class DmsFileCommands {

    static void register() {
        Console.register("alerts", "alerts                                the logged-in user's alerts, as their renderers show them",
                (args, params) -> Host.request(params, DmsFileCommands::alerts));
        Console.register("click", "click <n>                             click the n-th alert of the list",
                (args, params) -> Host.request(params, () -> {
                    SysAlertItem item = item(Integer.parseInt(args.get(0)));
                    renderer(item).decodeAlert(FacesContext.getCurrentInstance(), item, "click");
                }));
        Console.register("bean", "bean <property> [<key> <value>]       a property of the top view's bean; with a key, type a value into that entry of it",
                (args, params) -> Console.onTop(params, view -> {
                    Object value = Host.getProperty(view.bean, args.get(0));
                    if (args.size() > 2) {
                        @SuppressWarnings("unchecked")
                        Map<Object, Object> map = (Map<Object, Object>) value;
                        map.put(args.get(1).matches("\\d+") ? (Object) Long.valueOf(args.get(1)) : args.get(1), args.get(2));
                    }
                    Out.print("bean", args.get(0) + " = " + JSON.toJSONString(value));
                }));
    }

    private static void alerts() {
        List<SysAlertItem> items = Alerts.of(Session.getUser().getUid());
        if (items.isEmpty()) {
            Out.print("alert", "no alerts");
        }
        FacesContext context = FacesContext.getCurrentInstance();
        for (int n = 1; n <= items.size(); n++) {
            SysAlertItem item = items.get(n - 1);
            AbstractAlertRender renderer = renderer(item);
            StringWriter html = new StringWriter();
            ResponseWriter previous = context.getResponseWriter();
            context.setResponseWriter(new MockResponseWriter(html, "text/html", "UTF-8"));
            try {
                call(renderer, "encodeItemContent", context, CawRenderBuilder.getBuilder(context), item);
            } finally {
                context.setResponseWriter(previous);
            }
            Out.print("alert", n + ": " + html + " view=" + call(renderer, "getViewUrl", item));
        }
    }

    private static SysAlertItem item(int n) {
        List<SysAlertItem> items = Alerts.of(Session.getUser().getUid());
        if (n < 1 || n > items.size()) {
            throw new IllegalArgumentException("no alert " + n + " (there are " + items.size() + ")");
        }
        return items.get(n - 1);
    }

    private static AbstractAlertRender renderer(SysAlertItem item) {
        String type = ((SysAlert) item.getAlertObj()).getRendererType();
        AbstractAlertRender renderer = Host.alertRenderer(type);
        if (renderer == null) {
            throw new IllegalStateException("no alert renderer of type " + type);
        }
        return renderer;
    }

    /** Calls a protected member of the renderer, as the platform's alert list does. */
    private static Object call(AbstractAlertRender renderer, String name, Object... args) {
        for (Method m : AbstractAlertRender.class.getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                try {
                    return m.invoke(renderer, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalStateException("no member " + name);
    }
}
