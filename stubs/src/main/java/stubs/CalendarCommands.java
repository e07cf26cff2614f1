package stubs;

import com.zaldator.core.share.lib.ConvertLib;
import com.zaldator.web.component.fullcalender.CalendarEvent;
import com.zaldator.web.component.fullcalender.FullCalendar;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.faces.context.FacesContext;

/**
 * Part of the host console: the calendar command. It sends one action of the calendar's script to
 * the FullCalendar of the top view (its value is the view's bean) as a request with the given
 * parameters, in the view the calendar shows ("view", at first the bean's default view). A refresh
 * or export answers a long-request key, which is polled with refreshGetData or exportGetData to
 * its result.
 */
class CalendarCommands {

    static void register() {
        Console.register("calendar", "calendar <action> [k=v..]             a calendar action of the top view (refresh and export are polled to their result)",
                CalendarCommands::calendar);
    }

    private static void calendar(List<String> args, Map<String, String> params) {
        Host.View view = Host.top();
        FullCalendar fc = view == null || view.bean == null ? null : (FullCalendar) view.components.values().stream()
                .filter(c -> c instanceof FullCalendar).findFirst().orElse(null);
        if (fc == null) {
            throw new IllegalStateException("the top view has no calendar");
        }
        String action = args.get(0);
        Map<String, String> request = new LinkedHashMap<>(params);
        if (action.equals("refresh")) {
            request.putIfAbsent("refreshAll", "false");
        }
        request.putIfAbsent("view", fc.getSchView() != null ? fc.getSchView() : ConvertLib.toString(Host.getProperty(view.bean, "defaultView")));
        Out.print("calendar", action + " view=" + request.get("view"));
        int mark = Out.mark();
        send(view, fc, action, request);
        String key = Out.since(mark).stream().filter(l -> l.startsWith("[response] ")).map(l -> l.substring(11)).findFirst().orElse(null);
        if (key == null || !(action.equals("refresh") || action.equals("export"))) {
            return;
        }
        Map<String, String> poll = new LinkedHashMap<>();
        poll.put("longReqKey", key);
        Console.poll(action, () -> send(view, fc, action + "GetData", poll));
    }

    private static void send(Host.View view, FullCalendar fc, String action, Map<String, String> request) {
        Host.request(request, () -> Host.dispatch(view, () -> {
            fc.setValue(view.bean);
            fc.decode(FacesContext.getCurrentInstance());
            fc.broadcast(new CalendarEvent(fc, action, fc.getSchView()));
        }));
    }
}
