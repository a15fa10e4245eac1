/* Stand-in for the Cocos2d-x engine's activity (the engine is not rebuilt here): it keeps the context for
 * getContext() and, as there is no GL thread, runs runOnGLThread work in order on the main thread. */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxActivity extends Activity {

	private static Context sContext;
	private final Handler mGLHandler = new Handler(Looper.getMainLooper());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sContext = this;
	}

	public static Context getContext() {
		return sContext;
	}

	/**
	 * Posts to the main looper, unlike Cocos2d-x, which queues the runnable on its GL render
	 * thread.
	 */
	public void runOnGLThread(Runnable runnable) {
		mGLHandler.post(runnable);
	}
}
