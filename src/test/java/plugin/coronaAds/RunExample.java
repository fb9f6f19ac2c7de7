package plugin.coronaAds;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Looper;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaRuntime;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Does the host's part for example/main.lua (or the file in -Dmain.lua): creates the activity and
 * the runtime, runs main.lua, answers the location prompt as a user who allows it, lets queued
 * work run and ends the runtime. Run it with: mvn -q test -Dtest=RunExample
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {
    @Test
    public void run() throws Exception {
        CoronaActivity activity = Robolectric.buildActivity(CoronaActivity.class).setup().get();
        CoronaRuntime runtime = new CoronaRuntime();
        runtime.run(Files.readString(Paths.get(System.getProperty("main.lua", "example/main.lua"))));

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null) {
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[] {PackageManager.PERMISSION_GRANTED});
        }
        shadowOf(Looper.getMainLooper()).idle();
        runtime.exit();
    }
}
