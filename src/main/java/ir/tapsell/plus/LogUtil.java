/*
 * Logs at error level when isError is set and at debug level otherwise.
 */
package ir.tapsell.plus;

import android.util.Log;

public class LogUtil {
    public static void log(boolean isError, String tag, String message) {
        if (isError) {
            Log.e(tag, message);
        } else {
            Log.d(tag, message);
        }
    }
}
