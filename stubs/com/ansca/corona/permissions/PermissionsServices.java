// Stand-in for the host runtime's permission services (not served): reads the app's manifest and
// Android's permission state, and asks for a permission through the live activity.
package com.ansca.corona.permissions;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;

import java.util.Arrays;

public class PermissionsServices {
    private final Context context;

    public PermissionsServices(Context context) {
        this.context = context;
    }

    /** Which permissions were asked for, kept with the app's data as Android keeps its own. */
    private SharedPreferences asked() {
        return context.getSharedPreferences("permissions.asked", Context.MODE_PRIVATE);
    }

    /** MISSING when the app's manifest does not request the permission, else as Android says. */
    public PermissionState getPermissionStateFor(String permission) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions == null || !Arrays.asList(info.requestedPermissions).contains(permission)) {
                return PermissionState.MISSING;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return PermissionState.MISSING;
        }
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
                ? PermissionState.GRANTED : PermissionState.DENIED;
    }

    /** True once the permission was asked for and Android shows no rationale for it any more. */
    public boolean shouldNeverAskAgain(String permission) {
        CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
        return asked().getBoolean(permission, false) && activity != null
                && !activity.shouldShowRequestPermissionRationale(permission);
    }

    /** Asks Android for the permission; the answer goes to the handler. */
    public void requestPermissions(PermissionsSettings settings, CoronaActivity.OnRequestPermissionsResultHandler handler) {
        CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
        if (activity == null) {
            return;
        }
        int requestCode = activity.registerRequestPermissionsResultHandler(handler, settings);
        asked().edit().putBoolean(settings.permission, true).apply();
        activity.requestPermissions(new String[] {settings.permission}, requestCode);
    }

    /** An alert on the activity telling the user that the app's manifest lacks the permission. */
    public void showPermissionMissingFromManifestAlert(String permission, final String message) {
        final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
                .setTitle(permission + " is missing from the manifest")
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show());
    }
}
