/*
 * Drives the certificate wallet's screens from LoadActivity onward against a PayServer started for
 * each test, with a ServiceClient that records every pay result. next drains started intents until
 * one of the wanted class appears, and start builds that screen. Controllers are kept so that stop
 * can destroy them newest first. The card PIN comes back as a faked KeyboardActivity result, SMS
 * codes are read from the server, and the stored mycert.pem is parsed to follow certificate
 * changes.
 */
package cn.drabevo.tftpay.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.drabevo.tftpay.plugin.service.ServiceClient;
import cn.drabevo.tftpay.plugin.util.AccountManager;
import payserver.PayServer;

/**
 * The certificate wallet's jobs against the stand-in server, through LoadActivity and the screens
 * as a person uses them: open the wallet (the server signs the certificate request), pay an order
 * with the certificate, the password lock, change, recover, view and renew the certificate.
 */
@RunWith(RobolectricTestRunner.class)
public class CertificateWalletTest {
	static final String PHONE = "13700137000", ORDER = "201301010001", PW = "cert1234";
	PayServer server;
	/**
	 * results keeps each onPayResult as "requestCode,result,phone"; controllers holds every screen
	 * built, in order.
	 */
	final List results = new ArrayList(), controllers = new ArrayList();

	@Before
	public void start() throws Exception {
		server = new PayServer();
		server.start();
		System.setProperty("tftpay.server", server.clientSetting());
		// The callback is held by the TFT_Application singleton, so each test replaces it with a
		// fresh recorder.
		TFT_Application.getInstance().setServiceClient(new ServiceClient() {
			public void onPayResult(int requestCode, int result, String phoneNumber, String extra) {
				results.add(requestCode + "," + result + "," + phoneNumber);
			}
		});
	}

	@After
	public void stop() {
		// Destroys the screens in reverse order of building.
		for (int i = controllers.size() - 1; i >= 0; i--) {
			((ActivityController) controllers.get(i)).pause().stop().destroy();
		}
		server.stop();
		System.clearProperty("tftpay.server");
	}

