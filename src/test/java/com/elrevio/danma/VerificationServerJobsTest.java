/*
 * Robolectric tests of the login, unbind and update-check jobs against the VerifyServer test
 * server on the loopback port. Each test starts the server and a fresh activity, waits for the
 * dialogs shown at start, then drives the field and buttons and waits for the toasts the replies
 * lead to. The server refuses every card key, so only the refusal paths are covered. It is stopped
 * after each test so the next one can bind the same port.
 */
package com.elrevio.danma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import verifyserver.VerifyServer;

/** Jobs 2, 3 and 4, against the verification server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VerificationServerJobsTest {

	private HttpServer server;
	private Activity activity;
	private EditText field;

	@Before
	public void startServerAndApp() throws Exception {
		// VerifyServer.start throws IOException when port 18080 is already taken, which fails the
		// test before the app is launched.
		server = VerifyServer.start();
		activity = Start.launch();
		field = (EditText) Start.screen(activity).getChildAt(0);
		//the update check at start is done before a test goes on
		assertTrue(Start.waitFor(() -> ShadowDialog.getShownDialogs().size() == 2));
	}

	@After
	public void stopServer() {
		// stop(0) closes at once without waiting for open exchanges, which frees the port for the
		// next test.
		server.stop(0);
	}

	@Test
	public void updateCheckShowsTheNoticeAndOpensTheUpdateLink() {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		// Dialogs are in the order they were shown: the notice first, then the update prompt, both
		// built from the getapp.php reply.
		ShadowAlertDialog notice = shadowOf((AlertDialog) dialogs.get(0));
		assertEquals("公告", notice.getTitle().toString());
		assertEquals("欢迎使用，这是验证服务器替身的公告。", notice.getMessage().toString());
		ShadowAlertDialog update = shadowOf((AlertDialog) dialogs.get(1));
		assertEquals("检测到新版本", update.getTitle().toString());
		assertEquals("版本1.5：修复若干问题。", update.getMessage().toString());
		assertTrue(ShadowToast.showedToast("发现新版本1.5"));

		((AlertDialog) dialogs.get(1)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The dialog's button handler posts the click to the main looper, so the link is opened
		// only after this idle.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://example.com/danma/latest.apk", intent.getDataString());
	}

	@Test
	public void loginIsRefusedAndAnEmptyKeyIsNotSent() throws Exception {
		Button login = button(1);
		// An empty field is refused without a request: the toast is already there and the label
		// never changes.
		login.performClick();
		assertTrue(ShadowToast.showedToast("登录失败，卡密不能为空"));
		assertEquals("登录", login.getText().toString());

		field.setText("KEY-123");
		login.performClick();
		// The label changes while the request is pending and is restored once the reply arrives.
		// The server answers 登录验证 as 失败, which leads to the 验证失败 toast.
		assertEquals("正在登录...", login.getText().toString());
		assertTrue(Start.waitFor(() -> ShadowToast.showedToast("验证失败")));
		assertEquals("登录", login.getText().toString());
		// A refused login must not start any activity, so the guarded app stays closed.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void unbindIsRefusedAndAnEmptyKeyIsNotSent() throws Exception {
		Button unbind = button(2);
		unbind.performClick();
		assertTrue(ShadowToast.showedToast("解绑失败，卡密不能为空"));

		field.setText("KEY-123");
		unbind.performClick();
		assertEquals("正在解绑...", unbind.getText().toString());
		// The server's unbind reply is this very sentence, encoded, and it reaches the toast as
		// text.
		assertTrue(Start.waitFor(() -> ShadowToast.showedToast("解绑失败，卡密无效")));
		assertEquals("解绑", unbind.getText().toString());
	}

	@Test
	public void aReplyThatIsNotASuccessShowsANetworkError() throws Exception {
		// Appending a path segment makes every request miss the server's known paths. The server
		// then answers 404 with a plain "Not Found" body that is not encoded.
		EasyConfig.HOST = EasyConfig.HOST + "missing/";
		field.setText("KEY-123");
		button(1).performClick();
		assertTrue(Start.waitFor(() -> ShadowToast.showedToast("网络错误")));
	}

	private Button button(int index) {
		// Index 1 is the 登录 button and index 2 is the 解绑 button, in the order Start.screen
		// describes.
		return (Button) Start.screen(activity).getChildAt(index);
	}
}
