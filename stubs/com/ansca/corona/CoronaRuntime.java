// Stand-in for the host runtime (not served): runs a main.lua in its Lua state, loads a plug-in on
// require "a.b" by creating class a.b.LuaLoader, and tells the runtime listeners where it stands.
// Its thread is the one that creates it, which must have a Looper.
package com.ansca.corona;

import android.os.Handler;
import android.os.Looper;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

import java.util.HashMap;
import java.util.Map;

public class CoronaRuntime {
    private static final Map<LuaState, CoronaRuntime> RUNNING = new HashMap<>();

    private final LuaState luaState = new LuaState();
    private final Handler handler = new Handler(Looper.myLooper());

    public CoronaRuntime() {
        luaState.load("table.insert(package.searchers, ...)", "=runtime");
        luaState.pushJavaFunction(L -> {
            String loaderName = L.toString(1) + ".LuaLoader";
            try {
                L.pushJavaFunction((JavaFunction) Class.forName(loaderName).getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                L.pushString("\n\tno plug-in class '" + loaderName + "'");
            }
            return 1;
        });
        luaState.call(1, 0);
        RUNNING.put(luaState, this);
    }

    /** The running runtime that owns the Lua state, or null. */
    static CoronaRuntime of(LuaState luaState) {
        return RUNNING.get(luaState);
    }

    /** Runs the task later, on this runtime's thread. */
    void post(final CoronaRuntimeTask task) {
        handler.post(() -> task.executeUsing(this));
    }

    public LuaState getLuaState() {
        return luaState;
    }

    /** Runs the source of a main.lua; a Lua error in it is thrown. */
    public void run(String mainLua) {
        for (CoronaRuntimeListener listener : CoronaEnvironment.getRuntimeListeners()) {
            listener.onLoaded(this);
        }
        luaState.load(mainLua, "main.lua");
        luaState.call(0, 0);
        for (CoronaRuntimeListener listener : CoronaEnvironment.getRuntimeListeners()) {
            listener.onStarted(this);
        }
    }

    /** Ends the runtime: tasks sent from now on are dropped. */
    public void exit() {
        RUNNING.remove(luaState);
        for (CoronaRuntimeListener listener : CoronaEnvironment.getRuntimeListeners()) {
            listener.onExiting(this);
        }
    }
}
