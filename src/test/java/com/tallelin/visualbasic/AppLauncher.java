/*
 * Runs the single start test through JUnitCore, which honours the RobolectricTestRunner
 * annotation, so a plain main gets an emulated Android. The test asks the package manager for the
 * launch intent and builds whatever activity that intent names. It then waits until no view in the
 * window is INVISIBLE, prints the text of the shown text views and saves a PNG of the window. main
 * exits with 0 only when exactly one test ran and passed; each failure's trace goes to stderr.
 */
package com.tallelin.visualbasic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Starts the app as Android's launcher would, under Robolectric: mvn test-compile exec:exec */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
	/**
	 * The path is relative to the working directory, so the target folder must exist or
	 * FileOutputStream throws.
	 */
	static final String SCREEN = "target/screen.png";
	
	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(AppLauncher.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		// The activity's Timer thread is not a daemon.
		System.exit(result.wasSuccessful() && result.getRunCount() == 1 ? 0 : 1);
	}
	
	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// launch is null, and this line throws, if the manifest declares no launcher activity;
		// asSubclass throws if the named class is not an Activity.
		Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, launch).setup().get();
		View screen = activity.getWindow().getDecorView();
		// The reveal runs on the activity's own Timer for about 2 s; its steps post to the main looper.
		for (long end = System.currentTimeMillis() + 5000; hidden(screen) && System.currentTimeMillis() < end; ) {
			// The real sleep lets the Timer thread run, and the looper clock advances by the same
			// step so the posts it makes fall due. The loop stops when nothing is hidden or after
			// 5 s, whichever comes first.
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		// Extra real and looper time so that steps and animations following the last reveal can
		// settle before the screen is read.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		print(screen);
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(SCREEN)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println(activity.getClass().getSimpleName() + " screen saved to " + SCREEN);
	}
	
	/**
	 * True if this view or any descendant is INVISIBLE; GONE views do not count, so they never
	 * hold up the wait.
	 */
	private static boolean hidden(View view) {
		boolean hidden = view.getVisibility() == View.INVISIBLE;
		for (int index = 0; view instanceof ViewGroup && index < ((ViewGroup) view).getChildCount(); index++) {
			hidden |= hidden(((ViewGroup) view).getChildAt(index));
		}
		return hidden;
	}
	
	/**
	 * Walks the tree in order and skips a view that is not shown, together with its whole subtree.
	 * EditText and Button extend TextView, so fields and buttons print too, and an empty one shows
	 * its hint in brackets.
	 */
	private static void print(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			System.out.println(view.getClass().getSimpleName() + ": " + text.getText()
					+ (text.getText().length() == 0 && text.getHint() != null ? "[hint: " + text.getHint() + "]" : ""));
		}
		if (view instanceof ViewGroup) {
			for (int index = 0; index < ((ViewGroup) view).getChildCount(); index++) {
				print(((ViewGroup) view).getChildAt(index));
			}
		}
	}
}
