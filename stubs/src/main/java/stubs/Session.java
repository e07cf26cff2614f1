package stubs;

import com.zaldator.UserDto;
import com.zaldator.core.share.data.SqlTable;

/**
 * Part of the platform stand-in: the logged-in user of the host console, seen from any thread.
 */
public class Session {
    private static volatile UserDto user;

    public static UserDto getUser() {
        return user;
    }

    /** Logs in the stored user with that code; false when there is none. */
    public static boolean login(String code) {
        SqlTable users = Store.table("user");
        for (int i : users) {
            if (users.getString(i, "code").equals(code)) {
                user = new UserDto(users.getLong(i, "id"), code, users.getString(i, "desc"), users.getString(i, "lang"));
                return true;
            }
        }
        return false;
    }
}
