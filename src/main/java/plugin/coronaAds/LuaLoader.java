package plugin.coronaAds;

import android.Manifest;
import android.util.Log;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.ansca.corona.permissions.PermissionState;
import com.ansca.corona.permissions.PermissionsServices;
import com.ansca.corona.permissions.PermissionsSettings;
import com.coronalabs.coronaads.CoronaAds;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;

/**
 * This is the Lua entry point that registers init, show and hide. Each instance registers itself
 * as a runtime listener when it is constructed.
 */
public class LuaLoader implements JavaFunction, CoronaRuntimeListener {

    /** Lua state. */
    private LuaState luaState = null;

    /** This corresponds to the event name, e.g. [Lua] event.name */
    private static final String EVENT_NAME = "adsRequest";

    /** Corona task dispatcher */
    private CoronaRuntimeTaskDispatcher taskDispatcher;

    private String appKey;

    private static final String TAG = "CoronaAds";

    /**
     * This is static and set from the SDK onInit callback. Nothing shown here resets it, including
     * onExiting.
     */
    private static boolean hasInitialized = false;
    private boolean isFullScreen = false;

    private int fListener = CoronaLua.REFNIL;

    private EventManager eManager = new EventManager();

    /**
     * Field initializers run in declaration order, so eManager must be declared above this line.
     * Otherwise the handler gets null and every callback is ignored.
     */
    private CoronaAdsEventHandler eHandler = new CoronaAdsEventHandler(eManager);

    /** Create a new instance */
    public LuaLoader() {
        CoronaEnvironment.addRuntimeListener(this);
    }

    public static void setInitialized(){
        hasInitialized = true;
    }

    /**
     * User calls this to initialize their app
     */
    private int invokeInit(LuaState L){
        luaState = L;
        CoronaActivity activity = CoronaEnvironment.getCoronaActivity();

        if(activity == null){
            return 0;
        }

        if(LuaType.STRING == L.type(1)){
            // appKey must be set before handleRun, because run() reads it when it initializes the
            // SDK.
            appKey = L.toString(1);

            // Set up listener if not already set up
            int listenerIndex = 2;

            // The listener is optional. Without one at argument 2, eManager is never set up and no
            // events reach Lua, but the SDK is still initialized and onInit still enables 'show'.
            if(CoronaLua.isListener(L, listenerIndex, EVENT_NAME)){
                // The dispatcher is normally created in onLoaded; this covers init being called
                // before that.
                if (taskDispatcher == null) {
                    taskDispatcher = new CoronaRuntimeTaskDispatcher(luaState);
                }
                // Every init with a listener creates a new registry reference, which replaces the
                // one held by eManager; the one it replaces is freed.
                if (fListener != CoronaLua.REFNIL) {
                    CoronaLua.deleteRef(L, fListener);
                }
                fListener = CoronaLua.newRef(L, listenerIndex);
                eManager.setUp(taskDispatcher, fListener);
            }

            // Checks the location permission; ends up calling run() unless the permission is missing from the manifest
            LocationRequestPermissionsResultHandler resultHandler = new LocationRequestPermissionsResultHandler(L);
            resultHandler.handleRun();
        }else{
           throw new IllegalArgumentException("'init' expects parameter 1 to be a Lua string");
        }
        return 0;
    }

    private class InitWrapper implements NamedJavaFunction{
        @Override
        public String getName(){
            return "init";
        }
        @Override
        public int invoke(LuaState L){
            return invokeInit(L);
        }
    }

