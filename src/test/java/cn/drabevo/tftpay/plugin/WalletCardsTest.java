package cn.drabevo.tftpay.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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

import cn.drabevo.tftpay.plugin.api.PaymentApi;
import cn.drabevo.tftpay.plugin.card.CardSession;
import cn.drabevo.tftpay.plugin.card.CertHandler;
import cn.drabevo.tftpay.plugin.pin.CertUtil;
import cn.drabevo.tftpay.plugin.pin.HashUtil;
import cn.drabevo.tftpay.plugin.util.AccountManager;
import cn.drabevo.tftpay.plugin.util.AppState;
import payserver.PayServer;

/**
 * The wallet's card jobs from the card tab against the stand-in server: bind a card (certificate
 * password, card PIN: 561140, 561114 signed), make it the default, edit it, delete it (561119
 * signed), a wrong certificate password refused.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletCardsTest {
	static final String PHONE = "13700137000", CREDIT = "6225880000000004", DEBIT = "6228480000000003", PW = "cert1234";
	PayServer server;
	final Context ctx = RuntimeEnvironment.getApplication();
	final List controllers = new ArrayList();

	/** The wallet opened with the credit card (561110, 561116) and its key and certificate stored. */
	@Before
	public void start() throws Exception {
		server = new PayServer();
		server.start();
		System.setProperty("tftpay.server", server.clientSetting());
		AppState.certPasswordErrors = 0;
		CertHandler store = new CertHandler(ctx);
		PaymentApi.registerUser(ctx, PHONE, "李四", "", "0", "310101198501011234", "", CREDIT, store.getCertSummary().getText());
		CertUtil.storeUserKey(ctx, store.getCertSummary().getData(), PW);
		CertUtil.saveCert(ctx, PaymentApi.requestSignCert(ctx, PHONE, "0", "", CREDIT).signCertPem);
		ctx.getSharedPreferences("data", 0).edit().putString("ACCOUNT", PHONE)
				.putString("MD5Serial", HashUtil.hash(CertUtil.readCert(ctx).serialNumber)).commit();
		AccountManager.account = null;
		AccountManager.init(ctx);
	}

	@After
	public void stop() {
		for (int i = controllers.size() - 1; i >= 0; i--) {
			((ActivityController) controllers.get(i)).pause().stop().destroy();
		}
		server.stop();
		System.clearProperty("tftpay.server");
	}

	ActivityController start(Class c, Intent i) {
		controllers.add(Robolectric.buildActivity(c, i).setup());
		return (ActivityController) controllers.get(controllers.size() - 1);
	}

	/** The next screen of that class the program started (others passed over), started. */
	Activity open(Class c) throws Exception {
		Intent found = null, i;
		for (int n = 0; n < 300 && found == null; n++) {
			while (found == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				found = c.getName().equals(i.getComponent().getClassName()) ? i : null;
			}
			idle();
		}
		assertTrue(c.getName(), found != null);
		return (Activity) start(c, found).get();
	}

	static void idle() throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Thread.sleep(20);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The card tab's rows as shown: number, and the default label where it shows. */
	static String rows(ActivityController tab) {
		tab.pause().resume();
		ListView list = (ListView) ((Activity) tab.get()).findViewById(R.id.cardList);
		String out = "";
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			out += ((TextView) row.findViewById(R.id.cardNumberValue)).getText() + "" + ((TextView) row.findViewById(R.id.cardDefault)).getText() + ";";
		}
		return out;
	}

	/** Types the certificate password on CertiCheckPasswordActivity and taps its button. */
	static void certificatePassword(Activity check, int button, String pw) throws Exception {
		((EditText) check.findViewById(R.id.inputCertiPassword)).setText(pw);
		click(check, button);
		for (int n = 0; n < 100 && ((CertiCheckPasswordActivity) check).progressDialog.isShowing(); n++) {
			idle();
		}
	}

	@Test
	public void bindMakeDefaultEditAndDeleteACard() throws Exception {
		ActivityController tab = start(PayCardManagerActivity.class, new Intent());
		assertEquals(CREDIT + "默认帐户;", rows(tab));
		// bind: certificate password, then the card and its PIN from the keyboard
		click((Activity) tab.get(), R.id.addCard);
		certificatePassword(open(CertiCheckPasswordActivity.class), R.id.bindbankcard, PW);
		Activity add = open(AddBankCardActivity.class);
		((EditText) add.findViewById(R.id.card_bankNumber)).setText(DEBIT);
		click(add, R.id.card_passwrod);
		Intent keyboard = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		shadowOf(add).receiveResult(keyboard, 1, new Intent().putExtra("content", "222222"));
		click(add, R.id.nextStep);
		open(AddBankCardSuccessActivity.class);
		assertEquals(CREDIT + "默认帐户;" + DEBIT + ";", rows(tab));

		// default (kept on the phone only)
		((ListView) ((Activity) tab.get()).findViewById(R.id.cardList)).performItemClick(null, 1, 0);
		EditCardMessageActivity card = (EditCardMessageActivity) open(EditCardMessageActivity.class);
		click(card, R.id.setDefaultCard);
		assertEquals(CREDIT + ";" + DEBIT + "默认帐户;", rows(tab));

		// edit: the link opens the normal card's form, whose result comes back
		TextView link = (TextView) card.findViewById(R.id.editCardMessage);
		((ClickableSpan[]) ((Spanned) link.getText()).getSpans(0, 2, ClickableSpan.class))[0].onClick(link);
		Activity form = open(EditCardMessageChildActivity.class);
		assertEquals(View.VISIBLE, form.findViewById(R.id.normalCardLayout).getVisibility());
		click(form, R.id.sureButton);
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

		// delete: confirm, a wrong certificate password is refused, the right one deletes
		click(card, R.id.deleteCard);
		card.dialog.findViewById(R.id.suredialog).performClick();
		idle();
		assertTrue(card.isFinishing());
		Activity check = open(CertiCheckPasswordActivity.class);
		certificatePassword(check, R.id.deletebankcard, "wrong123");
		ViewGroup text = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.layout);
		assertTrue(((TextView) text.getChildAt(text.getChildCount() - 1)).getText().toString().contains("您还有2次机会"));
		assertEquals(CREDIT + ";" + DEBIT + "默认帐户;", rows(tab));
		certificatePassword(check, R.id.deletebankcard, PW);
		assertEquals("删除银行卡成功！", ShadowToast.getTextOfLatestToast());
		// the default passes to the card left
		assertEquals(CREDIT + "默认帐户;", rows(tab));
		CardSession onServer = new CardSession(ctx);
		onServer.queryAccount(PHONE);
		assertEquals("[" + CREDIT + "]", Arrays.toString(onServer.getCardNumbers()));
		// a refresh of the session lists the server's cards once
		AccountManager.account.queryAccount(PHONE);
		assertEquals("[" + CREDIT + "]", Arrays.toString(AccountManager.account.getCardNumbers()));
	}
}
