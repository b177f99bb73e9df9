/*
 * Drives the credit-card pages end to end under Robolectric against a local PayServer. Each test
 * starts a fresh server, points the client at it through the "tftpay.server" system property, and
 * fills the application's shared order. enterCard builds the card-number screen and returns the
 * Intent its next button started. detail opens that Intent's detail screen and waits for its
 * progress dialog to close, and pay requests the SMS code, reads it back from the server and
 * submits. until is the polling loop all waiting goes through, running the main looper between
 * checks so that replies posted back to it get handled.
 */
package cn.drabevo.tftpay.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import cn.drabevo.tftpay.plugin.card.RequestParams;
import cn.drabevo.tftpay.plugin.componet.UI_EditText;
import payserver.PayServer;

/** The credit-card page (card number, card state 561179, SMS 561130, BNK0011 / BNK0012). */
@RunWith(RobolectricTestRunner.class)
public class CreditCardPageTest {
	/**
	 * Written into the shared order and later passed to server.orderStatus, so both places refer
	 * to the same order.
	 */
	static final String ORDER = "201301010001";
	PayServer server;

	@Before
	public void start() throws Exception {
		server = new PayServer();
		server.start();
		// Set in start, before any screen is built, because the screens are only created inside
		// the tests.
		System.setProperty("tftpay.server", server.clientSetting());
		// the order as the loading screen keeps it after 561107
		RequestParams o = TFT_Application.getInstance().getOrder();
		o.merchantId = "00026360";
		o.orderNumber = ORDER;
		o.merchantName = "示例商城";
		o.certiNumber = "测试商品";
		o.amount = 12.5f;
	}

	@After
	public void stop() {
		server.stop();
		// Cleared so the address of a server that has just stopped is not left set for whatever
		// runs next.
		System.clearProperty("tftpay.server");
	}

	/** Types the number on TFT_CreditActivity, presses next; the Intent it starts, or null. */
	static Intent enterCard(String number) {
		// setup() runs create, start and resume, so the views exist before text is typed into
		// them.
		Activity a = (Activity) Robolectric.buildActivity(TFT_CreditActivity.class).setup().get();
		((EditText) a.findViewById(R.id.tft_credit_bankCardNumber)).setText(number);
		a.findViewById(R.id.credit_next_bt).performClick();
		// getNextStartedActivity consumes the intent; null means the click started nothing, which
		// is how a refused number shows up.
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * Polls for up to 20000 ms, 20 ms apart, idling the main looper before each check; done is a
	 * raw Callable, so Boolean.TRUE.equals treats null or a non-Boolean result as not done; after
	 * the deadline an AssertionError is thrown.
	 */
	static void until(Callable done) throws Exception {
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (Boolean.TRUE.equals(done.call())) {
				return;
			}
		}
		throw new AssertionError("timed out");
	}

	/** The detail page opened for the card, once the server's card state is shown. */
	static TFT_CreditDetailedActivity detail(String number) throws Exception {
		Intent i = enterCard(number);
		// Fails when the next button opened a different screen; if it opened none, i is null and
		// getComponent throws.
		assertEquals(TFT_CreditDetailedActivity.class.getName(), i.getComponent().getClassName());
		// Built from the started intent so the detail screen receives whatever extras the
		// card-number screen put on it.
		final TFT_CreditDetailedActivity d = Robolectric.buildActivity(TFT_CreditDetailedActivity.class, i).setup().get();
		// The dialog stays up while the card-state query runs, so its closing is taken as the
		// reply having arrived.
		until(() -> !d.progressDialog.isShowing());
		return d;
	}

