/*
 * Builds an error report as a string map of the message, the exception text and the app's package
 * name; WebServicesTest expects it to be sent as JSON.
 */
package ir.tapsell.plus;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ErrorReportFactory {
    public static Map<String, String> create(Context context, String message, String exception) {
        Map<String, String> report = new HashMap<>();
        report.put("message", message);
        report.put("exception", exception);
        report.put("packageName", context.getPackageName());
        return report;
    }
}