	static void await(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 300 && !done.call(); i++) {
			// idleFor advances the main looper's clock by 100 ms, so delayed posts run too. The
			// 300 rounds bound the wait.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		// On a timeout, the failure message carries the latest dialog text and toast.
		assertTrue("dialog: " + dialogText() + ", toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), done.call());
	}

	static String dialogText() {
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		ViewGroup l = d == null ? null : (ViewGroup) d.findViewById(R.id.layout);
		// Null when no dialog was shown or it has no R.id.layout; otherwise the text of its last
		// child, as in the message dialogs.
		return l == null ? null : ((TextView) l.getChildAt(l.getChildCount() - 1)).getText().toString();
	}

	Activity start(Class c, Intent i) {
		controllers.add(Robolectric.buildActivity(c, i).setup());
		return (Activity) ((ActivityController) controllers.get(controllers.size() - 1)).get();
	}

	/** The next screen of that class the program started (others passed over). */
	Intent next(final Class c) throws Exception {
		final Intent[] found = new Intent[1];
		await(() -> {
			Intent i;
			// Every started intent is consumed, and intents of other classes are dropped, so a
			// later next cannot find them.
			while (found[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				found[0] = c.getName().equals(i.getComponent().getClassName()) ? i : null;
			}
			return found[0] != null;
		});
		return found[0];
	}

	Activity open(Class c) throws Exception {
		// Waits for the screen of that class to be started, then builds it from its own intent.
		return start(c, next(c));
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Idles after the click so that main-thread posts it caused run before the next step.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A calling app starts the wallet (LoadActivity) for the phone; the pay centre tab gets its extras. */
	Activity payCentre(int jumpFlag, String order) throws Exception {
		// AccountManager.account is static, so it is cleared before each wallet start.
		AccountManager.account = null;
		start(LoadActivity.class, new Intent().putExtra("JumpFlag", jumpFlag).putExtra("PhoneNumber", PHONE).putExtra("Ordernumber", order));
		// MainTabActvity is not built; the extras of the intent that started it are handed
		// straight to OpenTFTpayActivity.
		return start(OpenTFTpayActivity.class, new Intent().putExtras(next(MainTabActvity.class)));
	}

	/** The card PIN typed on KeyboardActivity comes back to the screen that asked for it. */
	void pin(Activity a, int field, String pin) throws Exception {
		click(a, field);
		// Delivers request code 1 with the PIN under "content", as KeyboardActivity's result to
		// the screen.
		shadowOf(a).receiveResult(next(KeyboardActivity.class), 1, new Intent().putExtra("content", pin));
	}

	void certificatePassword(String password, Class next) throws Exception {
		Activity input = open(CertificateInputActivity.class);
		type(input, R.id.once, password);
		type(input, R.id.twice, password);
		click(input, R.id.sureOpen);
		// Waits for the screen of class next, so the step fails if the password is not accepted.
		open(next);
	}

	/** Opens the wallet for a phone the server has no account for: 561101, 561102, 561110, 561116. */
	void openWallet() throws Exception {
		// Passing null submits the code the server sent.
		register(null);
		certificatePassword(PW, OpenTFTSuccssActivity.class);
	}

	/** Fills the opening form, asks for the SMS code and submits the code given (null: the one the SMS brings). */
	void register(String code) throws Exception {
		// started with the phone, a phone new to the server gets the guide without 立即开通 (-1); without one, it is typed
		AccountManager.account = null;
		start(LoadActivity.class, new Intent().putExtra("JumpFlag", 1));
		Activity guide = start(OpenTFTpayActivity.class, new Intent().putExtras(next(MainTabActvity.class)));
		type(guide, R.id.edit, PHONE);
		click(guide, R.id.onem);
		final RegisterTFTPayActivity reg = (RegisterTFTPayActivity) open(RegisterTFTPayActivity.class);
		type(reg, R.id.card_name, "李四");
		type(reg, R.id.card_certiNumber, "310101198501011234");
		type(reg, R.id.inputNormalCard, "6228480000000003");
		pin(reg, R.id.inputCardPassword, "222222");
		click(reg, R.id.sureOpen);
		// Waits until the server has recorded a code of type "w" for the phone, which means the
		// SMS request went out.
		await(() -> server.verifyCode(PHONE, "w") != null);
		// The first dialog is confirmed, and then the code goes into the second child of
		// inputDialog's layout.
		reg.verifyDialog.findViewById(R.id.suredialog).performClick();
		((EditText) ((ViewGroup) reg.inputDialog.findViewById(R.id.layout)).getChildAt(1))
				.setText(code != null ? code : server.verifyCode(PHONE, "w"));
		reg.inputDialog.findViewById(R.id.suredialog).performClick();
	}

	/** Pays the order with the certificate password on the pay centre, gives the screen. */
	Activity pay(String order, String password) throws Exception {
		// JumpFlag -1 with an order number opens the pay centre for that order.
		Activity pay = payCentre(-1, order);
		type(pay, R.id.edit1, password);
		click(pay, R.id.sureButton);
		return pay;
	}

	void safetyCentre(int button) {
		click(start(SafetyCenterActivity.class, new Intent()), button);
	}

	X509Certificate stored() throws Exception {
		// Parses the certificate the wallet stored in the app's private file mycert.pem.
		return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
				RuntimeEnvironment.getApplication().openFileInput("mycert.pem"));
	}

	@Test
	public void openedWalletHoldsTheCertificateTheServerSignedAndShowsIt() throws Exception {
		openWallet();
		X509Certificate mine = stored();
		// verify throws unless the key in raw buycert signed the certificate.
		mine.verify(CertificateFactory.getInstance("X.509")
				.generateCertificate(RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.buycert)).getPublicKey());
		safetyCentre(R.id.certi_lookButton);
		Activity check = open(CertiCheckPasswordActivity.class);
		type(check, R.id.inputCertiPassword, PW);
		click(check, R.id.certi_look);
		Activity show = open(ShowCerActivity.class);
		assertEquals(mine.getSerialNumber().toString(), text(show, R.id.cer_serial));
		// The subject names the phone as its CN.
		assertTrue(text(show, R.id.cer_subject), text(show, R.id.cer_subject).contains("CN=" + PHONE));
	}

	@Test
	public void theServerChecksTheSmsCodeThePhoneNeitherShowsNorComparesIt() throws Exception {
		// A code the server did not send.
		register("000000");
		await(() -> "验证码输入错误".equals(ShadowToast.getTextOfLatestToast()));
		// Only one toast is shown: the refusal, with no other message before it.
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void paysAnOrderWithTheCertificateThenWithTheChangedPassword() throws Exception {
		openWallet();
		pay(ORDER, PW);
		click(open(TFTPaySuccessActivity.class), R.id.backButton);
		click(open(DailogActivity.class), R.id.suredialog);
		// After payment the server marks the order "01".
		assertEquals("01", server.orderStatus(ORDER));
		// Exactly one pay result: request code 102, result 0 and the phone.
		assertEquals("[102,0," + PHONE + "]", results.toString());
		safetyCentre(R.id.changePasswrodLinear);
		Activity change = open(ChangeCertiPasswordActivity.class);
		type(change, R.id.old, PW);
		type(change, R.id.once, "new5678");
		type(change, R.id.twice, "new5678");
		click(change, R.id.sureButton);
		open(ChangeCertiSuccessActivity.class);
		Activity pay = pay("201301010003", PW);
		// The old password is refused after the change, leaving two tries.
		assertTrue(dialogText(), dialogText().contains("您还有2次机会"));
		type(pay, R.id.edit1, "new5678");
		click(pay, R.id.sureButton);
		open(TFTPaySuccessActivity.class);
		assertEquals("01", server.orderStatus("201301010003"));
	}

	@Test
	public void threeWrongPasswordsLockTheCertificate() throws Exception {
		openWallet();
		Activity pay = payCentre(-1, ORDER);
		// Each wrong try lowers the remaining count shown: 2, then 1, then 0.
		for (int left = 2; left >= 0; left--) {
			type(pay, R.id.edit1, "wrong99");
			click(pay, R.id.sureButton);
			assertTrue(dialogText(), dialogText().contains("您还有" + left + "次机会"));
		}
		type(pay, R.id.edit1, PW);
		click(pay, R.id.sureButton);
		// After three failures, even the right password meets the lock message.
		assertTrue(dialogText(), dialogText().contains("已经被锁定3小时"));
		pay(ORDER, PW);
		assertTrue(dialogText(), dialogText().contains("已经被锁定3小时"));
		// A fresh pay centre still shows the lock, and the order stays "00".
		assertEquals("00", server.orderStatus(ORDER));
	}

	/** 张三's phone has cards but no open wallet: recovery asks for the form and opens it with the card's PIN. */
	@Test
	public void recoveryWithoutAnOpenWalletChecksTheFormAndSendsTheCardPin() throws Exception {
		AccountManager.account = null;
		// This phone already has cards on the server but no open wallet.
		AccountManager.initAccount(RuntimeEnvironment.getApplication(), "13800138000");
		Activity find = start(FindCertiPasswordChildActivity.class, new Intent());
		pin(find, R.id.inputCardPassword, "111111");
		// Submitting with the form empty is refused with the name tip.
		click(find, R.id.nextStep);
		assertEquals(find.getString(R.string.name_error_tip), ShadowToast.getTextOfLatestToast());
		type(find, R.id.card_name, "张三");
		type(find, R.id.card_certiNumber, "110101199001011234");
		type(find, R.id.inputNormalCard, "6222020000000001");
		click(find, R.id.nextStep);
		certificatePassword("back5678", ChangeCertiSuccessActivity.class);
	}

	@Test
	public void recoveredPasswordThenRenewedCertificatePay() throws Exception {
		openWallet();
		// Opens the pay centre with JumpFlag 0 and no order number.
		payCentre(0, null);
		Activity find = start(FindCertiPasswordChildActivity.class, new Intent());
		pin(find, R.id.inputCardPassword, "222222");
		// the keyboard opened again and closed empty: the PIN shown stays, and is the one sent
		pin(find, R.id.inputCardPassword, "");
		click(find, R.id.nextStep);
		certificatePassword("back5678", ChangeCertiSuccessActivity.class);
		// The serial before renewal, kept for comparison.
		String serial = stored().getSerialNumber().toString();
		safetyCentre(R.id.certi_updateButton);
		Activity check = open(CertiCheckPasswordActivity.class);
		type(check, R.id.inputCertiPassword, "back5678");
		click(check, R.id.certi_update);
		open(CertiUpdateSuccessActivity.class);
		// Renewal stores a certificate with a new serial.
		assertNotEquals(serial, stored().getSerialNumber().toString());
		// The recovered password also pays with the renewed certificate.
		pay(ORDER, "back5678");
		open(TFTPaySuccessActivity.class);
		assertEquals("01", server.orderStatus(ORDER));
	}
}
