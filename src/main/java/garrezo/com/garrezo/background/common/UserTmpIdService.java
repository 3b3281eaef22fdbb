/*
 * Builds a temporary user id from "User-" and the current local time to the second, so two calls
 * within one second collide.
 */
package garrezo.com.garrezo.background.common;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UserTmpIdService {
    public static String generateTmpUserId() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String currentDateandTime = sdf.format(new Date());
        return "User-" + currentDateandTime;
    }
}
