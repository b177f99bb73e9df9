/*
 * Robolectric tests for the wallet's outer screens, run against a PayServer that start() launches
 * on a local socket before each test and stop() shuts down after it. start() clears the static
 * logged-in account and installs a service client that records every pay result in results. The
 * tests read static state the app leaves behind, AccountManager.account and AppState.requestCode,
 * so each test relies on start() resetting it. load() drives LoadActivity to its end and hands
 * back the single activity it launched; the other tests build the main tabs, customer service,
 * update check and exit dialog directly.
 */
package cn.drabevo.tftpay.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import cn.drabevo.tftpay.plugin.api.PaymentApi;
import cn.drabevo.tftpay.plugin.service.ServiceClient;
import cn.drabevo.tftpay.plugin.util.AccountManager;
import cn.drabevo.tftpay.plugin.util.AppState;
import payserver.PayServer;

/**
 * The certificate wallet's shell: LoadActivity against the stand-in server (561120, 561602, the
 * update check), the main tabs, customer service and the exit.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletShellTest {
	/**
	 * A fresh server for each test; its clientSetting() string is how the app finds it, through
	 * the tftpay.server system property.
	 */
	PayServer server;
	/**
	 * Each reported pay result as "requestCode,result,phone". The extra argument is dropped, so a
	 * report with an empty phone ends in a comma, as "[102,-2,]" in the exit test.
	 */
	final List results = new ArrayList();

	@Before
	public void start() throws Exception {
		server = new PayServer();
		server.start();
		System.setProperty("tftpay.server", server.clientSetting());
		// The account is static, so a user loaded by an earlier test would otherwise still be
		// there when the loader checks the phone.
		AccountManager.account = null;
		// Replaces the application's service client so that pay results land in results, where the
		// tests can count them.
		TFT_Application.getInstance().setServiceClient(new ServiceClient() {
			public void onPayResult(int requestCode, int result, String phoneNumber, String extra) {
				results.add(requestCode + "," + result + "," + phoneNumber);
			}
		});
	}

	@After
	public void stop() {
		server.stop();
		// Cleared so a later test does not reach the address of a server that has already stopped.
		System.clearProperty("tftpay.server");
	}

	/** Starts LoadActivity, lets its threads and handler run until it finishes, then destroys it; the main tabs open once. */
	Intent load(int jumpFlag, String phone, String order) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoadActivity.class).putExtra("JumpFlag", jumpFlag)
				.putExtra("PhoneNumber", phone).putExtra("Ordernumber", order);
		org.robolectric.android.controller.ActivityController<LoadActivity> c = Robolectric.buildActivity(LoadActivity.class, intent).setup();
		// The loader's work runs on other threads and is posted back to the main looper, so each
		// round idles the looper and then sleeps 10 ms. The loop gives up after 1000 rounds, about
		// 10 seconds.
		for (int i = 0; i < 1000 && !c.get().isFinishing(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(c.get().isFinishing());
		// Destroying the loader before the clock moves on means any timeout it scheduled has to be
		// dropped.
		c.pause().stop().destroy();
		// the 60 s network timeout is gone with the loader
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61));
		// Had the timeout survived the destroy, its network-failure toast would now be the latest
		// toast.
		assertFalse("网络连接失败，请检查网络设置".equals(ShadowToast.getTextOfLatestToast()));
		Intent next = shadowOf(c.get()).getNextStartedActivity();
		// A second started activity must be null, so the loader opened at most one screen. next
		// itself is null when the loader finished without starting anything.
		assertNull(shadowOf(c.get()).getNextStartedActivity());
		return next;
	}

	/** Checks a bottom button and gives the tab it shows. */
	String tab(Activity main, int button) {
		((RadioButton) main.findViewById(button)).setChecked(true);
		// When a tab is refused, the current tag stays on the previous one, as with "PYA" for a
		// phone with no bound card.
		return ((TabHost) main.findViewById(R.id.tabhost)).getCurrentTabTag();
	}

	@Test
	public void eachJumpFlagChecksPhoneAndOrderAndOpensTheMainTabsOnItsPage() throws Exception {
		// 0: open the wallet; 13700137000 has no bound card, so it isn't opened: the other tabs are refused
		Intent next = load(0, "13700137000", null);
		assertEquals(MainTabActvity.class.getName(), next.getComponent().getClassName());
		assertEquals("payCenter", next.getStringExtra("PageType_keys"));
		assertEquals("王五", AccountManager.account.userName);
		Activity main = Robolectric.buildActivity(MainTabActvity.class, next).setup().get();
		// Both buttons leave the pay centre showing, because 13700137000 has no bound card.
		assertEquals("PYA", tab(main, R.id.cardManager));
		assertEquals("PYA", tab(main, R.id.secuCenter));
		// 1: register; 13800138000's two cards from 561120: the card page opens, the safety centre too
		next = load(1, "13800138000", null);
		assertEquals("cardCenter", next.getStringExtra("PageType_keys"));
		// Register records request code 101, and paying an order records 102.
		assertEquals(101, AppState.requestCode);
		main = Robolectric.buildActivity(MainTabActvity.class, next).setup().get();
		assertEquals("CARD", ((TabHost) main.findViewById(R.id.tabhost)).getCurrentTabTag());
		assertEquals("SECU", tab(main, R.id.secuCenter));
		// The rows are read by WalletCardsTest's helper; removing "默认" takes the default-card mark
		// out of the comparison.
		assertEquals("6222020000000001;4367420000000002;", WalletCardsTest.rows(Robolectric.buildActivity(PayCardManagerActivity.class).setup()).replaceAll("默认", ""));
		// -1: pay an order; 561602 fills in the order, the pay centre shows it
		next = load(-1, "13800138000", "201301010001");
		assertEquals("测试商品", next.getStringExtra("Productname"));
		assertEquals(102, AppState.requestCode);
		main = Robolectric.buildActivity(MainTabActvity.class, next).setup().get();
		assertEquals("PYA", ((TabHost) main.findViewById(R.id.tabhost)).getCurrentTabTag());
		// the pay-centre tab gets the loader's extras (the tab's own start: see eachTabOpens...)
		Activity pay = Robolectric.buildActivity(OpenTFTpayActivity.class, new Intent().putExtras(next)).setup().get();
		assertEquals("示例商城", ((TextView) pay.findViewById(R.id.pay_company)).getText().toString());
		// a phone without a wallet: the guide to open it, with the order
		next = load(-1, "13600136000", "201301010001");
		pay = Robolectric.buildActivity(OpenTFTpayActivity.class, new Intent().putExtras(next)).setup().get();
		assertEquals(pay.getString(R.string.registerToast), ((TextView) pay.findViewById(R.id.bottomToast)).getText().toString());
		assertEquals("示例商城 1250", ((TextView) pay.findViewById(R.id.pay_company)).getText() + " "
				+ ((TextView) pay.findViewById(R.id.pay_money)).getText());
		// None of these paths reports a pay result to the service client.
		assertTrue(results.isEmpty());
	}

	@Test
	public void paidOrderAndUnknownJumpFlagFinishTheLoader() throws Exception {
		// For order 201301010002 the loader starts nothing, shows the already-paid toast and
		// reports result -1 for request 102.
		assertNull(load(-1, "13800138000", "201301010002"));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.order_ispayed), ShadowToast.getTextOfLatestToast());
		assertEquals("[102,-1,13800138000]", results.toString());
		results.clear();
		// An unknown JumpFlag, 7, also finishes the loader with nothing started and no report.
		assertNull(load(7, "13800138000", null));
		assertTrue(results.isEmpty());
	}

	@Test
	public void eachTabOpensAndCustomerServiceDialsAndBrowses() throws Exception {
		// The account is loaded from the application directly, since LoadActivity does not run in
		// this test.
		AccountManager.init(RuntimeEnvironment.getApplication());
		Activity main = Robolectric.buildActivity(MainTabActvity.class,
				new Intent().putExtra("PageType_keys", "cardCenter")).setup().get();
		assertEquals("CARD", ((TabHost) main.findViewById(R.id.tabhost)).getCurrentTabTag());
		assertEquals("SECU", tab(main, R.id.secuCenter));
		assertEquals("SERVER", tab(main, R.id.serverCenter));
		assertEquals("PYA", tab(main, R.id.payCenter));
		// Robolectric's LocalActivityManager starts no embedded activity: each tab's screen on its own
		Class[] screens = { OpenTFTpayActivity.class, PayCardManagerActivity.class, SafetyCenterActivity.class,
				CustomerServiceCenterActivity.class, TempusHelperActivity.class };
		for (int i = 0; i < screens.length; i++) {
			assertTrue(((Activity) Robolectric.buildActivity(screens[i]).setup().get()).getWindow().getDecorView().isShown());
		}
		Activity customer = Robolectric.buildActivity(TempusCoustomerActivity.class).setup().get();
		customer.findViewById(R.id.call_customer).performClick();
		Intent dial = shadowOf(customer).getNextStartedActivity();
		// Action and data are joined into one string so a single assertion checks the dial number.
		assertEquals(Intent.ACTION_DIAL + " tel:4000000000", dial.getAction() + " " + dial.getDataString());
		customer.findViewById(R.id.download).performClick();
		assertEquals(Intent.ACTION_VIEW, shadowOf(customer).getNextStartedActivity().getAction());
		Activity help = Robolectric.buildActivity(TempusHelperActivity.class).setup().get();
		help.findViewById(R.id.call_customer).performClick();
		assertEquals("tel:4000000000", shadowOf(help).getNextStartedActivity().getDataString());
		help.findViewById(R.id.bangd).performClick();
		// The bind button passes its label, the bindbankcard string, as the buttonType extra.
		assertEquals(help.getString(R.string.bindbankcard), shadowOf(help).getNextStartedActivity().getStringExtra("buttonType"));
	}

	@Test
	public void anOlderVersionFindsTheUpdateInUpgradeXml() throws Exception {
		// With the server set to setVersion(2, 1), each checkUpdate call finds an update whose URL
		// ends in tftpay-2.apk.
		server.setVersion(2, 1);
		assertTrue(PaymentApi.checkUpdate(RuntimeEnvironment.getApplication()).hasUpdate);
		assertTrue(PaymentApi.checkUpdate(RuntimeEnvironment.getApplication()).updateUrl.toString().endsWith("tftpay-2.apk"));
	}

	@Test
	public void backThenConfirmExitsAndReports() throws Exception {
		AccountManager.init(RuntimeEnvironment.getApplication());
		// The exit report carries this request code, hence 102 in the recorded result.
		AppState.requestCode = 102;
		Activity pay = Robolectric.buildActivity(OpenTFTpayActivity.class).setup().get();
		// Back does not finish the pay centre; it starts a confirmation activity, which the test
		// then builds from that intent.
		pay.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		Intent dialog = shadowOf(pay).getNextStartedActivity();
		Activity confirm = Robolectric.buildActivity(DailogActivity.class, dialog).setup().get();
		// Kills from earlier tests are forgotten, so wasKilled at the end reflects only this
		// confirmation.
		ShadowProcess.clearKilledProcesses();
		confirm.findViewById(R.id.suredialog).performClick();
		assertEquals("com.drabevo.app.exit", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
		// Exit is reported as result -2 with an empty phone.
		assertEquals("[102,-2,]", results.toString());
		// The pay centre finishes only once the looper has run the work posted by the click.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(pay.isFinishing());
		// The process kill comes only after the main looper's clock advances 200 ms.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
