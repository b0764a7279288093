package abid.pricereminder.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Tells debug builds apart from release builds.
 */
public class UserAgentProvider {

    /**
     * Returns true when the application is built debuggable.
     */
    public static boolean isDebug(Context context) {
        // Reads the manifest's debuggable flag at run time for this context's application.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
