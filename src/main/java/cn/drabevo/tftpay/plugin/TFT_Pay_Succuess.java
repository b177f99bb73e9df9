/*
 * Shows the result page after a successful payment and reports the outcome to the merchant.
 * initViews reads payType, the order and an account map from TFT_Application, makes exactly one of
 * four result layouts visible and fills it, formatting times through DateDisplayFormatter. The
 * back button and the hardware back key both go through returnToMerchant. It calls the stored
 * PayCallback at most once, clears it, schedules ProcessKiller and broadcasts the exit intent.
 */
package cn.drabevo.tftpay.plugin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.drabevo.tftpay.plugin.ipc.PayCallback;
import cn.drabevo.tftpay.plugin.card.RequestParams;
import cn.drabevo.tftpay.plugin.config.AppConfig;
import cn.drabevo.tftpay.plugin.util.ProcessKiller;
import cn.drabevo.tftpay.plugin.util.DateDisplayFormatter;

import java.io.IOException;
import java.util.HashMap;
import java.util.UUID;

/**
 * 支付完成后，显示支付结果
 * 
 */
public class TFT_Pay_Succuess extends BaseActivity implements View.OnClickListener {

	/** “付款成功”字样的显示控件 */
	private TextView titleText;
	/** 付款类型 */
	private int payType;
	/** 收款公司显示控件 */
	private TextView companyText;
	/** 付款的订单编号显示控件 */
	private TextView payNumberText;
	/** 订单日期显示控件 */
	private TextView dateText;
	/** 商品名称显示控件 */
	private TextView goodsNameText;
	/** 付款时间显示控件 */
	private TextView payTimeText;
	/** 付款金额显示控件 */
	private TextView payMoneyText;
	/** 返回按钮 */
	private Button backButton;
	/** 交易操作日期时间 */
	private String transDate;
	/** 订单信息 */
	private RequestParams orderInfo;
	/** 商户订单支付结果的布局 */
	private LinearLayout layout2;
	/** 提现结果的布局 */
	private LinearLayout layout4;
	/** 付款类型为 2 时的结果布局 */
	private LinearLayout layout3;
	/** 付款给个人结果的布局 */
	private LinearLayout layout5;
	/** 用于分别对应上面三个布局的 TextView */
	private TextView payMoney1Text;

	/**
	 * Filled per payType: payMoney1Text, balanceText and payTime1Text for 2; withdrawMoneyText,
	 * balance1Text, payTime2Text and withdrawOrderText for 3; transferMoneyText,
	 * transferAccountText, remarkText and payTime3Text for 4.
	 */
	private TextView balance1Text;
	private TextView payTime1Text;
	private TextView withdrawOrderText;
	private TextView withdrawMoneyText;
	private TextView balanceText;
	private TextView payTime2Text;
	private TextView transferAccountText, transferMoneyText;
	private TextView payTime3Text;
	private TextView remarkText;

	/** 蓝牙打印机 */
	BluetoothAdapter bluetoothAdapter;
	/**
	 * Assigned in connectDevice; an IOException there is logged, not rethrown.
	 */
	private BluetoothSocket printerSocket;

	/** 打开打印机的串口(RFCOMM)连接 */
	void connectDevice(BluetoothDevice device) {
		try {
			printerSocket = device.createRfcommSocketToServiceRecord(UUID
					.fromString("00001101-0000-1000-8000-00805F9B34FB"));
			printerSocket.connect();
		} catch (IOException e) {
			logger.log(e);
		}
	}