	static void text(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/** Asks for the SMS code, types the one the server sent, pays; returns the screen it opened. */
	Intent pay(final TFT_CreditDetailedActivity d, String phone, String type) throws Exception {
		d.findViewById(R.id.credit_detailed_save_mobile).performClick();
		// smsCode turns non-null once the code request has been answered, and only then has the
		// server a code to return.
		until(() -> d.smsCode != null);
		// The server is asked for the code it issued to this phone under this type; the
		// first-payment test passes "5" and the repeat test "6".
		text(d, R.id.credit_detailed_mobile_code, server.verifyCode(phone, type));
		d.findViewById(R.id.credit_submit_bt).performClick();
		final ShadowActivity s = shadowOf(d);
		// peek leaves the intent in place, so the polled check does not swallow what
		// getNextStartedActivity returns next.
		until(() -> s.peekNextStartedActivity() != null);
		return s.getNextStartedActivity();
	}

	@Test
	public void cardNumberFailingLuhnIsRefused() {
		// Null means the page stayed put, and the refusal appears only as a toast.
		assertNull(enterCard("4367420000000002"));
		assertEquals("卡号不合法", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void firstPaymentBindsAndPays() throws Exception {
		TFT_CreditDetailedActivity d = detail("6225880000000019");
		// This card arrives unbound, so the page asks for holder name, ID number, expiry and phone
		// before paying.
		assertTrue(d.isFirstPayment);
		assertEquals("招商银行", d.bankNameText.getText().toString());
		((UI_EditText) d.findViewById(R.id.cfca_debit_name)).setText("李四");
		((UI_EditText) d.findViewById(R.id.cfca_debit_certiNumber)).setText("310101198501011234");
		// the expiry through the picker
		d.findViewById(R.id.credit_detailed_date_linear).performClick();
		// The request intent is kept because the picker's result is later delivered to d against
		// this same intent.
		Intent ask = shadowOf(d).getNextStartedActivity();
		Activity p = Robolectric.buildActivity(CicerdCardDateSelector.class, ask).setup().get();
		Spinner year = (Spinner) p.findViewById(R.id.credit_date_year);
		// Chooses the year by its label, so the test does not depend on which year the list starts
		// with.
		for (int i = 0; i < year.getCount(); i++) {
			if ("2029".equals(year.getItemAtPosition(i))) {
				year.setSelection(i);
			}
		}
		((Spinner) p.findViewById(R.id.credit_date_month)).setSelection(9);
		p.findViewById(R.id.credit_date_sure).performClick();
		// DATA carries the year and the month joined by ';'.
		assertEquals("2029;10", shadowOf(p).getResultIntent().getStringExtra("DATA"));
		// Hands the picker's result to the detail page as onActivityResult would, after which its
		// month field shows "10".
		shadowOf(d).receiveResult(ask, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		assertEquals("10", ((TextView) d.findViewById(R.id.credit_detailed_month)).getText().toString());
		text(d, R.id.credit_detailed_cvn, "654");
		text(d, R.id.credit_detailed_mobile, "13900139000");
		Intent done = pay(d, "13900139000", "5");
		assertEquals(TFT_Pay_Succuess.class.getName(), done.getComponent().getClassName());
		assertNotNull(done.getStringExtra("Transdate"));
		assertEquals("01", server.orderStatus(ORDER));
	}

	@Test
	public void repeatPaymentUsesTheBoundCard() throws Exception {
		// This card is already bound, so the page shows the masked name and phone and the stored
		// expiry month instead of asking for them.
		TFT_CreditDetailedActivity d = detail("4367420000000017");
		assertFalse(d.isFirstPayment);
		assertEquals("*三", ((UI_EditText) d.findViewById(R.id.cfca_debit_name)).getText());
		assertEquals("138****8000", ((TextView) d.findViewById(R.id.credit_detailed_mobile)).getText().toString());
		assertEquals("06", ((TextView) d.findViewById(R.id.credit_detailed_month)).getText().toString());
		text(d, R.id.credit_detailed_cvn, "321");
		// The code is looked up under the full bound number, although the page only shows it
		// masked.
		Intent done = pay(d, "13800138000", "6");
		assertEquals(TFT_Pay_Succuess.class.getName(), done.getComponent().getClassName());
		assertEquals("01", server.orderStatus(ORDER));
	}
}
