/*
 * Static helpers that pin an activity's requested orientation to landscape or portrait, or reset
 * it to unspecified so the system chooses again.
 */
package util;

import android.app.Activity;
import android.content.pm.ActivityInfo;

public class OrientationUtils {

    private OrientationUtils() {
    }

    public static void lockOrientationLandscape(Activity activity){
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    public static void lockOrientationPortrait(Activity activity){
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public static void unlockOrientation(Activity activity){
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }
}
