// Stand-in for the host runtime's API (not served): the live activity and the runtime listeners.
package com.ansca.corona;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CoronaEnvironment {
    private static final List<CoronaRuntimeListener> runtimeListeners = new CopyOnWriteArrayList<>();
    private static CoronaActivity coronaActivity;
    private static Context applicationContext;

    public static void addRuntimeListener(CoronaRuntimeListener listener) {
        runtimeListeners.add(listener);
    }

    static List<CoronaRuntimeListener> getRuntimeListeners() {
        return runtimeListeners;
    }

    /** The live activity, or null once it is destroyed. */
    public static CoronaActivity getCoronaActivity() {
        return coronaActivity;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    static void setCoronaActivity(CoronaActivity activity) {
        coronaActivity = activity;
        if (activity != null) {
            applicationContext = activity.getApplicationContext();
        }
    }
}
