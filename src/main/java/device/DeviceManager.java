/*
 * Process-wide singleton that reports device facts from Build; userId is a random UUID created
 * once per process, so it changes on every app restart.
 */
package device;

import android.os.Build;

import java.util.UUID;

public class DeviceManager {
    private static final DeviceManager instance = new DeviceManager();

    public final DeviceInfo deviceInfo = new DeviceInfo();
    private final String userId = UUID.randomUUID().toString();

    public static DeviceManager getInstance() {
        return instance;
    }

    public String getUserAgent() {
        return "Android " + Build.VERSION.RELEASE + "; " + Build.MANUFACTURER + " " + Build.MODEL;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Copies the Build fields when created; WebServicesTest expects them sent as model,
     * manufacturer and osVersion.
     */
    public static class DeviceInfo {
        final String model = Build.MODEL;
        final String manufacturer = Build.MANUFACTURER;
        final String osVersion = Build.VERSION.RELEASE;
    }
}
