package cn.drabevo.tftpay.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.drabevo.tftpay.plugin.card.CardCvnFields;
import cn.drabevo.tftpay.plugin.card.CardPinFields;
import cn.drabevo.tftpay.plugin.card.RequestParams;
import cn.drabevo.tftpay.plugin.componet.UI_EditText;
import cn.drabevo.tftpay.plugin.ipc.PayCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import audiostub.ReaderJack;
import payserver.PayServer;

// Swipe-card payment (A10): the audio-jack reader, 561151, the info screen and 561152; 561166 for a preset card
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReaderJack.Line.class)
public class SwipePaymentTest {
	PayServer server;
	ReaderJack jack;
	/**
	 * A one-element array, so that the anonymous callback can write the result into it.
	 */
	String[] result = new String[1];

	@Before
	public void start() throws Exception {
		jack = ReaderJack.plugIn();
		server = new PayServer();
		server.start();
		System.setProperty("tftpay.server", server.clientSetting());
		TFT_Application app = TFT_Application.getInstance();
		RequestParams order = app.getOrder();
		order.merchantId = "00026360";
		order.orderNumber = "201301010001";
		order.merchantName = "示例商城";
		order.certiNumber = "测试商品";
		order.amount = 12.5f;
		order.packageName = "1";
		order.payType = "00";
		app.setCallback(new PayCallback() {
			public void onResult(int code, String msg) {
				result[0] = code + " " + msg;
			}

			public IBinder asBinder() {
				return null;
			}
		});
	}

	/** Started screens, closed after the test as finish() would (no window outlives it). */
	final List controllers = new ArrayList();

	<T extends Activity> ActivityController<T> build(Class<T> c, Intent i) {
		// setup() takes the screen through creation to resumed and visible before it is kept for
		// closing.
		controllers.add(Robolectric.buildActivity(c, i).setup());
		return (ActivityController<T>) controllers.get(controllers.size() - 1);
	}

	@After
	public void stop() throws Exception {
		// Runs newest first, so a screen closes before the one that started it.
		for (int i = controllers.size() - 1; i >= 0; i--) {
			((ActivityController) controllers.get(i)).pause().stop().destroy();
		}
		server.stop();
		System.clearProperty("tftpay.server");
	}

