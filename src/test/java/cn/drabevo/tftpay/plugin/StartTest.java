package cn.drabevo.tftpay.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import cn.drabevo.tftpay.plugin.card.RequestParams;
import cn.drabevo.tftpay.plugin.download.ApkDownloadTask;
import cn.drabevo.tftpay.plugin.pay.PaymentLauncher;
import payserver.PayServer;

/** The start as a calling app makes it (StartHost: the Service, startPay) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * Only the pay loop and its records are used here; pos stays null, so pay points the plug-in
	 * at the payment server alone and installs no POS socket factory.
	 */
	final StartHost host = new StartHost();

	@Before
	public void start() throws Exception {
		host.server = new PayServer();
		host.server.start();
	}

	@After
	public void stop() {
		host.server.stop();
		System.clearProperty("tftpay.server");
	}

	/**
	 * The newest Intent recorded; started accumulates over every pay call on this host, and an
	 * empty list throws.
	 */
	Intent last() {
		return (Intent) host.started.get(host.started.size() - 1);
	}

	@Test
	public void payableOrderOpensTheCashierWithTheOrder() throws Exception {
		host.pay("00026360", "201301010001", "", new String[0]);
		assertEquals("cn.drabevo.tftpay.plugin.TFT_CashierActivity", last().getComponent().getClassName());
		RequestParams order = TFT_Application.getInstance().getOrder();
		assertEquals("示例商城", order.merchantName);
		assertEquals("测试商品", order.certiNumber);
		assertEquals("201301010001", order.orderNumber);
		assertEquals(12.5f, order.amount, 0);
	}

	@Test
	public void loadingScreenRoutesPosCreditPageAndPresetCard() throws Exception {
		// Each pair is the reserve parameter and the short class name of the screen it must route
		// to; the third presets a card number, type and bank.
		String[][] routes = { { "merChantPaytype=6", "TFT_POSPayAcitivity" }, { "merChantPaytype=8", "TFT_CreditActivity" },
				{ "merChantBankCardNumber=6222020000000001&merChantCardType=0&merChantCardEnName=ICBC", "TFT_PayCenter_Shuaka" } };
		for (int i = 0; i < routes.length; i++) {
			host.pay("00026360", "201301010001", routes[i][0], new String[0]);
			// Each pay call must add exactly two Intents, so after route i the total is 2 * (i +
			// 1): 2, then 4, then 6.
			assertEquals(routes[i][0], 2 * (i + 1), host.started.size());
			assertEquals("cn.drabevo.tftpay.plugin." + routes[i][1], last().getComponent().getClassName());
		}
	}

	@Test
	public void paidOrderEndsWith2() throws Exception {
		host.pay("00026360", "201301010002", "", new String[0]);
		assertEquals(Integer.valueOf(2), host.code);
	}

	@Test
	public void unknownOrderEndsWith1() throws Exception {
		host.pay("00026360", "209999999999", "", new String[0]);
		assertEquals(Integer.valueOf(1), host.code);
	}

	@Test
	public void refusingTheForcedUpdateEndsWith5() throws Exception {
		// Latest 2 and minimum 2 put the installed version, "1", below the minimum, which makes
		// the update forced.
		host.server.setVersion(2, 2);
		// canceldialog is tapped on the update dialog once it shows, which must end the call with
		// code 5.
		host.pay("00026360", "201301010001", "", new String[] { "canceldialog" });
		assertTrue(host.shown.toString(), host.shown.contains("dialog: [当前版本已停用，必须更新后才能使用，是否更新？] [确定] [取消]"));
		assertEquals(Integer.valueOf(5), host.code);
	}

	@Test
	public void acceptingTheForcedUpdateInstallsTheDownloadedApk() throws Exception {
		host.server.setVersion(2, 2);
		host.pay("00026360", "201301010001", "", new String[] { "suredialog" });
		assertEquals(Intent.ACTION_VIEW, last().getAction());
		assertEquals("application/vnd.android.package-archive", last().getType());
		String apk = new String(Files.readAllBytes(new File(last().getData().getPath()).toPath()), "UTF-8");
		assertTrue(apk, apk.contains("tftpay-2.apk"));
	}

	@Test
	public void aDownloadTheServerRefusesIsReportedFailed() throws Exception {
		final List<Integer> got = new ArrayList<Integer>();
		// The Handler records each message's what value; the loop below idles the main looper so
		// that messages posted by the task get delivered, for up to 200 rounds of 50 ms.
		Handler h = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message m) {
				got.add(m.what);
			}
		};
		new ApkDownloadTask(RuntimeEnvironment.getApplication(), h).execute(host.server.httpBase() + "/download/none",
				new ProgressDialog(RuntimeEnvironment.getApplication()));
		for (int i = 0; i < 200 && got.isEmpty(); i++) {
			Thread.sleep(50);
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("[5]", got.toString()); // 5: failed, 4 would install the error page
	}

	@Test
	public void inProcessLauncherStartsTheLoadingScreen() {
		// No callback is passed; the reserve string carries the pay type and the caller's package
		// name.
		new PaymentLauncher(RuntimeEnvironment.getApplication()).startPayment("00026360", "201301010001",
				"merChantPaytype=3&merChantPkgName=com.example.shop", null);
		Intent i = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(TFT_LoadingTFT.class.getName(), i.getComponent().getClassName());
		assertEquals("201301010001", i.getStringExtra("Ordernumber"));
		assertEquals("com.example.shop", i.getStringExtra("Mechant_PackageName"));
		// The pay mode stored on the application comes from merChantPaytype=3.
		assertEquals(3, TFT_Application.getInstance().getPayMode());
	}
}
