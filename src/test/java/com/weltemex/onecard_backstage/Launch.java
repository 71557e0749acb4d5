package com.weltemex.onecard_backstage;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.ConsultServer;

/**
 * The start: `mvn -B test -Dtest=Launch`. Starts the server stand-in, points the app at it, then
 * does the launcher's part: opens the app's launch activity and prints the screen and its texts.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void launch() throws Exception {
		ConsultServer server = new ConsultServer();
		System.setProperty("api.server", server.url());
		// The launch activity is taken from the manifest, so the printout follows whichever
		// activity is the launcher.
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity activity = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		System.out.println("Screen: " + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView());
		server.stop();
	}

	/**
	 * Walks the view tree depth first. It prints every shown TextView, buttons and edit fields
	 * included, with its hint in brackets when there is one.
	 */
	private static void print(View view) {
		if (view.isShown() && view instanceof TextView) {
			TextView text = (TextView) view;
			System.out.println("  " + text.getText() + (text.getHint() != null ? " [" + text.getHint() + "]" : ""));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
