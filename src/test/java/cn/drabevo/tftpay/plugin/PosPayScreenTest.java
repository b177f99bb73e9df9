package cn.drabevo.tftpay.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.TextView;

import android_serialport_api.SerialPort;

import cn.drabevo.tftpay.plugin.card.RequestParams;
import cn.drabevo.tftpay.plugin.config.ScreenConfig;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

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

/** Job B1: the POS screen with the card module and the POS host stand-ins: self-check, sign-in, check-in, swipe, sale, update. */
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

		// the hourly self-check (run at once here) finds no PSAM serial kept; the next resume reports each item
		Intent check = shadowOf(a).getNextStartedService();
		assertEquals(3600 * 1000, check.getIntExtra("period", 0));
		ServiceController s = Robolectric.buildService(PeriodicCheckService.class, check.putExtra("period", 1)).create().startCommand(0, 1);
		CreditCardPageTest.until(() -> !SelfCheckActivity.posHelper.psamOk);
		s.destroy();
		c.pause().resume();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("PSAM卡复位\t\t(异常)|网络检查\t\t(正常)|密钥检查\t\t(正常)|应用检查\t\t(正常)", text(d, R.id.checkinfo_psam_reset) + "|"
				+ text(d, R.id.checkinfo_netword_check) + "|" + text(d, R.id.checkinfo_key_select) + "|" + text(d, R.id.app_check));
		d.dismiss();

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

		// the update offered on start downloads (not a toast of the address)
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		a.alertDialog.findViewById(R.id.suredialog).performClick();
		assertTrue(a.progressDialog2.isShowing());
		c.pause().stop().destroy();
	}
}
