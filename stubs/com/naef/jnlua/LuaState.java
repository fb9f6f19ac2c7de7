// Stand-in for the JNLua Lua binding, which no registry serves: a Lua state with a JNLua-style
// stack, handing the Lua work on to LuaJ. Only the members that the plug-in, the runtime stand-in
// and the example call are here. Stack indexes are as in Lua: 1-based, negative from the top.
package com.naef.jnlua;

import java.util.ArrayList;
import java.util.List;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.JsePlatform;

public class LuaState {
    /** Pseudo-index of the registry table. */
    public static final int REGISTRYINDEX = -10000;

    private final Globals globals = JsePlatform.standardGlobals();
    private final LuaTable registry = new LuaTable();

    /** The stack of the Java function being called, or of the top level. */
    private List<LuaValue> stack = new ArrayList<>();

    private int absIndex(int index) {
        return index < 0 ? stack.size() + index + 1 : index;
    }

    private LuaValue get(int index) {
        return index == REGISTRYINDEX ? registry : stack.get(absIndex(index) - 1);
    }

    private LuaValue pop() {
        return stack.remove(stack.size() - 1);
    }

    /** Wraps a Java function as a Lua function; its exception reaches Lua as a Lua error. */
    private LuaValue function(final JavaFunction function) {
        return new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                List<LuaValue> caller = stack;
                stack = new ArrayList<>();
                try {
                    for (int i = 1; i <= args.narg(); i++) {
                        stack.add(args.arg(i));
                    }
                    int n = function.invoke(LuaState.this);
                    return LuaValue.varargsOf(stack.subList(stack.size() - n, stack.size()).toArray(new LuaValue[0]));
                } catch (LuaError e) {
                    throw e;
                } catch (RuntimeException e) {
                    throw new LuaError(e.getMessage());
                } finally {
                    stack = caller;
                }
            }
        };
    }

    public int getTop() {
        return stack.size();
    }

    /** The type of the value at index, or null where there is none. */
    public LuaType type(int index) {
        int i = absIndex(index);
        return i >= 1 && i <= stack.size() ? LuaType.values()[stack.get(i - 1).type()] : null;
    }

    /** The string or number at index as a string, else null. */
    public String toString(int index) {
        LuaValue value = get(index);
        return value.isstring() ? value.tojstring() : null;
    }

    public boolean toBoolean(int index) {
        return get(index).toboolean();
    }

    /** Pushes the string; null is refused, as the binding's native side refuses it. */
    public void pushString(String s) {
        if (s == null) {
            throw new NullPointerException("null string");
        }
        stack.add(LuaValue.valueOf(s));
    }

    public void pushBoolean(boolean b) {
        stack.add(LuaValue.valueOf(b));
    }

    public void pushValue(int index) {
        stack.add(get(index));
    }

    public void pushJavaFunction(JavaFunction function) {
        stack.add(function(function));
    }

    public void newTable() {
        stack.add(new LuaTable());
    }

    /** Pushes t[key] for the table t at index. */
    public void getField(int index, String key) {
        stack.add(get(index).get(key));
    }

    /** Pops a value and sets it as t[key] for the table t at index. */
    public void setField(int index, String key) {
        LuaValue table = get(index);
        table.set(key, pop());
    }

    /** Pushes t[key] for the table t at index, without metamethods. */
    public void rawGet(int index, int key) {
        stack.add(get(index).rawget(key));
    }

    /** Pops a value, stores it in the table at index under a new integer key and returns the key. */
    public int ref(int index) {
        LuaValue table = get(index);
        LuaValue value = pop();
        if (value.isnil()) {
            return -1; // Lua's LUA_REFNIL
        }
        int key = table.length() + 1;
        table.rawset(key, value);
        return key;
    }

    /** Frees the key ref of the table at index, for a later ref to use. */
    public void unref(int index, int ref) {
        get(index).rawset(ref, LuaValue.NIL);
    }

    public void pop(int count) {
        stack.subList(stack.size() - count, stack.size()).clear();
    }

    /** Moves the top value to index, shifting the values above it up. */
    public void insert(int index) {
        int i = absIndex(index);
        stack.add(i - 1, pop());
    }

    public void remove(int index) {
        stack.remove(absIndex(index) - 1);
    }

    /** Calls the function below the nargs arguments on top, and pushes nresults results. */
    public void call(int nargs, int nresults) {
        int base = stack.size() - nargs - 1;
        LuaValue function = stack.get(base);
        LuaValue[] args = stack.subList(base + 1, stack.size()).toArray(new LuaValue[0]);
        stack.subList(base, stack.size()).clear();
        Varargs results = function.invoke(LuaValue.varargsOf(args));
        for (int i = 1; i <= nresults; i++) {
            stack.add(results.arg(i));
        }
    }

    /** Compiles a chunk of Lua source and pushes it as a function. */
    public void load(String chunk, String chunkName) {
        stack.add(globals.load(chunk, chunkName));
    }

    /**
     * Makes a module table holding the functions under their names and leaves it on the stack;
     * require keeps it in package.loaded under the module name.
     */
    public void register(String moduleName, NamedJavaFunction[] functions) {
        LuaTable module = new LuaTable();
        for (NamedJavaFunction function : functions) {
            module.set(function.getName(), function(function));
        }
        stack.add(module);
    }
}
