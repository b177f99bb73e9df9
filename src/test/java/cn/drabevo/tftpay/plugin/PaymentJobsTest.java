/*
 * Runs whole payment jobs the way a calling app and a user would: PaymentHandler.startPay with a
 * PayCallback, then the loading screen, then the screen the job leads to, with text typed, buttons
 * clicked and the server's replies awaited. Each test resets AppConfig and starts a fresh
 * PayServer, and login waits until AppConfig reports the requested phone as logged in. Every
 * activity built is added to controllers so that stop can destroy them newest first. The callback
 * records each report as "code:msg" in results, which leaveSuccess compares after the success
 * screen is left. open and await poll the application's started intents and the main looper
 * because the replies arrive through a worker thread.
 */
package cn.drabevo.tftpay.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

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

import cn.drabevo.tftpay.plugin.card.CardFieldFlags;
import cn.drabevo.tftpay.plugin.componet.UI_EditText;
import cn.drabevo.tftpay.plugin.config.AppConfig;
import cn.drabevo.tftpay.plugin.ipc.PayCallback;
import cn.drabevo.tftpay.plugin.ipc.PaymentHandler;
import payserver.PayServer;

/**
 * The payment jobs as a calling app starts them (PaymentHandler.startPay, the loading screen) and a
 * person goes on: texts typed into the views, clicks, replies of the stand-in server awaited.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {
	/**
	 * PHONE logs in with "abc123" and pays with PAY_PW; ORDER is the order most tests pay.
	 */
	static final String ORDER = "201301010001", PHONE = "13800138000", PAY_PW = "123456";
	PayServer server;
	/**
	 * Raw lists: results holds "code:msg" strings in the order reported, and controllers holds
	 * ActivityControllers in the order built.
	 */
	final List results = new ArrayList(), controllers = new ArrayList();
	final PayCallback callback = new PayCallback() {
		// Tests compare the whole list, so an extra or missing report fails them.
		public void onResult(int code, String msg) {
			results.add(code + ":" + msg);
		}

		public IBinder asBinder() {
			// The callback is only called in-process here, so no binder is handed out.
			return null;
		}
	};

	@Before
	public void start() throws Exception {
		// AppConfig keeps the login in static state, and resetting it stops one test's login from
		// leaking into the next.
		AppConfig.reset();
		server = new PayServer();
		server.start();
		System.setProperty("tftpay.server", server.clientSetting());
	}

	@After
	public void stop() {
		// what finish() does on a device: the screens close (the SMS countdown stops with them)
		for (int i = controllers.size() - 1; i >= 0; i--) {
			((ActivityController) controllers.get(i)).pause().stop().destroy();
		}
		server.stop();
		System.clearProperty("tftpay.server");
	}

	/** Waits for a condition that the worker thread's reply brings, running the main looper. */
	static void await(Callable<Boolean> done) throws Exception {
		// Up to 300 rounds, each advancing the main looper clock by 100 ms and sleeping 30 ms;
		// advancing the clock also lets delayed posts such as countdowns run.
		for (int i = 0; i < 300 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(30);
		}
		// The message carries the latest dialog text, so a refusal shown in a dialog appears in
		// the failure.
		assertTrue("dialog: " + dialogText(), done.call());
	}

	/** Opens the next screen of that class that the program started (others are passed over). */
	Activity open(final Class c) throws Exception {
		// A one-element array because the lambda cannot assign a local variable.
		final Intent[] found = new Intent[1];
		await(() -> {
			Intent i;
			// Intents for other classes are consumed and dropped while searching, so a later open
			// for one of those classes will not find it.
			while (found[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				found[0] = c.getName().equals(i.getComponent().getClassName()) ? i : null;
			}
			return found[0] != null;
		});
		// Kept in controllers so stop destroys this screen too.
		controllers.add(Robolectric.buildActivity(c, found[0]).setup());
		return (Activity) ((ActivityController) controllers.get(controllers.size() - 1)).get();
	}

	Activity startPay(String merchant, String order, String reserve, Class first) throws Exception {
		// Started from the application context, as a calling app would do; the loading screen is
		// expected to open first.
		new PaymentHandler(RuntimeEnvironment.getApplication()).startPay(merchant, order, reserve, callback);
		open(TFT_LoadingTFT.class);
		return open(first);
	}

	static void type(View v, int id, String text) {
		((UI_EditText) v.findViewById(id)).setText(text);
	}

	static void type(Activity a, int id, String text) {
		// Goes through the decor view so the same helper serves both whole screens and the rows
		// that prepaid cards are typed into.
		type(a.getWindow().getDecorView(), id, text);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Idling after the click runs whatever the click posted before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String dialogText() {
		// null when there is no dialog or it has no R.id.layout; otherwise the last child of that
		// layout is read as the message.
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		android.view.ViewGroup l = d == null ? null : (android.view.ViewGroup) d.findViewById(R.id.layout);
		return l == null ? null : ((TextView) l.getChildAt(l.getChildCount() - 1)).getText().toString();
	}

	void login() throws Exception {
		login(PHONE);
	}

	void login(final String phone) throws Exception {
		controllers.add(Robolectric.buildActivity(TFT_LoginTFT.class).setup());
		Activity login = (Activity) ((ActivityController) controllers.get(controllers.size() - 1)).get();
		type(login, R.id.edit_loginName, phone);
		type(login, R.id.edit_loginPassword, "abc123");
		click(login, R.id.tft_login);
		// Both conditions are checked so that a second login only counts once the new phone has
		// replaced the earlier one.
		await(() -> AppConfig.isLoggedIn() && phone.equals(AppConfig.phoneNumber));
	}

	/** The success screen: the layout of the pay type; leaving it reports 0 to the caller. */
	void leaveSuccess(int title, String message) throws Exception {
		Activity ok = open(TFT_Pay_Succuess.class);
		// The title depends on the job: payment, transfer to a person, recharge or withdrawal.
		assertEquals(ok.getString(title), ((TextView) ok.findViewById(R.id.pay_successTitle)).getText().toString());
		click(ok, R.id.backButton);
		// results must hold exactly this one report; leaving through backButton is what sends the
		// 0.
		assertEquals("[0:" + message + "]", results.toString());
	}

	static void select(Spinner s, String text) {
		for (int i = 0; i < s.getCount(); i++) {
			// Matches by prefix, so a bound-card entry can be chosen by the bank name it begins
			// with.
			if (s.getItemAtPosition(i).toString().startsWith(text)) {
				s.setSelection(i);
				// The listener is called directly so the screen's selection handling has run
				// before the next click.
				s.getOnItemSelectedListener().onItemSelected(s, null, i, i);
			}
		}
	}

	static void pick(ListView list, String bank) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object o = list.getAdapter().getItem(i);
			// With bank null the first ExtendedAccountType entry is clicked; otherwise the first
			// CardFieldFlags whose code matches; if nothing matches, nothing is clicked.
			if (bank == null ? o instanceof cn.drabevo.tftpay.plugin.model.ExtendedAccountType
					: o instanceof CardFieldFlags && bank.equals(((CardFieldFlags) o).code)) {
				list.performItemClick(null, i, i);
				return;
			}
		}
	}

	@Test
	public void balancePaysTheOrderToTheFen() throws Exception {
		login();
		// 19.90: the amount goes out as 1990 fen, not 1989
		Activity cashier = startPay("00026360", "201301010004", "", TFT_CashierActivity.class);
		// The figure checked is the logged-in balance, not the order amount.
		assertEquals("500.00", ((TextView) cashier.findViewById(R.id.totalMoney)).getText().toString());
		type(cashier, R.id.edit_registerLoginPassword, PAY_PW);
		click(cashier, R.id.cashierPay);
		leaveSuccess(R.string.pay_center_success, cashier.getString(R.string.order_status_success));
		// Balances are in fen: 500.00 is 50000, and 19.90 comes off as 1990.
		assertEquals(50000 - 1990, server.balance(PHONE));
		assertEquals("01", server.orderStatus("201301010004"));
		// the same order again: the server answers it paid, the caller gets 2
		results.clear();
		// The same order is started again, and this time no payment screen follows the loading
		// screen.
		new PaymentHandler(RuntimeEnvironment.getApplication()).startPay("00026360", "201301010004", "", callback);
		open(TFT_LoadingTFT.class);
		await(() -> results.size() > 0);
		assertEquals("[2:" + cashier.getString(R.string.order_status_payed) + "]", results.toString());
	}

	@Test
	public void wrongPayPasswordAndShortBalanceAreRefused() throws Exception {
		login();
		final Activity cashier = startPay("00026360", ORDER, "", TFT_CashierActivity.class);
		type(cashier, R.id.edit_registerLoginPassword, "654321");
		click(cashier, R.id.cashierPay);
		// The wrong pay password is sent and refused; the dialog shows the refusal.
		await(() -> "支付密码错误".equals(dialogText()));
		// an order over the balance: the cashier offers no balance pay and sends nothing
		Activity big = startPay("00026360", "201301010003", "", TFT_CashierActivity.class);
		// Balance pay is chosen for an order larger than the balance.
		select((Spinner) big.findViewById(R.id.choosePayType), big.getString(R.string.tft_countPay));
		click(big, R.id.cashierPay);
		// The refusal comes from the cashier itself: the balance and order status below are
		// unchanged, and no job reports a result.
		assertEquals(big.getString(R.string.un_support_he), dialogText());
		assertEquals(50000, server.balance(PHONE));
		assertEquals("00", server.orderStatus(ORDER));
		assertTrue(results.isEmpty());
	}

	@Test
	public void boundCreditCardPaysWithSmsCode() throws Exception {
		login();
		Activity cashier = startPay("00026360", ORDER, "", TFT_CashierActivity.class);
		// Chooses a bound card entry by the bank name it starts with.
		select((Spinner) cashier.findViewById(R.id.choosePayType), "建设银行");
		click(cashier, R.id.cashierPay);
		Activity factor = open(TFT_Payment_Factor.class);
		type(factor, R.id.cfca_credit_cvn2, "123");
		// Expiry is typed as four digits.
		type(factor, R.id.cfca_credit_date, "2812");
		type(factor, R.id.cfca_credit_mobile, PHONE);
		click(factor, R.id.getverfycdoe);
		// Waits until the server has issued a type "3" code before reading it.
		await(() -> server.verifyCode(PHONE, "3") != null);
		type(factor, R.id.verfycode, server.verifyCode(PHONE, "3"));
		type(factor, R.id.cfca_credit_password, PAY_PW);
		click(factor, R.id.cashierPay);
		leaveSuccess(R.string.pay_center_success, factor.getString(R.string.order_status_success));
		assertEquals("01", server.orderStatus(ORDER));
	}

	@Test
	public void anotherLoginWithoutCardsTakesTheCardEntriesOffTheCashier() throws Exception {
		login();
		Activity cashier = startPay("00026360", ORDER, "", TFT_CashierActivity.class);
		ActivityController screen = (ActivityController) controllers.get(controllers.size() - 1);
		Spinner ways = (Spinner) cashier.findViewById(R.id.choosePayType);
		assertEquals(7, ways.getCount()); // two bound cards, then the five ways
		// The cashier is paused across the second login, so its resume sees the new login's cards.
		screen.pause();
		login("13700137000"); // 王五 has no bound card
		screen.resume();
		assertEquals(5, ways.getCount());
		assertEquals(cashier.getString(R.string.tft_bankPay), ways.getItemAtPosition(0));
	}

	@Test
	public void cardNumberFromTheCallerIsQueriedAndPaysOnItsInputScreen() throws Exception {
		login();
		server.setVersion(2, 1); // the optional update: the loading screen opens the cashier with the card held
		// The reserve string passes the card number, card type and bank code, and the info screen
		// shows that number.
		Activity cashier = startPay("00026360", ORDER, "merChantBankCardNumber=6222020000000001&merChantCardType=0&merChantCardEnName=ICBC",
				TFT_CashierActivity.class);
		select((Spinner) cashier.findViewById(R.id.choosePayType), "建设银行");
		click(cashier, R.id.cashierPay);
		Activity info = open(TFT_PayCenter_Shuaka_Info.class);
		assertEquals("6222020000000001", ((TextView) info.findViewById(R.id.shuaka_bank_card)).getText().toString());
		type(info, R.id.shuaka_debit_name, "张三");
		type(info, R.id.shuaka_debit_certiNumber, "110101199001011234");
		type(info, R.id.shuaka_debit_password, "111111");
		click(info, R.id.surePay);
		leaveSuccess(R.string.pay_center_success, info.getString(R.string.order_status_success));
		assertEquals("01", server.orderStatus(ORDER));
	}

	@Test
	public void newDebitCardFromThePayWaysIsRemembered() throws Exception {
		login();
		Activity cashier = startPay("00026360", ORDER, "", TFT_CashierActivity.class);
		select((Spinner) cashier.findViewById(R.id.choosePayType), cashier.getString(R.string.tft_bankPay));
		click(cashier, R.id.cashierPay);
		Activity ways = open(TFT_ChoosePayWaysActivity.class);
		// A bank that is not bound is picked, so the factor screen asks for the full debit-card
		// details.
		pick((ListView) ways.findViewById(R.id.carList), "ABOC");
		Activity factor = open(TFT_Payment_Factor.class);
		type(factor, R.id.cfca_debit_name, "李四");
		type(factor, R.id.cfca_debit_certiNumber, "310101198501011234");
		type(factor, R.id.cfca_debit_bankCard, "6228480000000003");
		type(factor, R.id.cfca_debit_password, "222222");
		type(factor, R.id.cfca_credit_password, PAY_PW);
		click(factor, R.id.cashierPay);
		leaveSuccess(R.string.pay_center_success, factor.getString(R.string.order_status_success));
		assertEquals("01", server.orderStatus(ORDER));
		// Logging in afresh reloads the cards from the server, and three means the new card was
		// stored beside the two bound ones.
		AppConfig.reset();
		login();
		assertEquals(3, AppConfig.bankCards.size());
	}

	@Test
	public void transferToAPersonByDebitCard() throws Exception {
		login();
		// No merchant: the order string carries the payee account, the name and the amount, and
		// merChantBusType=4 selects a transfer.
		Activity ways = startPay(null, "Account=13900139000&Contant=李四&Transamt=20", "merChantBusType=4",
				TFT_ChoosePayWaysActivity.class);
		pick((ListView) ways.findViewById(R.id.carList), "ICBC");
		Activity factor = open(TFT_Payment_Factor.class);
		type(factor, R.id.cfca_debit_name, "张三");
		type(factor, R.id.cfca_debit_certiNumber, "110101199001011234");
		type(factor, R.id.cfca_debit_bankCard, "6222020000000001");
		type(factor, R.id.cfca_debit_password, "111111");
		type(factor, R.id.cfca_credit_password, PAY_PW);
		click(factor, R.id.cashierPay);
		leaveSuccess(R.string.pay_personel_success, factor.getString(R.string.order_status_success));
		// A Transamt of 20 arrives as 2000 fen on the payee's balance.
		assertEquals(2000, server.balance("13900139000"));
	}

	@Test
	public void prepaidCardsShowTheirBalanceAndPay() throws Exception {
		// No login here: merChantPaytype=3 opens the prepaid-card ways screen directly.
		final Activity ways = startPay("00026360", ORDER, "merChantPaytype=3", TFT_BusinessPayways.class);
		final View row = ways.findViewById(200000);
		type(row, R.id.cardNo, "8800000000000001");
		type(row, R.id.cardPin, "a1b2c3");
		// The card balance is queried once number and PIN are typed, and the test waits for it to
		// be shown.
		await(() -> ((TextView) row.findViewById(R.id.acounttxt)).getText().toString().equals("卡余额：50.0元"));
		click(ways, R.id.cashierPay);
		leaveSuccess(R.string.pay_center_success, ways.getString(R.string.order_status_success));
		assertEquals("01", server.orderStatus(ORDER));
	}

	@Test
	public void payerWithoutAnAccountPaysWhatThePrepaidCardLacksByBankCard() throws Exception {
		final Activity ways = startPay("00026360", ORDER, "merChantPaytype=3", TFT_BusinessPayways.class);
		final View row = ways.findViewById(200000);
		type(row, R.id.cardNo, "8800000000000002");
		type(row, R.id.cardPin, "123456");
		// This card's balance is short of the order, so paying opens the bank choice for the rest.
		await(() -> ((TextView) row.findViewById(R.id.acounttxt)).getText().toString().equals("卡余额：8.0元"));
		click(ways, R.id.cashierPay);
		Activity banks = open(TFT_ChoosePayWaysActivity.class);
		pick((ListView) banks.findViewById(R.id.carList), "ABOC");
		// no account, no pay password: the factor screen doesn't ask for one
		Activity factor = open(TFT_Payment_Factor.class);
		// With nobody logged in, the pay-password field stays hidden.
		assertEquals(View.GONE, factor.findViewById(R.id.cfca_credit_password).getVisibility());
		type(factor, R.id.cfca_debit_name, "李四");
		type(factor, R.id.cfca_debit_certiNumber, "310101198501011234");
		type(factor, R.id.cfca_debit_bankCard, "6228480000000003");
		type(factor, R.id.cfca_debit_password, "222222");
		click(factor, R.id.cashierPay);
		leaveSuccess(R.string.pay_center_success, factor.getString(R.string.order_status_success));
		assertEquals("01", server.orderStatus(ORDER));
	}

	@Test
	public void rechargeAndWithdrawWithABoundDebitCard() throws Exception {
		login();
		// merChantBusType=2 recharges 100; pick with null selects the bound account entry.
		Activity ways = startPay(null, "Transamt=100", "merChantBusType=2", TFT_ChoosePayWaysActivity.class);
		pick((ListView) ways.findViewById(R.id.carList), null);
		Activity enter = open(TFT_EnterActivity.class);
		type(enter, R.id.tixian_pay_pwd, PAY_PW);
		click(enter, R.id.tixian_sure);
		// The success message is the new balance: 500.0 plus 100 gives 600.0, which is 60000 fen
		// on the server.
		leaveSuccess(R.string.pay_enter_success, "600.0");
		assertEquals(60000, server.balance(PHONE));

		// Cleared so the next leaveSuccess sees only the withdrawal's report.
		results.clear();
		login();
		// merChantBusType=3 withdraws 100, which brings the balance back to 50000 fen.
		ways = startPay(null, "Transamt=100", "merChantBusType=3", TFT_ChoosePayWaysActivity.class);
		pick((ListView) ways.findViewById(R.id.carList), null);
		Activity withdraw = open(TFT_TixianActivity.class);
		type(withdraw, R.id.tixian_pay_pwd, PAY_PW);
		click(withdraw, R.id.tixian_sure);
		leaveSuccess(R.string.pay_tixian_success, "500.0");
		assertEquals(50000, server.balance(PHONE));
	}
}
