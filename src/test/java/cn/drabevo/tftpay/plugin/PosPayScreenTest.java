package cn.drabevo.tftpay.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

import android_serialport_api.SerialPort;
import android_serialport_api.card.CardReader;
import android_serialport_api.iso8583.BitmapMessage;
import android_serialport_api.iso8583.Iso8583FieldCodec;

import cn.drabevo.tftpay.plugin.card.RequestParams;
import cn.drabevo.tftpay.plugin.config.ScreenConfig;
import cn.drabevo.tftpay.plugin.pos.response.BaseResponse;
import cn.drabevo.tftpay.plugin.pos.response.LoginResponse;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.TimerTask;

import javax.crypto.Cipher;
import javax.net.ssl.HttpsURLConnection;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import posstub.PosHost;

/** The POS screen with the card module and the POS host stand-ins: self-check, sign-in, check-in, swipe, sale, update. */
@RunWith(RobolectricTestRunner.class)
public class PosPayScreenTest {
	static final String PAN = "6222021234567890123", PAN2 = "6222029876543210987";
	PosHost host = new PosHost();

	@After
	public void stop() throws Exception {
		host.stop();
		System.clearProperty("tftpay.server");
	}

	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Taps the PIN field, then the digits on the shuffled safe keyboard. */
	static void typePin(TFT_POSPayAcitivity a, String pin) throws Exception {
		a.passwordEdit.getmEditText().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		List keys = (List) field(a.keyboard, "keys");
		for (int i = 0; i < pin.length(); i++) {
			Object key = keys.get(Arrays.asList(ScreenConfig.keyLabels).indexOf(pin.substring(i, i + 1)));
			float x = ((Float) field(key, "x")).floatValue() + 1, y = ((Float) field(key, "y")).floatValue() + 1;
			a.keyboard.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
			a.keyboard.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		}
	}

	static void swipe(final TFT_POSPayAcitivity a, final String pan) throws Exception {
		SerialPort.card = pan + "=25121010000000000";
		CreditCardPageTest.until(() -> pan.equals(a.cardNumberEdit.getText()));
	}

