// Stand-in for the host runtime's API (not served): sends tasks to the runtime that owns a Lua state.
package com.ansca.corona;

import com.naef.jnlua.LuaState;

public class CoronaRuntimeTaskDispatcher {
    private final LuaState luaState;

    public CoronaRuntimeTaskDispatcher(LuaState luaState) {
        this.luaState = luaState;
    }

    /** Runs the task later, on the runtime's thread; dropped once that runtime has ended. */
    public void send(CoronaRuntimeTask task) {
        CoronaRuntime runtime = CoronaRuntime.of(luaState);
        if (runtime != null) {
            runtime.post(task);
        }
    }
}
