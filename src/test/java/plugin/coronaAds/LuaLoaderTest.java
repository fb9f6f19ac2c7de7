/*
 * Tests drive the ads plug-in through Lua code run in a runtime, the way a game's main.lua uses
 * it, on a Robolectric activity. Each test starts from a fresh activity and runtime that has
 * already run PRELUDE, so the Lua globals ads, events and record are in place. The tests check two
 * outputs: the lines record collects in the Lua table events, and the calls the SDK logs under its
 * tag. Every lua call drains the main looper first, so work queued by the previous call runs
 * before the next code or check.
 */
package plugin.coronaAds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaRuntime;
import com.naef.jnlua.LuaState;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** Lua code run by the runtime stand-in, as a game's main.lua uses the plug-in. */
@RunWith(RobolectricTestRunner.class)
public class LuaLoaderTest {
    /**
     * record turns an event into one line of sorted key=value pairs, because pairs visits a table
     * in no fixed order; an init event with name, phase and provider fields becomes exactly INIT.
     */
    private static final String PRELUDE = "ads = require 'plugin.coronaAds'\n"
            + "events = {}\n"
            + "function record(event)\n"
            + "  local fields = {}\n"
            + "  for key, value in pairs(event) do fields[#fields + 1] = key .. '=' .. tostring(value) end\n"
            + "  table.sort(fields)\n"
            + "  events[#events + 1] = table.concat(fields, ' ')\n"
            + "end\n";
    private static final String INIT = "name=adsRequest phase=init provider=coronaAds";

    private CoronaActivity activity;
    private CoronaRuntime runtime;

    @Before
    public void setUp() {
        // setup() runs onCreate, which makes this the live activity in CoronaEnvironment that the
        // permission requests and alerts use.
        activity = Robolectric.buildActivity(CoronaActivity.class).setup().get();
        runtime = new CoronaRuntime();
        // The require in PRELUDE is resolved by the runtime's searcher, which creates
        // plugin.coronaAds.LuaLoader.
        runtime.run(PRELUDE);
    }

    @After
    public void tearDown() {
        // After exit, tasks sent for this Lua state are dropped.
        runtime.exit();
    }

    /** Lets the queued work run, then runs Lua code and returns what the code returns. */
    private String lua(String code) {
        // The runtime's handler posts to the test thread's looper, so idling here runs any queued
        // dispatches before the new code.
        shadowOf(Looper.getMainLooper()).idle();
        LuaState L = runtime.getLuaState();
        L.load(code, "=test");
        // Exactly one result is kept; code that returns nothing yields nil, which toString gives
        // back as null.
        L.call(0, 1);
        String result = L.toString(-1);
        // Popping the result leaves the top-level stack empty for the next call.
        L.pop(1);
        return result;
    }

    private String events() {
        // With no events, table.concat of the empty table gives "".
        return lua("return table.concat(events, '\\n')");
    }

