// Stand-in for the host runtime's API (not served): helpers for Lua listeners and events.
package com.ansca.corona;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;

public class CoronaLua {
    /** The reference that refers to nothing. */
    public static final int REFNIL = -1;

    /** Pushes a new event table whose field name is the given name. */
    public static void newEvent(LuaState L, String eventName) {
        L.newTable();
        L.pushString(eventName);
        L.setField(-2, "name");
    }

    /** A function, or a table whose field eventName is a function. */
    public static boolean isListener(LuaState L, int index, String eventName) {
        if (L.type(index) == LuaType.FUNCTION) {
            return true;
        }
        if (L.type(index) != LuaType.TABLE) {
            return false;
        }
        L.getField(index, eventName);
        boolean isListener = L.type(-1) == LuaType.FUNCTION;
        L.pop(1);
        return isListener;
    }

    /** A registry reference to the value at index. */
    public static int newRef(LuaState L, int index) {
        L.pushValue(index);
        return L.ref(LuaState.REGISTRYINDEX);
    }

    /** Frees a reference made by newRef. */
    public static void deleteRef(LuaState L, int ref) {
        L.unref(LuaState.REGISTRYINDEX, ref);
    }

    /**
     * Calls the referenced listener with the event on top of the stack: a function with the event,
     * a table's field named after event.name with the table and the event. The event is popped and
     * nresults results are left.
     */
    public static void dispatchEvent(LuaState L, int listenerRef, int nresults) {
        int event = L.getTop();
        L.rawGet(LuaState.REGISTRYINDEX, listenerRef);
        int nargs = 1;
        if (L.type(-1) == LuaType.TABLE) {
            L.getField(event, "name");
            L.getField(-2, L.toString(-1));
            L.insert(-3);
            L.pop(1);
            nargs = 2;
        }
        L.pushValue(event);
        L.call(nargs, nresults);
        L.remove(event);
    }
}
