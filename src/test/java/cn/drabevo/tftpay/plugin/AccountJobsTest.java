/*
 * Drives the account screens end to end against a PayServer that is started for each test and
 * reached through the tftpay.server property. Screens are built with Robolectric controllers,
 * fields are typed through UI_EditText, and await idles the main looper while a worker thread's
 * reply is posted back. AppConfig is static, so it is reset before every test. Every controller
 * opened is recorded so that stop can destroy it. SMS codes are read from the server's record, not
 * from the device.
 */
package cn.drabevo.tftpay.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.drabevo.tftpay.plugin.componet.UI_EditText;
import cn.drabevo.tftpay.plugin.config.AppConfig;
import payserver.PayServer;

/** The account jobs from their screens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	PayServer server;
	final List<ActivityController> opened = new ArrayList<ActivityController>();

	@Before
	public void start() throws Exception {
		server = new PayServer();
		server.start();
		// Points the plug-in at this server through the tftpay.server property; stop clears the
		// property again.
		System.setProperty("tftpay.server", server.clientSetting());
		// A login left in AppConfig by an earlier test would otherwise carry into this one.
		AppConfig.reset();
	}

	@After
	public void stop() {
		// Pauses, stops and destroys every controller, in the order opened, before the server goes
		// down.
		for (ActivityController c : opened) {
			c.pause().stop().destroy(); // ends the SMS countdown threads
		}
		server.stop();
		System.clearProperty("tftpay.server");
	}

	<T extends Activity> T open(Intent i) throws Exception {
		// Resolves the Activity class from the intent's component name, so intents the screens
		// started can be built as real activities; setup takes each one through to resumed.
		ActivityController c = Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup();
		opened.add(c);
		// Unchecked cast: the caller's expected type picks T, so a wrong screen fails with
		// ClassCastException at the call site.
		return (T) c.get();
	}

	<T extends Activity> T open(Class<T> c) throws Exception {
		return open(new Intent(RuntimeEnvironment.getApplication(), c));
	}

	/** Clicks a view and opens the screen it starts. */
	<T extends Activity> T next(Activity a, int id) throws Exception {
		a.findViewById(id).performClick();
		// getNextStartedActivity takes the oldest intent not yet consumed. If the click started
		// nothing it gives null, and open then fails on getComponent.
		return open(shadowOf(a).getNextStartedActivity());
	}

	static void type(Activity a, int id, String text) {
		((UI_EditText) a.findViewById(id)).setText(text);
	}

	/** Idles the main looper until the worker thread's reply has been handled. */
	static void await(BooleanSupplier done) throws InterruptedException {
		// At most 300 rounds of 50 ms, about 15 seconds. Each round idles the main looper so that
		// Handler posts from the worker thread run.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Checks once more after the loop, so a timeout fails the test instead of returning
		// quietly.
		assertTrue(done.getAsBoolean());
	}

	static String text(Dialog d) {
		// The message is the last child of the dialog's R.id.layout container.
		ViewGroup box = (ViewGroup) d.findViewById(R.id.layout);
		return ((TextView) box.getChildAt(box.getChildCount() - 1)).getText().toString();
	}

	/** Clicks the button and returns the text of the message dialog the screen keeps in alertDialog once the reply came. */
	static String alert(final BaseActivity a, int button) throws InterruptedException {
		// Cleared first, so that a dialog left by an earlier click cannot end the wait.
		a.alertDialog = null;
		a.findViewById(button).performClick();
		await(() -> a.alertDialog != null);
		return text(a.alertDialog);
	}

	/** Asks for an SMS code of the type and returns the one the server sent. */
	String smsCode(Activity a, String phone, String type) throws InterruptedException {
		// Cleared for the same reason: only a toast caused by this click may end the wait.
		ShadowToast.reset();
		a.findViewById(R.id.getverfycdoe).performClick();
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		// Requires the success toast, so a failed SMS request fails here rather than at the code
		// check.
		assertEquals(a.getString(R.string.applySMSSucess), ShadowToast.getTextOfLatestToast());
		assertFalse(a.findViewById(R.id.getverfycdoe).isEnabled()); // the countdown runs
		// The code comes from the server's record for this phone and type; these tests use "0" for
		// registering and "1" for resets.
		return server.verifyCode(phone, type);
	}

	TFT_LoginTFT logIn(String phone, String password) throws Exception {
		TFT_LoginTFT login = open(TFT_LoginTFT.class);
		type(login, R.id.edit_loginName, phone);
		type(login, R.id.edit_loginPassword, password);
		login.findViewById(R.id.tft_login).performClick();
		// A successful login finishes the screen, while a refusal leaves it open with alertDialog
		// set, so either outcome ends the wait.
		await(() -> login.isFinishing() || login.alertDialog != null);
		return login;
	}

	@Test
	public void inputFieldBuiltInCodeKeepsTheCursorWhenTypingAtTheStart() {
		UI_EditText field = new UI_EditText(RuntimeEnvironment.getApplication());
		// Limits the field to four characters.
		field.setmaxLength(4);
		field.setText("abc");
		EditText edit = field.getmEditText();
		edit.setSelection(0);
		edit.getText().insert(0, "x");
		assertEquals("xabc", field.getText());
		// Typing "x" at index 0 leaves the cursor right after it, at 1, not at the end.
		assertEquals(1, edit.getSelectionStart());
		edit.getText().insert(1, "y"); // over the limit: cut to four, the cursor at the end
		assertEquals("xyab", field.getText());
		// "xyabc" is cut to "xyab", and the cursor moves to the end, 4.
		assertEquals(4, edit.getSelectionStart());
	}

	@Test
	public void registerLogInAndSwitchAccount() throws Exception {
		String phone = "13712345678";
		// The register button on the login screen starts TFT_RigisterTFT.
		TFT_RigisterTFT reg = next(open(TFT_LoginTFT.class), R.id.tft_register);
		type(reg, R.id.edit_registerMobile, phone);
		type(reg, R.id.verfycode, smsCode(reg, phone, "0"));
		type(reg, R.id.edit_registerLoginPassword, "abc123");
		// A five-digit pay password, so the first submit is refused by the screen itself.
		type(reg, R.id.edit_registerPayPassword, "12345");
		TFT_RegisterProl prol = next(reg, R.id.lookProl);
		WebView page = (WebView) prol.findViewById(R.id.webview);
		assertEquals("file:///android_asset/TFT_userAgreement.html", shadowOf(page).getLastLoadedUrl());
		ShadowToast.reset();
		// No await is needed: the register_wPay toast appears on the click itself, before any
		// request.
		reg.findViewById(R.id.sureRegister).performClick();
		assertEquals(reg.getString(R.string.register_wPay), ShadowToast.getTextOfLatestToast());
		type(reg, R.id.edit_registerPayPassword, "123456");
		// With six digits the registration reaches the server and the success dialog shows.
		assertEquals(reg.getString(R.string.register_success), alert(reg, R.id.sureRegister));

		assertTrue(logIn(phone, "abc123").isFinishing());
		assertEquals(phone, AppConfig.phoneNumber);
		assertTrue(AppConfig.isLoggedIn());
		// A newly registered account starts at 0.00 and is not activated.
		assertEquals("0.00", AppConfig.balance);
		assertFalse(AppConfig.userActive);

		// new account, not real-name: the pay password is reset with 561114
		TFT_Find_PayPassword find = open(TFT_Find_PayPassword.class);
		type(find, R.id.verfycode, smsCode(find, phone, "1"));
		type(find, R.id.edit_inputNewLoginPassword, "654321");
		assertEquals(find.getString(R.string.resetpaySuccess), alert(find, R.id.sureFindBack));

		TFT_ChangeMyCount switcher = open(TFT_ChangeMyCount.class);
		ListView list = (ListView) switcher.findViewById(R.id.carList);
		// Clicking the phone's row starts the login screen with login_name set to that phone.
		list.performItemClick(null, row(list, phone), 0);
		Intent again = shadowOf(switcher).getNextStartedActivity();
		assertEquals(phone, again.getStringExtra("login_name"));
		assertEquals(phone, ((UI_EditText) open(again).findViewById(R.id.edit_loginName)).getText());

		// the row's delete icon, confirmed, removes the phone from count_number
		list = (ListView) open(TFT_ChangeMyCount.class).findViewById(R.id.carList);
		// Builds the row view through the adapter to reach its delete icon.
		list.getAdapter().getView(row(list, phone), null, list).findViewById(R.id.dd_img).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles so that the deletion triggered by the positive button finishes before the list is
		// read again.
		shadowOf(Looper.getMainLooper()).idle();
		list = (ListView) open(TFT_ChangeMyCount.class).findViewById(R.id.carList);
		// A fresh screen reloads the list, and the phone is gone.
		assertEquals(-1, row(list, phone));
	}

	/** The row of the phone in the account switcher, -1 if it is not listed (the last row is the footer). */
	static int row(ListView list, String phone) {
		for (int i = 0; i < list.getCount() - 1; i++) {
			// Each row's item is the phone string, compared with equals.
			if (phone.equals(list.getItemAtPosition(i))) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void wrongPasswordIsRefusedWithTheServersMessage() throws Exception {
		TFT_LoginTFT login = logIn("13800138000", "abc124");
		// A refused login keeps the screen open, with the server's message in the dialog.
		assertFalse(login.isFinishing());
		assertEquals("密码错误!", text(login.alertDialog));
		assertFalse(AppConfig.isLoggedIn());
		ShadowToast.reset();
		// A three-character password is refused by the screen: the register_wLogin toast is
		// checked right after the click, with no await.
		type(login, R.id.edit_loginPassword, "abc");
		login.findViewById(R.id.tft_login).performClick();
		assertEquals(login.getString(R.string.register_wLogin), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void realNameUserWithNoCardAtHandResetsThePayPasswordWithCardAndId() throws Exception {
		String phone = "13800138000";
		assertTrue(logIn(phone, "abc123").isFinishing());
		AppConfig.bankCards.clear(); // no bound card when the screen opens
		TFT_Find_PayPassword findPay = open(TFT_Find_PayPassword.class);
		type(findPay, R.id.verfycode, smsCode(findPay, phone, "1"));
		type(findPay, R.id.edit_inputNewLoginPassword, "a1b2c3");
		// Card and ID are filled in because this account is real-name; the test after this one
		// shows that only 110101 passes the server's check.
		type(findPay, R.id.edit_findBankCard, "6222020000000001");
		type(findPay, R.id.edit_findShenF, "110101");
		assertEquals(findPay.getString(R.string.resetpaySuccess), alert(findPay, R.id.sureFindBack));
	}

	@Test
	public void resetAndChangeBothPasswordsThenLogInWithTheNewOne() throws Exception {
		String phone = "13800138000";
		assertTrue(logIn(phone, "abc123").isFinishing());
		assertTrue(AppConfig.userActive); // real-name: the pay password is reset with card and ID (561115)
		TFT_CountManager menu = open(TFT_CountManager.class);

		TFT_Find_PayPassword findPay = next(menu, R.id.account_findPayPWD);
		type(findPay, R.id.verfycode, smsCode(findPay, phone, "1"));
		type(findPay, R.id.edit_inputNewLoginPassword, "a1b2c3");
		type(findPay, R.id.edit_findBankCard, "6222020000000001");
		type(findPay, R.id.edit_findShenF, "110102");
		assertEquals("身份证号验证失败", alert(findPay, R.id.sureFindBack)); // checked by 561115 only
		type(findPay, R.id.edit_findShenF, "110101");
		assertEquals(findPay.getString(R.string.resetpaySuccess), alert(findPay, R.id.sureFindBack));

		TFT_Modify_PayPassword pay = next(menu, R.id.account_modifyPayPWD);
		// The old pay password is the one the reset just set.
		type(pay, R.id.old, "a1b2c3");
		type(pay, R.id.once, "112233");
		assertEquals(pay.getString(R.string.modify_paySuccess), alert(pay, R.id.sureButton));

		TFT_Modify_LoginPassword modify = next(menu, R.id.account_modifyLoginPWD);
		// The login password is still the original at this point.
		type(modify, R.id.old, "abc123");
		type(modify, R.id.once, "xyz789");
		assertEquals(modify.getString(R.string.modify_loginSuccess), alert(modify, R.id.sureButton));
		// Confirming the success dialog finishes the modify screen.
		modify.alertDialog.findViewById(R.id.suredialog).performClick();
		assertTrue(modify.isFinishing());

		TFT_LoginTFT login = open(TFT_LoginTFT.class);
		type(login, R.id.edit_loginName, phone);
		// forgetPassword is reached from the login screen once the phone has been typed.
		TFT_Find_LoginPassword findLogin = next(login, R.id.forgetPassword);
		type(findLogin, R.id.verfycode, smsCode(findLogin, phone, "1"));
		type(findLogin, R.id.edit_inputNewLoginPassword, "qwe456");
		assertEquals(findLogin.getString(R.string.resetloginSuccess), alert(findLogin, R.id.sureFindBack));

		AppConfig.reset(); // a new session of the plug-in
		// The login password changed twice, so the value set by modify is refused and the reset
		// value logs in.
		assertEquals("密码错误!", text(logIn(phone, "xyz789").alertDialog));
		assertTrue(logIn(phone, "qwe456").isFinishing());
		// The server holds 500.00 and two bound cards for this account, and login copies them into
		// AppConfig.
		assertEquals("500.00", AppConfig.balance);
		assertEquals(2, AppConfig.bankCards.size());
	}
}
