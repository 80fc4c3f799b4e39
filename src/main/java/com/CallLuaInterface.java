package com;

/**
 * Lets a channel delegate call a global Lua function without knowing how the call reaches the
 * Lua engine.
 */
public interface CallLuaInterface {
    void callLuaGlobalFunctionWithString(String luaFunctionName, String value);
}