	/** Waits for the screen to start another or show a message. */
	static Intent next(BaseActivity a) throws Exception {
		// Up to 300 rounds of 50 ms, about 15 s; each round first runs the pending main-looper
		// tasks. It returns null both on timeout and when only a dialog appeared.
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent n = shadowOf(a).getNextStartedActivity();
			if (n != null || a.alertDialog != null) {
				return n;
			}
			Thread.sleep(50);
		}
		return null;
	}

	/**
	 * The text goes through UI_EditText's own setText rather than through its inner EditText.
	 */
	static void type(Activity a, int id, String text) {
		((UI_EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void swipedDebitCardPaysTheOrder() throws Exception {
		ActivityController<TFT_PayCenter_Shuaka> swipe = build(TFT_PayCenter_Shuaka.class, null);
		jack.swipe("6222020000000001", "2812");
		Intent input = next(swipe.get());
		// The swipe screen is paused before the info screen is built, as the system would do when
		// the next screen covers it.
		swipe.pause();
		assertEquals(TFT_PayCenter_Shuaka_Info.class.getName(), input.getComponent().getClassName());
		assertEquals("6222020000000001", input.getStringExtra("cardNumber"));
		assertEquals("2812", input.getStringExtra("valdate"));

		// a debit card whose holder isn't remembered: name, ID and PIN (561152)
		TFT_PayCenter_Shuaka_Info info = build(TFT_PayCenter_Shuaka_Info.class, input).get();
		type(info, R.id.shuaka_debit_name, "张三");
		type(info, R.id.shuaka_debit_certiNumber, "110101199001011234");
		type(info, R.id.shuaka_debit_password, "111111");
		info.findViewById(R.id.surePay).performClick();
		Intent done = next(info);
		assertEquals(TFT_Pay_Succuess.class.getName(), done.getComponent().getClassName());
		// The server's stored status for the order must now read "01".
		assertEquals("01", server.orderStatus("201301010001"));
		TFT_Pay_Succuess success = build(TFT_Pay_Succuess.class, done).get();
		// Back on the success screen delivers the callback, whose code must be 0.
		success.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(result[0], result[0].startsWith("0 "));
	}

	@Test
	public void swipedCreditCardPaysWithSmsCode() throws Exception {
		ActivityController<TFT_PayCenter_Shuaka> swipe = build(TFT_PayCenter_Shuaka.class, null);
		jack.swipe("4367420000000002", "2812");
		Intent input = next(swipe.get());
		swipe.pause();
		// a credit card whose holder is known: CVN2, expiry, bank phone and SMS code (561130 type 6, 561155)
		TFT_PayCenter_Shuaka_Info info = build(TFT_PayCenter_Shuaka_Info.class, input).get();
		type(info, R.id.cfca_credit_cvn2, "123");
		type(info, R.id.cfca_credit_date, "2812");
		type(info, R.id.cfca_credit_mobile, "13800138000");
		info.findViewById(R.id.getverfycdoe).performClick();
		// Polls for up to 300 rounds of 50 ms until the server has issued a code for this phone
		// with type "6", then types that code.
		for (int i = 0; i < 300 && server.verifyCode("13800138000", "6") == null; i++) {
			Thread.sleep(50);
		}
		type(info, R.id.verfycode, server.verifyCode("13800138000", "6"));
		info.findViewById(R.id.surePay).performClick();
		Intent done = next(info);
		assertEquals(TFT_Pay_Succuess.class.getName(), done.getComponent().getClassName());
		assertEquals("01", server.orderStatus("201301010001"));
	}

	@Test
	public void unknownCardShowsTheServersErrorThenAnotherCardIsRead() throws Exception {
		ActivityController<TFT_PayCenter_Shuaka> swipe = build(TFT_PayCenter_Shuaka.class, null);
		jack.swipe("6222029999999999", "2812");
		next(swipe.get());
		LinearLayout text = (LinearLayout) swipe.get().alertDialog.findViewById(R.id.layout);
		// The dialog shows the server's error as the first child of its layout.
		assertEquals("无效卡号（无此账号）", ((TextView) text.getChildAt(0)).getText().toString());
		// closing the message: the reader listens again on the same screen
		swipe.get().alertDialog.findViewById(R.id.suredialog).performClick();
		// Cleared so that next waits for the second swipe's screen instead of returning at once on
		// the old dialog.
		swipe.get().alertDialog = null;
		jack.swipe("6222020000000001", "2812");
		Intent input = next(swipe.get());
		assertEquals(TFT_PayCenter_Shuaka_Info.class.getName(), input.getComponent().getClassName());
		assertEquals("6222020000000001", input.getStringExtra("cardNumber"));
	}

	@Test
	public void presetDebitCardOfTheOrdersOnlyDebitBankIsTaken() throws Exception {
		TFT_Application app = TFT_Application.getInstance();
		// The preset card's bank and type 0 match a debit entry in primaryCards, which sends the
		// pay tap straight to the factor screen.
		app.setCardEnName("ICBC");
		app.setCardType("0");
		CardPinFields icbc = new CardPinFields();
		icbc.code = "ICBC";
		icbc.name = "工商银行";
		app.getOrder().primaryCards.add(icbc);
		TFT_PayCenter_Shuaka shuaka = build(TFT_PayCenter_Shuaka.class, new Intent().putExtra("bankCard", "6222020000000001")).get();
		shuaka.findViewById(R.id.shuaPay).performClick();
		assertEquals(TFT_Payment_Factor.class.getName(), next(shuaka).getComponent().getClassName());
	}

	@Test
	public void presetCardAsksTheFieldsThenOpensTheFactorScreen() throws Exception {
		TFT_Application app = TFT_Application.getInstance();
		app.setCardEnName("CBC");
		app.setCardType("1");
		CardCvnFields ccb = new CardCvnFields();
		ccb.code = "CBC";
		ccb.name = "建设银行";
		app.getOrder().cards.add(ccb);
		TFT_PayCenter_Shuaka shuaka = build(TFT_PayCenter_Shuaka.class, new Intent().putExtra("bankCard", "4367420000000002")).get();
		shuaka.findViewById(R.id.shuaPay).performClick();
		Intent factor = next(shuaka);
		// Parsing the CBC entry must mark it as needing a bank phone and a CVN2 but no signature,
		// and the factor screen must then show the CVN2 field.
		assertTrue(ccb.parsed && ccb.bankPhoneNoRequired && ccb.cvn2Required && !ccb.signRequired);
		Activity fields = build(TFT_Payment_Factor.class, factor).get();
		assertEquals(View.VISIBLE, fields.findViewById(R.id.cfca_credit_cvn2).getVisibility());
	}
}