    /** Used when we actually show an ad */
    private int invokeShowAd(LuaState L){
        luaState = L;
        final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();

        if(activity == null){
            return 0;
        }

        // 'show' is rejected until the SDK onInit callback has fired, not merely until init was
        // called. A show issued immediately after init is logged and ignored.
        if(!hasInitialized){
            Log.w(TAG, "'show' was called before 'init' could complete");
            return 0;
        }

        String placementId = null;
        final boolean showCloseButton;

        if (LuaType.STRING == luaState.type(1)) {
            placementId = luaState.toString(1);
        }

        if (placementId == null) {
            throw new IllegalArgumentException("'show' expects parameter 1 to be a Lua string");
        }

        // The close button defaults to false when argument 2 is not a boolean.
        if (LuaType.BOOLEAN == luaState.type(2)) {
            showCloseButton = luaState.toBoolean(2);
        }else{
            showCloseButton = false;
        }

        final String pId = placementId;
        // The SDK call runs on the UI thread, so this returns to Lua before the ad is shown.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CoronaAds.showAd(pId, showCloseButton);
            }
        });

        return 0;
    }

    private int invokeHideAd(LuaState L){
        luaState = L;
        final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();

        if(activity == null){
            return 0;
        }

        String placementId = null;
        // The placement is optional here; a missing one reaches hideAd as null.
        if (LuaType.STRING == luaState.type(1)) {
            placementId = luaState.toString(1);
        }

        final String pId = placementId;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CoronaAds.hideAd(pId);
            }
        });

        return 0;
    }

    private class ShowAdWrapper implements NamedJavaFunction{
        @Override
        public String getName(){
            return "show";
        }
        @Override
        public int invoke(LuaState L){
            return invokeShowAd(L);
        }
    }

    private class HideAdWrapper implements NamedJavaFunction{
        @Override
        public String getName(){
            return "hide";
        }
        @Override
        public int invoke(LuaState L){
            return invokeHideAd(L);
        }
    }

    /**
     * Permissions handler for Android 6.0
     */
    private class LocationRequestPermissionsResultHandler implements CoronaActivity.OnRequestPermissionsResultHandler {

        LuaState mLuaState;

        public LocationRequestPermissionsResultHandler(LuaState L) {
            mLuaState = L;
        }

        public void handleRun() {

            PermissionsServices permissionsServices = new PermissionsServices(CoronaEnvironment.getApplicationContext());

            PermissionState accessLocationPermissionState = permissionsServices.getPermissionStateFor(Manifest.permission.ACCESS_FINE_LOCATION);

            // The three cases behave differently. MISSING shows an alert and never calls run(), so
            // the SDK stays uninitialized and 'show' stays blocked. DENIED with asking still
            // allowed requests the permission and runs after the result. Anything else runs
            // immediately.
            switch (accessLocationPermissionState) {
                //if user has pressed "Never ask again", then run() will be called right away, since we can no longer ask for permissions
                //and just go ahead along with regular plugin functionality
                case MISSING:
                    permissionsServices.showPermissionMissingFromManifestAlert(Manifest.permission.ACCESS_FINE_LOCATION,
                            "CoronaAds Plugin requires access to the device's location!");
                    break;
                case DENIED:
                    if (!permissionsServices.shouldNeverAskAgain(Manifest.permission.ACCESS_FINE_LOCATION)) {
                        PermissionsSettings settings = new PermissionsSettings(Manifest.permission.ACCESS_FINE_LOCATION);
                        permissionsServices.requestPermissions(settings, this);
                    }
                    else{
                        this.run();
                    }
                    break;
                default:
                    this.run();
                    break;
            }
        }

        public void onHandleRequestPermissionsResult(CoronaActivity activity, int requestCode, String[] permissions, int[] grantResults)
        {
            // Unregistering stops this handler from being called again for later permission
            // results.
            PermissionsSettings permissionsSettings = activity.unregisterRequestPermissionsResultHandler(this);

            //once it's back from waiting for the user, continue with the plugin
            if (permissionsSettings != null) {
                permissionsSettings.markAsServiced();
            }

            PermissionsServices permissionsServices = new PermissionsServices(activity);

            PermissionState pCheck = permissionsServices.getPermissionStateFor(Manifest.permission.ACCESS_FINE_LOCATION);
            // Both branches call run(), so the SDK is initialized whether or not the user granted
            // the permission.
            if(pCheck == PermissionState.GRANTED) {
                this.run();
            }else{
                this.run();
            }
        }

        public void run() {
            // The activity is fetched again because this may run after a permission dialog, and by
            // then the activity may be gone.
            final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
            if(activity == null){
                Log.w(TAG, "activity is NULL on permissionsSettings");
                return;
            }

            activity.runOnUiThread(
                    new Runnable() {
                        public void run() {
                            // Init Corona Ads
                            CoronaAds.init(activity, appKey, eHandler);
                        }
                    }
            );
        }

    }

    @Override
    public int invoke(LuaState L) {
        // Register this plugin into Lua with the following functions.
        NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
                new InitWrapper(),
                new ShowAdWrapper(),
                new HideAdWrapper()
        };
        // Argument 1 is the module name given to require, and it becomes the name of the Lua
        // table.
        String libName = L.toString(1);


        // register leaves the library table on the stack, and returning 1 hands it back as
        // require's result.
        L.register(libName, luaFunctions);
        // Return value indicating that this module is a required module.
        return 1;
    }

    @Override
    public void onLoaded(CoronaRuntime runtime) {
        // This sample implementation uses a Corona runtime task dispatcher,
        // which is used to marshal events from secondary threads into the
        // CoronaRuntime thread, where it's safe to execute lua.
        taskDispatcher = new CoronaRuntimeTaskDispatcher(runtime.getLuaState());
    }

    @Override
    public void onStarted(CoronaRuntime runtime) {
        // Called after the Corona runtime has been started and is running Lua.
    }

    @Override
    public void onSuspended(CoronaRuntime runtime) {
        // Called when the corona runtime has been suspended.
        // (ie: The application is on hold or has been sent to the background.)
    }

    @Override
    public void onResumed(CoronaRuntime runtime) {
        // Called when the corona runtime has been resumed.
        // (ie: The application is brought back from the background or is no longer on hold.)
    }

    @Override
    public void onExiting(CoronaRuntime runtime) {
        // Called when the Corona runtime is terminating.
        // Note: This event is dispatched as part of CoronaActivity.onDestroy() when this activity is finishing.
        fListener = CoronaLua.REFNIL;
    }
}
