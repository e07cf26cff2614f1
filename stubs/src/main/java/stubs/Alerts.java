package stubs;

import com.zaldator.core.share.sysalert.SysAlert;
import com.zaldator.web.sysalert.SysAlertItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the platform stand-in: each user's system alerts.
 */
public class Alerts {
    private static final Map<Long, List<SysAlertItem>> ALERTS = new HashMap<>();

    public static synchronized void reset() {
        ALERTS.clear();
    }

    public static synchronized void send(SysAlert alert, Collection<Long> userIds) {
        for (long uid : userIds) {
            ALERTS.computeIfAbsent(uid, u -> new ArrayList<>()).add(new SysAlertItem(alert));
        }
        Out.print("alert", "sent to " + userIds + ": " + alert.getMessage());
    }

    public static synchronized List<SysAlertItem> of(long uid) {
        return new ArrayList<>(ALERTS.getOrDefault(uid, new ArrayList<>()));
    }
}
