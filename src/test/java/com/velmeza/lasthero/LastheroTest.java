/*
 * Tests the Lasthero activity under Robolectric by playing the Lua side. Each static call gets a
 * numbered Lua function, and the test reads back, through the bridge stub, the string that
 * function was given. start() sets the phone's ids and Android ID, clears the shared event list
 * and the pay answer, then launches the activity from the manifest, so every test begins with a
 * resumed game. Shadows replace the pay SDK, which can be switched to answer as if paid, and
 * Umeng's two agents, which log each call into one ordered list.
 */
package com.velmeza.lasthero;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import cn.uc.paysdk.SDKCore;
import cn.uc.paysdk.face.commons.Response;
import cn.uc.paysdk.face.commons.SDKCallbackListener;

import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;

import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * The stub packages must be instrumented, or Robolectric would not apply these shadows to their
 * classes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {LastheroTest.PayOrPaid.class, LastheroTest.RecordingAgent.class, LastheroTest.RecordingSessions.class},
		instrumentedPackages = {"cn.uc.paysdk", "com.umeng.analytics"})
public class LastheroTest {

	// The id the tests expect back for the device set up in start().
	private static final String DEVICE_ID = "ffffffff-9eaf-9658-2e54-f22457d6b31c";

	private Intent launch;
	// Kept so that a test can drive pause and resume after launch.
	private ActivityController<Lasthero> controller;
	private Lasthero activity;

	@Before
	public void start() {
		Context context = RuntimeEnvironment.getApplication();
		TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setDeviceId("867530912345678");
		shadowOf(phone).setSimSerialNumber("89860012345678901234");
		// Both fields are static and outlive a test, so they are reset here, before the launch
		// records its own "init" and "resume".
		RecordingAgent.events.clear();
		PayOrPaid.answer = 0;
		// Set before the activity is built, so that its create step already sees it.
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		controller = Robolectric.buildActivity(Lasthero.class, launch).setup();
		activity = controller.get();
	}

	// Fails if the function is not released within await's ten seconds; otherwise returns the last
	// string it was given.
	private static String luaGets(int luaFunc) throws InterruptedException {
		Start.await(luaFunc);
		assertTrue(Cocos2dxLuaJavaBridge.isReleased(luaFunc));
		return Cocos2dxLuaJavaBridge.valueOf(luaFunc);
	}

