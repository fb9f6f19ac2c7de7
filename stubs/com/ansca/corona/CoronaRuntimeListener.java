// Stand-in for the host runtime's API (not served): what a runtime listener is told.
package com.ansca.corona;

public interface CoronaRuntimeListener {
    /** Before main.lua runs. */
    void onLoaded(CoronaRuntime runtime);

    /** After main.lua has run. */
    void onStarted(CoronaRuntime runtime);

    void onSuspended(CoronaRuntime runtime);

    void onResumed(CoronaRuntime runtime);

    /** When the runtime ends. */
    void onExiting(CoronaRuntime runtime);
}
