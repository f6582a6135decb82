/*
 * Finds the launch activity through the package manager rather than naming a class, so the test
 * follows whichever activity the app declares as its launcher. printTexts walks the view tree
 * depth first, and png writes the decor view.
 */
package com.dormedor.app;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (not part of the default test run): launches the app as its launcher would, against the shop
 * server replacement, waits for the home panel, prints the screen's texts and writes target/home.png.
 * Run with: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends Harness {
	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.dormedor.app");
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity home = Robolectric.buildActivity(launcher, launch).setup().get();
		waitFor(() -> home.findViewById(R.id.main_panner).getVisibility() == View.VISIBLE);
		// The extra 1.5 seconds lets work still running after the panel appears finish before the
		// texts and picture are taken.
		settle(1500);

		View root = home.getWindow().getDecorView();
		printTexts(root);
		png(root, "target/home.png");
		System.out.println("screenshot: target/home.png");
	}

	private static void printTexts(View v) {
		// A hidden view prunes its whole subtree, because isShown is false for every child of a
		// view that is not shown.
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				printTexts(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