	static void pay(TFT_POSPayAcitivity a, String pin, String toast) throws Exception {
		typePin(a, pin);
		a.payButton.performClick();
		CreditCardPageTest.until(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	static void touch(TFT_POSPayAcitivity a, int action, float x, float y) {
		a.keyboard.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	static String text(AlertDialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	@Test
	public void selfCheckSignInSwipeAndPay() throws Exception {
		// the self-check starts once a process: as if this were the first POS screen (another test may have opened one)
		Field started = SelfCheckActivity.class.getDeclaredField("selfCheckStarted");
		started.setAccessible(true);
		started.set(null, Boolean.FALSE);
		host.start();
		host.account(PAN, "123456", 10000);
		host.account(PAN2, "123456", 10000);
		System.setProperty("tftpay.server", host.clientSetting());
		HttpsURLConnection.setDefaultSSLSocketFactory(host.clientSocketFactory());
		RequestParams o = TFT_Application.getInstance().getOrder();
		o.merchantName = "示例商城";
		o.certiNumber = "测试商品";
		o.amount = 12.5f;
		// the extras the loading screen's route gives it
		Intent start = new Intent(RuntimeEnvironment.getApplication(), TFT_POSPayAcitivity.class).putExtra("ISBANKBARDPAY", true)
				.putExtra("needUpdate", true).putExtra("downloadUrl", "127.0.0.1:1/tftpay.apk");
		ActivityController c = Robolectric.buildActivity(TFT_POSPayAcitivity.class, start).setup();
		final TFT_POSPayAcitivity a = (TFT_POSPayAcitivity) c.get();

		// operator login, check-in on the POS host and Login4Pos: the work keys go into the module
		CreditCardPageTest.until(() -> a.payButton.isEnabled());
		assertEquals("签到成功！", ShadowToast.getTextOfLatestToast());
		assertArrayEquals(host.loginPinKey, SerialPort.icPinKey);
		// a second sign-in installs its own keys
		LoginResponse again = new LoginResponse();
		a.posTransaction = again;
		again.post("CmdId=Login4Pos&TermNo=" + SerialPort.terminal + "&CustId=" + SerialPort.merchant + "&OperId="
				+ BaseResponse.operIdDefault, a.netHandler);
		CreditCardPageTest.until(() -> Arrays.equals(host.loginPinKey, SerialPort.icPinKey));

		// the hourly self-check (run at once here) finds no PSAM serial kept; the next resume reports each item
		Intent check = shadowOf(a).getNextStartedService();
		assertEquals(3600 * 1000, check.getIntExtra("period", 0));
		ServiceController s = Robolectric.buildService(PeriodicCheckService.class, check.putExtra("period", 1)).create().startCommand(0, 1);
		CheckScheduler first = (CheckScheduler) field(s.get(), "checker");
		s.startCommand(0, 2);
		CreditCardPageTest.until(() -> !SelfCheckActivity.deviceStatus.psamOk);
		s.destroy();
		// started twice, destroyed once: neither check goes on
		try {
			first.timer.schedule(new TimerTask() {
				public void run() {
				}
			}, 1000);
			fail("the first check still runs");
		} catch (IllegalStateException e) {
		}
		c.pause().resume();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("PSAM卡复位\t\t(异常)|网络检查\t\t(正常)|密钥检查\t\t(正常)|应用检查\t\t(正常)", text(d, R.id.checkinfo_psam_reset) + "|"
				+ text(d, R.id.checkinfo_netword_check) + "|" + text(d, R.id.checkinfo_key_select) + "|" + text(d, R.id.app_check));
		d.dismiss();

		// without a card module an empty card number asks for a swipe and keeps the field empty
		a.cardReader = null;
		a.payButton.performClick();
		assertEquals("", a.cardNumberEdit.getText());
		assertEquals("请刷卡", a.cardNumberEdit.getmEditText().getHint().toString());

		// a wrong PIN is refused; the same card swiped again with the right PIN pays
		swipe(a, PAN);
		pay(a, "654321", "密码错误");
		swipe(a, PAN);
		pay(a, "123456", "订单支付成功");
		assertEquals("[" + PAN + " 1250]", host.sales.toString());

		// a second tap without a new card charges nothing; the next card pays its own sale
		assertEquals("", a.cardNumberEdit.getText());
		pay(a, "", "卡号解析错误");
		swipe(a, PAN2);
		pay(a, "123456", "订单支付成功");
		assertEquals("[" + PAN + " 1250, " + PAN2 + " 1250]", host.sales.toString());

		// a touch between keys types nothing; a press the parent takes over (cancel) does not repeat
		typePin(a, "7");
		Object dot = ((List) field(a.keyboard, "keys")).get(0);
		float y = ((Float) field(dot, "y")).floatValue() + 1;
		touch(a, MotionEvent.ACTION_DOWN, 0, y);
		touch(a, MotionEvent.ACTION_UP, 0, y);
		touch(a, MotionEvent.ACTION_DOWN, 2, y);
		touch(a, MotionEvent.ACTION_CANCEL, 2, y);
		Thread.sleep(ViewConfiguration.getLongPressTimeout() + 300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("7", a.passwordEdit.getText());

		// the update offered on start downloads (not a toast of the address)
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		a.alertDialog.findViewById(R.id.suredialog).performClick();
		assertTrue(a.downloadDialog.isShowing());
		c.pause().stop().destroy();
	}

	/** The card module alone: a key downloaded through updateWorkKey goes in under both P2 values; a MAC the module refuses is none. */
	@Test
	public void moduleKeyDownloadAndRefusedMac() throws Exception {
		host.start();
		final CardReader r = new CardReader();
		assertTrue(r.start());
		byte[] key = PosHost.random(16);
		r.updateWorkKey(PosHost.des(Cipher.ENCRYPT_MODE, PosHost.TMK, key), 3);
		for (int i = 0; i < 200 && !Boolean.TRUE.equals(field(r, "workKeyUpdated")); i++) {
			Thread.sleep(50);
		}
		assertEquals(Boolean.TRUE, field(r, "workKeyUpdated"));
		assertArrayEquals(key, SerialPort.icMacKey);
		byte[] kept = SerialPort.dataKey;
		SerialPort.dataKey = null;
		assertNull(r.encMacTft(new byte[8]));
		SerialPort.dataKey = kept;
	}

	/** Host replies: one whose first bytes come in a read of their own is read whole; one without error text shows its code. */
	@Test
	public void hostRepliesSplitOrWithoutErrorText() throws Exception {
		host.start();
		BitmapMessage m = BitmapMessage.getInstance();
		m.setMessageType(Iso8583FieldCodec.PREFIX_INDEX_10);
		m.putField(39, "14".getBytes());
		m.putField(56, "无效卡号".getBytes("GBK"));
		byte[] first = m.pack();
		m.setMessageType(Iso8583FieldCodec.PREFIX_INDEX_10);
		m.putField(39, "51".getBytes());
		byte[] second = m.pack();
		assertEquals("无效卡号", refusal(m, first));
		assertEquals("51", refusal(m, second));
	}

	// receives the reply in two reads, the first of 12 bytes (the length and 10 header bytes); the error it raises
	static String refusal(BitmapMessage m, byte[] reply) {
		try {
			m.receive(new ByteArrayInputStream(reply) {
				public synchronized int available() {
					return pos < 12 ? 12 - pos : count - pos;
				}
			});
			return null;
		} catch (Exception e) {
			return e.getMessage();
		}
	}
}
