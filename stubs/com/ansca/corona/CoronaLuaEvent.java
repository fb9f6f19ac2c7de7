// Stand-in for the host runtime's API (not served): the keys of a Lua event.
package com.ansca.corona;

public class CoronaLuaEvent {
    public static final String ISERROR_KEY = "isError";
}
