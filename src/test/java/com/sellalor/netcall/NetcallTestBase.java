/*
 * Shared base for the screen tests, run with Robolectric. Before each test, it starts
 * NetcallServer on the port from the app's resources, registers PhoneProvider for both the
 * call-log and contacts authorities, and sets ifExitSys to "0". After each test, it releases the
 * SessionManager configuration. The helpers read and write preferences the way the app does, seed
 * contacts, remove the network, and perform user steps; each click drains the main looper so
 * posted work runs before the next assertion.
 */
package com.sellalor.netcall;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sellalor.common.SharePreferenceXml;
import com.zenvonex.SessionManager;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.NetcallServer;
import stub.PhoneProvider;

/** The stand-ins as the start joins them, and the steps a user takes. */
@RunWith(RobolectricTestRunner.class)
public abstract class NetcallTestBase {
	/**
	 * Assigned before each test; all preferences, content and started intents go through it.
	 */
	protected Application app;

	@Before
	public void startStandIns() throws Exception {
		app = RuntimeEnvironment.getApplication();
		NetcallServer.start(app.getString(R.string.app_network_server_port));
		// One provider class serves both authorities, so call-log and contact queries reach
		// PhoneProvider.
		Robolectric.setupContentProvider(PhoneProvider.class, CallLog.AUTHORITY);
		Robolectric.setupContentProvider(PhoneProvider.class, ContactsContract.AUTHORITY);
		// Set before any screen is built, so each test starts with ifExitSys at "0".
		pref("ifExitSys", "0");
	}

	@After
	public void releaseSip() {
		// Releasing the configuration of the instance from getInstance keeps one test's SIP state
		// out of the next.
		SessionManager.getInstance().releaseConfig();
	}

	/**
	 * Writes through the app's own SharePreferenceXml, so values land where the app reads them.
	 */
	protected void pref(String key, String value) {
		SharePreferenceXml.setLocalDBParamById(app, key, value);
	}

	protected String pref(String key) {
		// Reads the "97call_set" file directly, where each key is stored with a "canshu_" prefix;
		// null means the key was never stored.
		return app.getSharedPreferences("97call_set", 0).getString("canshu_" + key, null);
	}

	protected void account(String number, String password) {
		pref("1", number);
		pref("2", password);
	}

	protected void noNetwork() {
		// A null active network info is what makes the app report no network.
		shadowOf((ConnectivityManager) app.getSystemService(app.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	protected void addContact(String name, String number) {
		ContentValues values = new ContentValues();
		values.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, name);
		values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
		app.getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, values);
	}

	protected MainActivity main() {
		// setup runs create, start and resume, so the views are shown and can be clicked.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The screen the last step started, opened as the system would. */
	protected <T extends Activity> T opened(Class<T> type) {
		Intent intent = nextStarted();
		// The started class name is the failure message, so a wrong screen is named in the error.
		assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(type.getName()));
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	protected static void idle() {
		// Runs every task queued on the main looper, including replies posted from background
		// threads.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main thread until the condition holds, as replies and timers come in. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// Waits at most 30 seconds. Each 20 ms sleep lets background threads progress, and idle
		// then runs what they posted.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			idle();
		}
	}

	/** Does the step, then waits for the (not progress) dialog it brings and returns its message. */
	protected static String dialogAfter(Runnable step) throws Exception {
		AlertDialog before = dialog();
		step.run();
		// Compares by identity with the dialog from before the step, and skips a ProgressDialog so
		// the request spinner is not taken for the reply.
		waitFor(() -> dialog() != before && !(dialog() instanceof ProgressDialog));
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	protected static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Presses the latest dialog's OK button. */
	protected static void ok() {
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static void clickRow(Activity activity, int listId, int position) {
		ListView list = (ListView) activity.findViewById(listId);
		// The row view is built from the adapter instead of the laid-out list, so any position can
		// be clicked; the position also serves as the row id.
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, position);
		idle();
	}
}
