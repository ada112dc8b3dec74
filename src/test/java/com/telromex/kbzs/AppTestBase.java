/*
 * Gives each screen test a freshly started server and reset app state, and stops that server
 * afterwards. Tests drive screens through the static helpers. start and next build an activity
 * through Robolectric's full setup, while click and type act on views by id. waitFor keeps pumping
 * the main looper because replies arrive from background threads. texts and dialogTexts flatten
 * the visible text of a view tree into one string with " | " after each item, so assertions can
 * match on it.
 */
package com.telromex.kbzs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telromex.kbzs.util.CacheDataUtil;
import com.telromex.kbzs.util.ContactUtil;
import com.telromex.kbzs.util.QTPayUtil;
import com.telromex.kbzs.util.SessionUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.KbzsServer;

/**
 * Shared set-up for the screen tests: a fresh replacement server on 127.0.0.1 for each test, the app
 * pointed at it, the process-wide caches emptied, and helpers to wait for replies and read screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected KbzsServer server;

	@Before
	public void startServer() throws Exception {
		// 0 is passed in, and the actual port is read back through getPort to build the host URL.
		server = KbzsServer.start(0);
		ContactUtil.getInstance().setHostUrl("http://127.0.0.1:" + server.getPort());
		// The current users, the system service, the session id and QTPayUtil state are held in
		// singletons outside any activity. They are cleared here so one test's login or cached
		// data does not carry into the next.
		CacheDataUtil.getInstance().setCurLineUser(null, false);
		CacheDataUtil.getInstance().setCurBaseUser(null, false);
		CacheDataUtil.getInstance().setKbzsSystemService(null);
		SessionUtil.setSessionId(null, false);
		QTPayUtil.clear();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds (replies arrive on background threads). */
	protected static void waitFor(BooleanSupplier condition) {
		// Fifteen-second wall-clock limit. The condition is checked before anything else, so one
		// that already holds returns without idling. Otherwise each round idles the main looper
		// and then sleeps 20 ms so background threads can post their replies.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Opens and closes the screen while its requests are held back, then lets them fail against the stopped server. */
	protected void answerAfterLeaving(Class<? extends Activity> screen) {
		List<Runnable> requests = new ArrayList<>();
		// Background tasks are collected instead of run, so the activity can be set up and fully
		// destroyed while every request it issued is still pending.
		ShadowPausedAsyncTask.overrideExecutor(requests::add);
		Robolectric.buildActivity(screen).setup().pause().stop().destroy();
		// The server is stopped before the held tasks run, so every request fails and its failure
		// reaches a screen that no longer exists.
		server.stop();
		requests.forEach(Runnable::run);
		ShadowLooper.idleMainLooper();
	}

	protected static <T extends Activity> T start(Class<T> clazz) {
		// setup takes the activity through create, start, post-create, resume and visible; get
		// returns the live instance.
		return Robolectric.buildActivity(clazz).setup().get();
	}

	protected static <T extends Activity> T start(Class<T> clazz, Intent intent) {
		return Robolectric.buildActivity(clazz, intent).setup().get();
	}

	/** Starts the activity that the given one started last, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> clazz) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("no activity started", intent != null);
		// Class names are compared so that a wrong screen fails with its component in the message
		// rather than with a ClassCastException later.
		assertTrue("started " + intent.getComponent(), intent.getComponent().getClassName().equals(clazz.getName()));
		return start(clazz, intent);
	}

	protected static void click(Activity activity, int id) {
		// performClick returns false when the view has no click listener, so an id wired to
		// nothing fails here. The idle then runs whatever the listener posted.
		assertTrue(activity.findViewById(id).performClick());
		ShadowLooper.idleMainLooper();
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** Logs the demo user in on the given login screen. */
	protected static void logIn(LoginActivity login) {
		type(login, R.id.login_user_edit, "13800138000");
		type(login, R.id.login_password_edit, "123456");
		click(login, R.id.login_login_btn);
		// Waits until the login screen finishes itself, and fails after 15 seconds if it never
		// does.
		waitFor(login::isFinishing);
	}

	protected static void logIn() {
		logIn(start(LoginActivity.class));
	}

	/** Clicks the view showing this text in the latest dialog. */
	protected static void clickDialogText(String text) {
		// Throws NullPointerException if no dialog has been shown, because getLatestDialog then
		// returns null.
		View item = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
		assertTrue(text, item != null && item.performClick());
		ShadowLooper.idleMainLooper();
	}

	private static View find(View view, String text) {
		// The whole text must be equal, so a short label does not match a longer text that
		// contains it.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		// The ViewGroup check sits in the loop condition, so leaf views run zero iterations.
		// Children are searched depth first, and the first match in child order wins.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The visible texts of a view tree, one after another. */
	protected static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	protected static String texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	/** The latest dialog's texts, or "" when none is showing. */
	protected static String dialogTexts() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A dismissed dialog is still returned by getLatestDialog, so isShowing is what keeps its
		// old texts out.
		return dialog != null && dialog.isShowing() ? texts(dialog.getWindow().getDecorView()) : "";
	}

	private static void collect(View view, StringBuilder sb) {
		// A hidden parent drops its whole subtree, and both INVISIBLE and GONE count as hidden.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are skipped. Every entry, including the last, ends with the separator, so
		// labels A and B give "A | B | ".
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append(" | ");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}
}
