/*
 * Robolectric entry point that starts the app as a launcher would and prints what the screen
 * holds. It also provides helpers the other tests share: launch fixes the device id and starts the
 * manifest's launcher activity, screen returns its root layout, and waitFor pumps the main looper
 * until work from other threads has posted its result.
 */
package com.elrevio.danma;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: does the Android host's part, as a phone's launcher would, and prints what the screen shows.
 * Run: mvn -q test -Dtest=Start (with the verification server stand-in up, the update check shows too)
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		LinearLayout screen = screen(launch());
		// Waits up to five seconds for the first dialog or toast. The result is ignored, so when
		// nothing appears the screen is still printed.
		waitFor(() -> !ShadowDialog.getShownDialogs().isEmpty() || ShadowToast.shownToastCount() > 0);
		for (int i = 0; i < screen.getChildCount(); i++) {
			// Every child is cast to TextView, which fits both the EditText field and the Buttons;
			// any other view type would throw ClassCastException.
			TextView view = (TextView) screen.getChildAt(i);
			// An EditText is not a Button, so the field prints as "field:".
			System.out.println((view instanceof Button ? "button: " : "field: ") + view.getText()
				+ (view.getVisibility() == View.VISIBLE ? "" : " (gone)"));
		}
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// Each shown dialog is assumed to be an AlertDialog; any other kind would fail this
			// cast.
			ShadowAlertDialog shown = shadowOf((AlertDialog) dialog);
			System.out.println("dialog " + shown.getTitle() + ": " + shown.getMessage());
		}
		if (ShadowToast.shownToastCount() > 0) {
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
	}

	/** Gives the emulated device an ANDROID_ID and starts the manifest's launcher activity. */
	static Activity launch() throws ClassNotFoundException {
		Application app = RuntimeEnvironment.getApplication();
		// A fixed ANDROID_ID, so that EggUtil.getid returns the same value on every run.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1b2c3d4e5f6071");
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The activity class is taken from the manifest's launcher entry rather than named here.
		// setup() takes it through create, start and resume so that its views exist on return.
		Class<? extends Activity> main = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(main, launcher).setup().get();
	}

	/** The card-key field, then the buttons 登录, 解绑, 查卡, 联系客服 and 加入群聊. */
	static LinearLayout screen(Activity activity) {
		// The first child of the content frame is the view passed to setContentView; it must be a
		// LinearLayout or the cast fails.
		return (LinearLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** Runs the main looper until done holds, for at most five seconds; tells whether it held. */
	static boolean waitFor(BooleanSupplier done) throws InterruptedException {
		// 100 rounds of idle plus a 50 ms sleep give the five-second bound. The check runs right
		// after each idle, so a condition met by already-queued work returns before any sleep.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}
}
