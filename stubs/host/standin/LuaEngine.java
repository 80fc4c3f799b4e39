/*
 * Stand-in for the Lua engine (part of the Cocos2d-x engine; not rebuilt): a Robolectric shadow
 * of Cocos2dxLuaJavaBridge that receives the bridge's native calls into Lua. Each call is kept,
 * for tests, and printed, so that a start shows what reached Lua.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Cocos2dxLuaJavaBridge.class)
public class LuaEngine {
    /** What reached Lua, in order: name("value"), function id("value"), retain id, release id. */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    @Implementation
    protected static int callLuaFunctionWithString(int luaFunctionId, String value) {
        return record("function " + luaFunctionId + "(\"" + value + "\")");
    }

    @Implementation
    protected static int callLuaGlobalFunctionWithString(String name, String value) {
        return record(name + "(\"" + value + "\")");
    }

    @Implementation
    protected static int retainLuaFunction(int luaFunctionId) {
        return record("retain " + luaFunctionId);
    }

    @Implementation
    protected static int releaseLuaFunction(int luaFunctionId) {
        return record("release " + luaFunctionId);
    }

    private static int record(String call) {
        calls.add(call);
        System.out.println("Lua <- " + call);
        return 0;
    }

    /** The first call that reached Lua starting with prefix, or null. */
    private static String find(String prefix) {
        synchronized (calls) {
            return calls.stream().filter(call -> call.startsWith(prefix)).findFirst().orElse(null);
        }
    }

    /**
     * Runs the main thread's tasks until a call starting with prefix reached Lua, for at most
     * ten seconds; returns that call, or null. Call it from the main thread.
     */
    public static String awaitCall(String prefix) throws InterruptedException {
        await(() -> find(prefix) != null);
        return find(prefix);
    }

    /** Runs the main thread's tasks until done holds, for at most ten seconds; returns done. */
    public static boolean await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }
}
