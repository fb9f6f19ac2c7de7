// Stand-in for the JNLua Lua binding, which no registry serves: Lua's value types, in Lua's order.
package com.naef.jnlua;

public enum LuaType {
    NIL, BOOLEAN, LIGHTUSERDATA, NUMBER, STRING, TABLE, FUNCTION, USERDATA, THREAD
}
