// Stand-in for the host runtime's activity (not served): a plain Activity that hands each
// permission request's result to the handler registered for its request code.
package com.ansca.corona;

import android.app.Activity;
import android.os.Bundle;

import com.ansca.corona.permissions.PermissionsSettings;

import java.util.HashMap;
import java.util.Map;

public class CoronaActivity extends Activity {

    public interface OnRequestPermissionsResultHandler {
        void onHandleRequestPermissionsResult(CoronaActivity activity, int requestCode, String[] permissions, int[] grantResults);
    }

    private final Map<Integer, OnRequestPermissionsResultHandler> handlers = new HashMap<>();
    private final Map<OnRequestPermissionsResultHandler, PermissionsSettings> settings = new HashMap<>();
    private int nextRequestCode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CoronaEnvironment.setCoronaActivity(this);
    }

    @Override
    protected void onDestroy() {
        if (CoronaEnvironment.getCoronaActivity() == this) {
            CoronaEnvironment.setCoronaActivity(null);
        }
        super.onDestroy();
    }

    /** Registers the handler with its settings and returns the request code to ask with. */
    public int registerRequestPermissionsResultHandler(OnRequestPermissionsResultHandler handler, PermissionsSettings permissionsSettings) {
        int requestCode = nextRequestCode++;
        handlers.put(requestCode, handler);
        settings.put(handler, permissionsSettings);
        return requestCode;
    }

    /** Unregisters the handler and returns its settings, or null if it was not registered. */
    public PermissionsSettings unregisterRequestPermissionsResultHandler(OnRequestPermissionsResultHandler handler) {
        handlers.values().remove(handler);
        return settings.remove(handler);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        OnRequestPermissionsResultHandler handler = handlers.get(requestCode);
        if (handler != null) {
            handler.onHandleRequestPermissionsResult(this, requestCode, permissions, grantResults);
        }
    }
}
