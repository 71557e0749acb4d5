package com.weltemex.onecard_backstage;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.weltemex.onecard_backstage.ui.MyPushMessageReceiver;
import com.weltemex.onecard_backstage.ui.activity.LoginActivity;
import com.weltemex.onecard_backstage.ui.activity.MainActivity;
import com.weltemex.onecard_backstage.util.AuthCodeUtil;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.ConsultServer;

/**
 * What the job tests share: the server stand-in, pointed at through api.server, and the login.
 */
public abstract class Harness {

	protected ConsultServer server;

	/**
	 * Each test gets a new server and an empty ehList, so nothing registered or pushed in an
	 * earlier test carries over. The property is set before any screen is built.
	 */
	@Before
	public void startServer() throws Exception {
		server = new ConsultServer();
		System.setProperty("api.server", server.url());
		MyPushMessageReceiver.ehList.clear();
	}

	@After
	public void stopServer() {
		server.stop();
		// Cleared so that tests not extending Harness do not inherit a stopped server's address.
		System.clearProperty("api.server");
	}

	/** Runs the main looper until done holds, for about ten seconds at most. */
	public static void waitFor(BooleanSupplier done) {
		boolean held = done.getAsBoolean();
		// 1000 rounds of 10 ms is about ten seconds. The condition is checked before the first
		// idle, so one that already holds returns at once.
		for (int i = 0; i < 1000 && !held; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			// Robolectric's clock stands still in Thread.sleep; parking waits for real.
			LockSupport.parkNanos(10000000);
			held = done.getAsBoolean();
		}
		assertTrue(held);
	}

	/** Waits until every request sent so far has been answered on the main thread. */
	public static void drain() {
		AtomicBoolean drained = new AtomicBoolean();
		// SERIAL_EXECUTOR runs its tasks one at a time in order, so this marker runs only after
		// every task queued before it.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> drained.set(true));
		waitFor(drained::get);
		// Runs the results those tasks posted back to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static String toast() {
		// Before any toast the text is null; String.valueOf makes it "null" so that equals still
		// works.
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	public static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		// performClick returns false when the view has no click listener, so an unwired button
		// fails here.
		assertTrue(view.performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The next screen that activity started, waiting for it. */
	public static Intent next(Activity activity) {
		Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns. The array lets the lambda keep the
		// value it polled.
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Logs in through the login screen and opens the MainActivity it starts, once its list has loaded. */
	public static MainActivity login(String account, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_user_name, account);
		type(login, R.id.login_password, password);
		// Types the current captcha code so that the login check passes.
		type(login, R.id.auth_code, AuthCodeUtil.getInstance().getCode());
		click(login, R.id.login_btn);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next(login)).setup().get();
		// Waits until the loading dialog closes, which is taken as the list having loaded. Some
		// dialog must have been shown, or getLatestDialog is null.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return main;
	}
}
