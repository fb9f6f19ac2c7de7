// Stand-in for the JNLua Lua binding, which no registry serves: a Java function with its Lua name.
package com.naef.jnlua;

public interface NamedJavaFunction extends JavaFunction {
    String getName();
}
