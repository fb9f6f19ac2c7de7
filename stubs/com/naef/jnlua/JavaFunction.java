// Stand-in for the JNLua Lua binding, which no registry serves: a Java function callable from Lua.
package com.naef.jnlua;

public interface JavaFunction {
    /** Called with the Lua arguments at stack indexes 1..n; returns how many results it pushed. */
    int invoke(LuaState luaState);
}
