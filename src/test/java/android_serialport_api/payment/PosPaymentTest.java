package android_serialport_api.payment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import android_serialport_api.SerialPort;
import android_serialport_api.card.CardReader;
import android_serialport_api.codec.BcdUtils;

import cn.drabevo.tftpay.plugin.pos.response.LoginResponse;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import posstub.PosHost;

// The POS job below the screen: module, sign-in, check-in, swipe, sale, wrong PIN
@RunWith(RobolectricTestRunner.class)
public class PosPaymentTest {
	static final String PAN = "6222021234567890123";
	PosHost host = new PosHost();

	@After
	public void stop() throws Exception {
		host.stop();
		System.clearProperty("tftpay.server");
	}

	@Test
	public void signInCheckInSwipeAndPay() throws Exception {
		host.start();
		host.account(PAN, "123456", 10000);
		System.setProperty("tftpay.server", host.clientSetting());
		HttpsURLConnection.setDefaultSSLSocketFactory(host.clientSocketFactory());
		final List results = new ArrayList();
		PaymentManager manager = PaymentManager.getInstance(new TransactionCallback() {
			public void onProgress(String message) {
			}

			public void onResult(String result) {
				results.add(result);
			}

			public void onError(Exception e) {
				results.add(e.getMessage());
			}
		});
		CardReader reader = manager.getCipher().init();

		final LoginResponse login = new LoginResponse();
		login.post("CmdId=Login4Pos&TermNo=" + reader.getTermSeqId(), new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				login.parseXml(new StringReader((String) msg.obj));
			}
		});
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		manager.getCipher().updateWorkKeys(BcdUtils.hexToBytes(login.workKey1), BcdUtils.hexToBytes(login.workKey2));
		assertArrayEquals(host.loginPinKey, SerialPort.icPinKey);

		manager.configure(RuntimeEnvironment.getApplication(), reader.getTermSeqId(), reader.getMerchantId(), "", "");
		manager.performTransaction(TransactionType.CHECKIN, null);
		SerialPort.card = PAN + "=25121010000000000";
		Bundle sale = new Bundle();
		sale.putString("com.cking.tftdemo.EXTRA_TRACK", reader.getTrackData(5000).getSecondTrack());
		sale.putString("com.cking.tftdemo.EXTRA_PIN", "123456");
		sale.putInt("com.cking.tftdemo.EXTRA_MONEY", 1250);
		manager.performTransaction(TransactionType.CONSUME, sale);
		sale.putString("com.cking.tftdemo.EXTRA_PIN", "654321");
		manager.performTransaction(TransactionType.CONSUME, sale);
		assertEquals("[签到成功！, , 密码错误]", results.toString());
		assertEquals("[" + PAN + " 1250]", host.sales.toString());
	}
}