	private void initViews() {
		LinearLayout root = (LinearLayout) findViewById(R.id.padding_layout_linear);
		root.setMinimumWidth(screenWidth);
		Intent intent = getIntent();
		backButton = (Button) findViewById(R.id.backButton);
		backButton.setOnClickListener(this);
		layout2 = (LinearLayout) findViewById(R.id.linear2_lin);
		layout3 = (LinearLayout) findViewById(R.id.linear3_lin);
		layout4 = (LinearLayout) findViewById(R.id.linear4_lin);
		layout5 = (LinearLayout) findViewById(R.id.linear5_lin);
		titleText = (TextView) findViewById(R.id.pay_successTitle);
		companyText = (TextView) findViewById(R.id.paysuccess_company);
		dateText = (TextView) findViewById(R.id.paysuccess_date);
		payNumberText = (TextView) findViewById(R.id.paysuccess_payNumber);
		goodsNameText = (TextView) findViewById(R.id.paysuccess_goodsName);
		payMoneyText = (TextView) findViewById(R.id.paysuccess_payMoney);
		payTimeText = (TextView) findViewById(R.id.paysuccess_payTime);
		payMoney1Text = (TextView) findViewById(R.id.paysuccess_payMoney_1);
		balanceText = (TextView) findViewById(R.id.balance_money);
		payTime1Text = (TextView) findViewById(R.id.paysuccess_payTime_1);
		withdrawMoneyText = (TextView) findViewById(R.id.tixian_payMoney_1);
		balance1Text = (TextView) findViewById(R.id.balance_money_1);
		payTime2Text = (TextView) findViewById(R.id.paysuccess_payTime_2);
		withdrawOrderText = (TextView) findViewById(R.id.tixian_order);
		transferMoneyText = (TextView) findViewById(R.id.fukuang_payMoney_1);
		transferAccountText = (TextView) findViewById(R.id.zhuanzhang_money_1);
		remarkText = (TextView) findViewById(R.id.beizhu);
		payTime3Text = (TextView) findViewById(R.id.paysuccess_payTime_3);
		// Transaction time from the "Transdate" extra that TFT_PayCenter_Shuaka_Info sets on
		// success; every layout formats it for its time line.
		transDate = intent.getStringExtra("Transdate");

		payType = TFT_Application.getInstance().getPayType();
		orderInfo = TFT_Application.getInstance().getOrder();
		// Keys read below: "Transamt" for types 2 to 4, and "Account" and "Contant" for type 4
		// only.
		HashMap<String, String> tixianInfo = TFT_Application.getInstance().getAccountMap();

		// Each branch shows one layout and hides the other three; any payType other than 2, 3 or 4
		// gets the merchant-order layout.
		if (payType == 4) {
			layout2.setVisibility(View.GONE);
			layout3.setVisibility(View.GONE);
			layout4.setVisibility(View.GONE);
			layout5.setVisibility(View.VISIBLE);

			titleText.setText(R.string.pay_personel_success);
			transferMoneyText.setText(tixianInfo.get("Transamt"));
			transferAccountText.setText(tixianInfo.get("Account"));
			remarkText.setText(tixianInfo.get("Contant"));
			payTime3Text.setText(DateDisplayFormatter.format(transDate));

		} else if (payType == 3) {
			layout2.setVisibility(View.GONE);
			layout3.setVisibility(View.GONE);
			layout4.setVisibility(View.VISIBLE);
			layout5.setVisibility(View.GONE);
 
			titleText.setText(R.string.pay_tixian_success);
			withdrawMoneyText.setText(tixianInfo.get("Transamt"));
			// AppConfig.balance is also the value the callback reports for types 2 and 3.
			balance1Text.setText(AppConfig.balance);
			payTime2Text.setText(DateDisplayFormatter.format(transDate));
			// The withdrawal order number comes from a separate "Tixian_order" extra.
			withdrawOrderText.setText(getIntent().getStringExtra(
					"Tixian_order"));
		} else if (payType == 2) {
			layout2.setVisibility(View.GONE);
			layout3.setVisibility(View.VISIBLE);
			layout4.setVisibility(View.GONE);
			layout5.setVisibility(View.GONE);

			payMoney1Text.setText(tixianInfo.get("Transamt"));
			balanceText.setText(AppConfig.balance);
			payTime1Text.setText(DateDisplayFormatter.format(transDate));

			titleText.setText(R.string.pay_enter_success);
		} else {
			layout2.setVisibility(View.VISIBLE);
			layout3.setVisibility(View.GONE);
			layout4.setVisibility(View.GONE);
			layout5.setVisibility(View.GONE);

			companyText.setText(orderInfo.merchantName);
			// reserveParam is shown as the order date, matching its use as orderDate in the card
			// pay requests.
			dateText.setText(DateDisplayFormatter.format(orderInfo.reserveParam));
			payNumberText.setText(orderInfo.orderNumber);
			goodsNameText.setText(orderInfo.certiNumber);
			payTimeText.setText(DateDisplayFormatter.format(transDate));
			payMoneyText.setText(orderInfo.amount + "");

			titleText.setText(R.string.pay_center_success);
		}

	}

	/**
	 * 点击完成按钮后，回调通知支付结果并退出
	 */
	private void returnToMerchant() {
		PayCallback callback = TFT_Application.getInstance().getCallback();
		String successText = null;
		// With no callback registered nothing is reported, but the exit still happens.
		if (callback != null) {
			successText = getString(R.string.order_status_success);
			// Result code is 0 in every case; the second argument is the balance for types 2 and 3
			// and the localized success text otherwise.
			callback.onResult(0, (payType == 3 || payType == 2) ? AppConfig.balance : successText);
			// Clearing the callback means a second tap or back press does not report twice.
			TFT_Application.getInstance().setCallback(null);
		}
		// ProcessKiller runs 100 ms later, while the "com.drabevo.app.exit" broadcast goes out at
		// once.
		new Handler().postDelayed(new ProcessKiller(), 100);
		sendBroadcast(new Intent("com.drabevo.app.exit"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backButton: // 返回按钮
			returnToMerchant();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tft_paysuccess);
		payType = TFT_Application.getInstance().getPayType();
		initViews();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and handled like the button, so the default back navigation does not
		// happen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			returnToMerchant();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
