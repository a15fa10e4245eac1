/* Stand-in for the Cocos2d-x engine's Lua bridge (the engine is not rebuilt here): there is no Lua VM, so each
 * value a Lua function gets, and each release, is logged and kept to be read back. */
package org.cocos2dx.lib;

import android.util.Log;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Cocos2dxLuaJavaBridge {

	private static final String TAG = "Cocos2dxLuaJavaBridge";
	private static final Map<Integer, String> sValues = new ConcurrentHashMap<Integer, String>();
	private static final Set<Integer> sReleased = ConcurrentHashMap.newKeySet();

	/**
	 * Only logs and stores, unlike the engine, whose native call runs the Lua function; valueOf
	 * and isReleased exist only in this stub.
	 */
	public static int callLuaFunctionWithString(int luaFunctionId, String value) {
		Log.i(TAG, "Lua function " + luaFunctionId + " gets " + value);
		sValues.put(luaFunctionId, value);
		return 0;
	}

	public static int releaseLuaFunction(int luaFunctionId) {
		Log.i(TAG, "Lua function " + luaFunctionId + " released");
		sReleased.add(luaFunctionId);
		return 0;
	}

	public static String valueOf(int luaFunctionId) {
		return sValues.get(luaFunctionId);
	}

	public static boolean isReleased(int luaFunctionId) {
		return sReleased.contains(luaFunctionId);
	}
}
