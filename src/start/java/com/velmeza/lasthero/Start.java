/* The start: runs the game under Robolectric, Android's stand-in host here. It starts the launcher activity that
 * the manifest names, then plays the Lua scripts' part: makes each call given in -Dcalls ("name:arg:arg ..."),
 * hands a new Lua function to each parameter named luaFunc, and prints what each function gets. */
package com.velmeza.lasthero;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Parameter;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs as a JUnit test so that Robolectric supplies the framework, the manifest and the main
 * looper that the calls below need.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The manifest's launcher intent; with no launcher activity this is null and the next line
		// throws.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> activityClass = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() takes the activity through create, start and resume, so every call runs against
		// a live activity.
		Activity activity = Robolectric.buildActivity(activityClass, launch).setup().get();
		System.out.println("started " + activityClass.getName());
		// Ids only count up over the whole run, because the bridge stub keys its stored values and
		// releases by id.
		int nextFunction = 1;
		// A missing or blank property splits into one empty token, which the check below skips.
		for (String call : System.getProperty("calls", "").trim().split("\\s+")) {
			if (call.isEmpty()) {
				continue;
			}
			// parts[0] is the method name, and the other parts fill the parameters not named
			// luaFunc, in order: "f:3:1001" against f(int, int luaFunc, int) gives 3, the next id,
			// then 1001.
			String[] parts = call.split(":");
			Method method = find(activityClass, parts[0]);
			Parameter[] parameters = method.getParameters();
			Object[] args = new Object[parameters.length];
			List<Integer> functions = new ArrayList<Integer>();
			for (int i = 0, given = 1; i < parameters.length; i++) {
				// getName gives "luaFunc" only if the class file keeps parameter names; otherwise
				// names read arg0, arg1, and every parameter takes a part.
				if (parameters[i].getName().equals("luaFunc")) {
					functions.add(nextFunction);
					args[i] = nextFunction++;
				} else {
					// Only int is parsed, and every other type gets the raw string; too few parts
					// throws ArrayIndexOutOfBoundsException.
					args[i] = parameters[i].getType() == int.class ? (Object) Integer.parseInt(parts[given++]) : parts[given++];
				}
			}
			Object result = method.invoke(Modifier.isStatic(method.getModifiers()) ? null : activity, args);
			// Runs what the call posted to the main looper before the result is printed.
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println(call + (method.getReturnType() == void.class ? "" : " returns " + result));
			for (int function : functions) {
				await(function);
				System.out.println("  Lua function " + function + " gets " + Cocos2dxLuaJavaBridge.valueOf(function)
						+ (Cocos2dxLuaJavaBridge.isReleased(function) ? ", released" : ", not released"));
			}
		}
	}

	/** Runs what is posted to the main thread until the Lua function is released, for ten seconds at most. */
	static void await(int function) throws InterruptedException {
		// Each pass idles, then checks, then sleeps 10 ms; at the deadline it returns quietly, so
		// callers must check isReleased themselves.
		for (long end = System.currentTimeMillis() + 10000; ; Thread.sleep(10)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (Cocos2dxLuaJavaBridge.isReleased(function) || System.currentTimeMillis() > end) {
				return;
			}
		}
	}

	private static Method find(Class<?> activityClass, String name) throws NoSuchMethodException {
		// getMethods includes inherited public methods, and the first one with the name wins, so
		// overloads are not told apart.
		for (Method method : activityClass.getMethods()) {
			if (method.getName().equals(name)) {
				return method;
			}
		}
		throw new NoSuchMethodException(name);
	}
}