    private String sdkLog() {
        StringBuilder log = new StringBuilder();
        // Each message ends with a newline, so "" means the SDK got no call at all.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CoronaAdsSDK")) {
            log.append(item.msg).append('\n');
        }
        return log.toString();
    }

    private void grantLocation() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private void answerLocationPrompt(int answer) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // CoronaActivity routes the answer to the handler registered under the request's code.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {answer});
    }

    @Test
    public void requireGivesInitShowAndHide() {
        assertEquals("function function function", lua("return type(ads.init) .. ' ' .. type(ads.show) .. ' ' .. type(ads.hide)"));
    }

    @Test
    public void initWithThePermissionGrantedInitializesTheSdkAndSendsTheInitEvent() {
        grantLocation();
        lua("ads.init('MY_KEY', record)");
        assertEquals("init appKey=MY_KEY\n", sdkLog());
        assertEquals(INIT, events());
    }

    @Test
    public void aTableListenerGetsTheEventInItsAdsRequestField() {
        grantLocation();
        // The listener is a table, so dispatchEvent calls its adsRequest field with the table as
        // self and then the event.
        lua("listener = {}\n"
                + "function listener:adsRequest(event) events[#events + 1] = tostring(self == listener) .. ' ' .. event.phase end\n"
                + "ads.init('MY_KEY', listener)");
        assertEquals("true init", events());
    }

    @Test
    public void aPermissionMissingFromTheManifestShowsAnAlertAndDoesNotInitialize() {
        // Emptying the manifest's requested permissions makes getPermissionStateFor report
        // MISSING.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).requestedPermissions = new String[0];
        lua("ads.init('MY_KEY', record)");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("CoronaAds Plugin requires access to the device's location!", shadowOf(alert).getMessage().toString());
        assertEquals("", sdkLog());
        assertEquals("", events());
    }

    @Test
    public void aDeniedPermissionIsRequestedAndTheSdkIsInitializedWhateverTheAnswer() {
        // Without a grant the state is DENIED, so init asks first, and the SDK sees nothing until
        // the answer arrives.
        lua("ads.init('MY_KEY', record)");
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        assertEquals("", sdkLog());

        answerLocationPrompt(PackageManager.PERMISSION_DENIED);
        assertEquals("init appKey=MY_KEY\n", sdkLog());
        assertEquals(INIT, events());

        // Denied again with no rationale shown: "never ask again", so init goes on at once.
        lua("ads.init('OTHER_KEY', record)");
        // The same request object means no new prompt: the permission was already asked for and no
        // rationale is shown.
        assertEquals(request, shadowOf(activity).getLastRequestedPermission());
        assertEquals("init appKey=MY_KEY\ninit appKey=OTHER_KEY\n", sdkLog());
    }

    @Test
    public void aWrongArgumentIsALuaError() {
        grantLocation();
        // pcall returns false and the error, and select(2, ...) keeps only the error message.
        assertEquals("'init' expects parameter 1 to be a Lua string", lua("return select(2, pcall(ads.init, 5))"));
        assertEquals("'show' expects parameter 1 to be a Lua string", lua("ads.init('MY_KEY') return select(2, pcall(ads.show))"));
    }

    @Test
    public void showBeforeTheSdkHasAnsweredInitIsIgnored() throws Exception {
        Field hasInitialized = LuaLoader.class.getDeclaredField("hasInitialized");
        hasInitialized.setAccessible(true);
        // The private static field is reflected and cleared so that show sees init as not yet
        // complete.
        hasInitialized.set(null, false);
        lua("ads.init('MY_KEY', record) ads.show('banner')");
        assertEquals("'show' was called before 'init' could complete", ShadowLog.getLogsForTag("CoronaAds").get(0).msg);
        assertFalse(sdkLog().contains("showAd"));
    }

    @Test
    public void showAndHideReachTheSdkAndEveryAdEventReachesTheListener() {
        grantLocation();
        lua("ads.init('MY_KEY', record) ads.show('banner', true) ads.hide('banner')");
        assertEquals(INIT + "\n"
                + "isError=false name=adsRequest phase=request placementId=banner provider=coronaAds\n"
                + "identifier=stand-in-1 isError=false name=adsRequest network=stand-in phase=found placementId=banner provider=coronaAds\n"
                + "identifier=stand-in-1 isError=false name=adsRequest network=stand-in phase=shown placementId=banner provider=coronaAds\n"
                + "isError=false name=adsRequest phase=closed placementId=banner provider=coronaAds", events());

        // An empty placement is not found, so the request ends in failed; hide with no argument
        // passes null, and the closed event has no placementId.
        lua("events = {} ads.show('') ads.hide()");
        assertEquals("isError=false name=adsRequest phase=request placementId= provider=coronaAds\n"
                + "isError=false name=adsRequest phase=failed placementId= provider=coronaAds\n"
                + "isError=false name=adsRequest phase=closed provider=coronaAds", events());

        lua("ads.show('banner')");
        // The SDK log keeps every call in order, and show without a second argument passes false
        // for the close button.
        assertEquals("init appKey=MY_KEY\n"
                + "showAd placement=banner showCloseButton=true\n"
                + "hideAd placement=banner\n"
                + "showAd placement= showCloseButton=false\n"
                + "hideAd placement=null\n"
                + "showAd placement=banner showCloseButton=false\n", sdkLog());
    }
}
