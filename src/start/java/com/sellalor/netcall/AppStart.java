/*
 * Sets up the stub server and providers before launch so the first screen's network and content
 * queries find them. The screen is launched from the manifest's launcher intent rather than by a
 * fixed class. It is then laid out at a fixed 480 by 800 and drawn into a bitmap, and printTexts
 * walks the visible view tree depth first.
 */
package com.sellalor.netcall;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stub.NetcallServer;
import stub.PhoneProvider;

/**
 * The app's start in its host, Robolectric: the server and phone stand-ins come up, the
 * manifest's launcher activity opens, its texts are printed and its picture is saved as
 * target/start-screen.png. Run by `mvn test -Dtest=AppStart`; it is not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		// The stub server gets the same server base string that HttpLinkExe posts to, so the app's
		// requests reach it.
		NetcallServer.start(RuntimeEnvironment.getApplication().getString(R.string.app_network_server_port));
		// One provider class serves both authorities, the call log and the contacts, which
		// Tabpg12GetCallRecord and Tabpg1GetContactInfo query.
		Robolectric.setupContentProvider(PhoneProvider.class, CallLog.AUTHORITY);
		Robolectric.setupContentProvider(PhoneProvider.class, ContactsContract.AUTHORITY);

		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// setup() drives the activity through create, start and resume before it is read, so work
		// done in onCreate, such as the login skip, has already run.
		Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + activity.getTitle() + " (" + activity.getClass().getSimpleName() + ")");
		printTexts(root);

		// Measuring and laying out at exactly 480 by 800 makes the drawing match the bitmap's
		// size.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File picture = new File("target/start-screen.png");
		// try-with-resources closes the file even when compression throws.
		try (FileOutputStream out = new FileOutputStream(picture)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== picture: " + picture.getAbsolutePath());
	}

	private static void printTexts(View view) {
		// Views that are GONE or INVISIBLE are skipped together with all their children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// TextView subclasses such as Button and EditText are printed and not searched further. A
		// hint is printed in brackets after the text, so an empty field with hint "x" prints
		// "[x]".
		if (view instanceof TextView) {
			TextView textView = (TextView) view;
			System.out.println(textView.getText() + (textView.getHint() != null ? "[" + textView.getHint() + "]" : ""));
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
