/*
 * Robolectric tests of the launcher activity's start screen. They check the card-key field, the
 * button labels, the field's drawable and the status-bar colour. They then click the query,
 * support and group buttons and compare the ACTION_VIEW intent each one starts and the toast it
 * shows. Every launch goes through Start.launch, and views are found by their index in
 * Start.screen's layout.
 */
package com.elrevio.danma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1, 5, 6 and 7: the screen at start, and the buttons that open other apps. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startShowsTheSettingsAndTheSavedKey() throws Exception {
		// Nothing has been saved yet, so the field is empty. The key is then saved through the
		// same preferences the app reads, and a second activity is launched to pick it up.
		LinearLayout screen = Start.screen(Start.launch());
		assertEquals("", text(screen, 0));

		EggUtil.bckm(RuntimeEnvironment.getApplication(), "KEY-123");
		Activity activity = Start.launch();
		screen = Start.screen(activity);
		assertEquals("KEY-123", text(screen, 0));
		assertEquals("登录", text(screen, 1));
		assertEquals("解绑", text(screen, 2));
		assertEquals("查卡", text(screen, 3));
		// Children 4 and 5 are the support and group buttons; both must be shown, not hidden.
		assertEquals(View.VISIBLE, screen.getChildAt(4).getVisibility());
		assertEquals(View.VISIBLE, screen.getChildAt(5).getVisibility());
		// The field's background must be a shape drawable, not the default EditText background.
		assertTrue(screen.getChildAt(0).getBackground() instanceof GradientDrawable);
		assertEquals(0xFF2196F3, activity.getWindow().getStatusBarColor());
	}

	@Test
	public void queryCardOpensTheQueryPage() throws Exception {
		assertOpens(3, "http://127.0.0.1:18080/Querycard.php?appid=10001");
	}

	@Test
	public void contactSupportOpensTheQqChat() throws Exception {
		assertOpens(4, "mqqwpa://im/chat?chat_type=wpa&uin=10000&version=1");
		assertEquals("QQ:10000", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void joinGroupOpensTheGroupCard() throws Exception {
		assertOpens(5, "mqqapi://card/show_pslcard?src_type=internal&version=1&card_type=group&source=qrcode&uin=100000");
		assertEquals("群:100000", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Each call uses a fresh activity. getNextStartedActivity returns and removes the newest
	 * recorded start, or gives null when the click started nothing; in that case the next line
	 * fails with a NullPointerException.
	 */
	private static void assertOpens(int button, String uri) throws Exception {
		Activity activity = Start.launch();
		Start.screen(activity).getChildAt(button).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(uri, intent.getDataString());
	}

	/**
	 * Buttons are TextViews too, so this reads the field and any button alike.
	 */
	private static String text(LinearLayout screen, int index) {
		return ((TextView) screen.getChildAt(index)).getText().toString();
	}
}
