/*
 * Asks for runtime permissions only while at least one is still missing, and lets callers supply
 * per-permission prompt text through PermissionPrompt.
 */
package app.util;

import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

/**
 * Permission
 * <ol>
 * <li>{@link #requestPermissionsIfNeeded(AppCompatActivity, int, String...)}</li>
 * </ol>
 *
 */
public class PermissionHelper {


    public interface PermissionPrompt{
        String getPrompt(String permission);
    }

    /**
     * From API 23 on, the first denied permission triggers one request for the whole list under
     * requestCode and returns false; the answer arrives later in the activity's permission-result
     * callback. Otherwise returns true.
     */
    public static boolean requestPermissionsIfNeeded(AppCompatActivity activity,  int requestCode,String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission :
                    permissions) {
                int status = ContextCompat.checkSelfPermission(activity, permission);
                if (status == PackageManager.PERMISSION_DENIED) {
                    ActivityCompat.requestPermissions(activity, permissions, requestCode);
                    return false;
                }

            }
        }
        return true;
    }



}