	// With no active network, the Lasthero calls below are expected to take their offline paths.
	private void goOffline() {
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	@Test
	public void launcherStartsTheGameWithTheDeviceId() {
		assertEquals(Lasthero.class.getName(), launch.getComponent().getClassName());
		assertTrue(activity.isResumed());
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertEquals(DEVICE_ID, Lasthero.getLocalIpAddress());
		assertEquals(Arrays.asList("init", "resume"), RecordingAgent.events);
	}

	@Test
	public void versionGoesToLua() throws Exception {
		// Lua function ids differ in every test, so a value left in the bridge stub's static maps
		// by another test cannot be read by mistake.
		Lasthero.getVer(1);
		assertEquals("1.1.7", luaGets(1));
	}

	@Test
	public void networkCheck() throws Exception {
		Lasthero.isNetworkConn(2);
		assertEquals("1", luaGets(2));
		goOffline();
		Lasthero.isNetworkConn(3);
		assertEquals("0", luaGets(3));
	}

	@Test
	public void loginInitsTheSdkOnlineOnly() throws Exception {
		Lasthero.isLogin(4);
		// The same id comes back in both cases; only channel changes, 13 online and -1 offline.
		assertEquals("{\"channel\":13,\"returnvalue\":\"" + DEVICE_ID + "\"}", luaGets(4));
		goOffline();
		Lasthero.isLogin(5);
		assertEquals("{\"channel\":-1,\"returnvalue\":\"" + DEVICE_ID + "\"}", luaGets(5));
	}

	@Test
	public void deviceIdGoesToLua() throws Exception {
		Lasthero.getUUID(6);
		assertEquals(DEVICE_ID, luaGets(6));
	}

	@Test
	public void timeGoesToLuaInSeconds() throws Exception {
		// Integer division truncates to whole seconds, so both bounds are rounded the same way as
		// the value under test.
		long before = System.currentTimeMillis() / 1000;
		Lasthero.getTime(7);
		long seconds = Long.parseLong(luaGets(7));
		assertTrue(before <= seconds && seconds <= System.currentTimeMillis() / 1000);
	}

	@Test
	public void purchaseIsUnpaidAsShippedAndOffline() throws Exception {
		// answer is 0, so the shipped SDKCore.pay runs, reports an error, and Lua gets "0".
		Lasthero.buy(3, 8, 1001);
		assertEquals("0", luaGets(8));
		goOffline();
		Lasthero.buy(3, 9, 1001);
		assertEquals("0", luaGets(9));
	}

	// @Direct reaches the stub's own SDKCore.pay and skips the shadow, so PayOrPaid can fall
	// through to it without calling itself.
	@ForType(SDKCore.class)
	interface PaySdk {
		@Static
		@Direct
		void pay(Activity activity, Intent payIntent, SDKCallbackListener listener);
	}

	/** The pay SDK as it ships, or, when a test sets an answer, as if the player had paid: test code alone. */
	@Implements(SDKCore.class)
	public static class PayOrPaid {
		/**
		 * The last intent handed to pay, read back by the purchase test.
		 */
		static Intent order;
		/**
		 * 0 passes through to the shipped pay; any other value answers at once with a Response of
		 * that type.
		 */
		static int answer;

		@Implementation
		protected static void pay(Activity activity, Intent payIntent, SDKCallbackListener listener) {
			order = payIntent;
			if (answer == 0) {
				reflector(PaySdk.class).pay(activity, payIntent, listener);
			} else {
				listener.onSuccessful(0, new Response(answer));
			}
		}
	}

	@Test
	public void purchaseHandsTheProductToThePaySdk() throws Exception {
		// With type 101 Lua gets "1", while with 100 it gets "0", so the type decides whether the
		// purchase counts as paid.
		PayOrPaid.answer = 101;
		Lasthero.buy(3, 10, 1001);
		assertEquals("1", luaGets(10));
		// Product 3 is expected to carry this name and an amount of 328; product 11, below,
		// carries 1.
		assertEquals("65600000金币", PayOrPaid.order.getStringExtra("product_name"));
		assertEquals("328", PayOrPaid.order.getStringExtra("order_amount"));
		PayOrPaid.answer = 100;
		Lasthero.buy(11, 11, 1001);
		assertEquals("0", luaGets(11));
		assertEquals("1", PayOrPaid.order.getStringExtra("order_amount"));
	}

	/** Umeng's agent, recording what reaches it. */
	@Implements(UMGameAgent.class)
	public static class RecordingAgent {
		/**
		 * Both shadow classes add to this one list, so the order across game and session calls is
		 * kept.
		 */
		static final List<String> events = new ArrayList<String>();

		@Implementation
		protected static void init(Context context) {
			events.add("init");
		}

		@Implementation
		protected static void startLevel(String level) {
			events.add("start " + level);
		}

		@Implementation
		protected static void finishLevel(String level) {
			events.add("finish " + level);
		}

		@Implementation
		protected static void failLevel(String level) {
			events.add("fail " + level);
		}

		@Implementation
		protected static void use(String item, int amount, double price) {
			events.add("use " + item + " " + amount + " " + price);
		}

		@Implementation
		protected static void setPlayerLevel(int level) {
			events.add("player level " + level);
		}
	}

	/** Umeng's session calls, recorded. */
	@Implements(MobclickAgent.class)
	public static class RecordingSessions {
		@Implementation
		protected static void onResume(Context context) {
			RecordingAgent.events.add("resume");
		}

		@Implementation
		protected static void onPause(Context context) {
			RecordingAgent.events.add("pause");
		}
	}

	@Test
	public void statisticsReachUmeng() {
		// As the expected list shows, the second argument selects the event: 0 gives start, 1
		// gives finish, 2 gives fail.
		Lasthero.statisticLevel("1-1", 0);
		Lasthero.statisticLevel("1-1", 1);
		Lasthero.statisticLevel("1-2", 2);
		// Expected as "use potion 1 5.0": the number arrives as the price, with an amount of 1.
		Lasthero.useNum("potion", 5);
		Lasthero.townLevel(7);
		controller.pause().resume();
		assertEquals(Arrays.asList("init", "resume", "start 1-1", "finish 1-1", "fail 1-2", "use potion 1 5.0", "player level 7",
				"pause", "resume"), RecordingAgent.events);
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Runs what the click posted, such as the SDK's callback and its toast, before the test
		// checks the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the click, catching the System.exit it calls. */
	private static void assertExits(AlertDialog dialog, int button) {
		SecurityManager none = System.getSecurityManager();
		// checkPermission is emptied so that every other check passes, including putting back the
		// saved manager in finally.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				// Turns System.exit into an exception that carries the status, so the JVM keeps
				// running the tests.
				throw new SecurityException("exit " + status);
			}
		});
		try {
			click(dialog, button);
			// Reached only if the click returned without calling exit.
			fail("the game went on");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(none);
		}
	}

	@Test
	public void backKeyAsksTheSdkToLeave() {
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		// The back key is expected to be consumed and to open the UC stub's exit dialog; cancel
		// sends -1 with "取消", which ends the toast.
		assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_BACK, back));
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals("继续游戏：取消", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		activity.onKeyUp(KeyEvent.KEYCODE_BACK, back);
		assertExits(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("游戏即将退出：退出", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());

		// Clears the dialog record so that the null check proves that key A opens no dialog.
		ShadowAlertDialog.reset();
		assertFalse(activity.onKeyUp(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A)));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void exitGameNormalAsksFirst() {
		activity.exitGameNormal();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		click(dialog, DialogInterface.BUTTON_NEGATIVE);
		// Cancel must only close the dialog; the second call opens a new one.
		assertFalse(dialog.isShowing());
		activity.exitGameNormal();
		assertExits(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void carrierFromTheSimOperator() {
		TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		String[] operators = {"46002", "46001", "46003", "31026"};
		for (int i = 0; i < operators.length; i++) {
			shadowOf(phone).setSimOperator(operators[i]);
			// The carriers in order map to 1, 2, 3, then 0, which is what (i + 1) % 4 yields.
			assertEquals((i + 1) % 4, activity.GetOperator(""));
		}
	}

	@Test
	public void messageIsALongToast() {
		activity.showMessage("你好");
		assertEquals("你好", ShadowToast.getTextOfLatestToast());
		// The message must also use the long duration, not only the right text.
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
	}
}
