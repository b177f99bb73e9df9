/*
 * Takes a card number typed on this screen, checks it with the Luhn checksum, and on success opens
 * TFT_CreditDetailedActivity with the trimmed number as an extra. onCreate wires the next button
 * to onClick, which runs submitCardNumber. Blank input and a failed checksum each end in a toast
 * instead.
 */
package cn.drabevo.tftpay.plugin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.drabevo.tftpay.plugin.util.AppExitHelper;
import cn.drabevo.tftpay.plugin.config.AppConfig;

public class TFT_CreditActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText cardNumberInput;

	private void submitCardNumber() {
		String number = cardNumberInput.getText().toString();
		if (number == null || "".equals(number.trim()) || number == "") {
			Toast.makeText(TFT_CreditActivity.this, "请输入卡号", Toast.LENGTH_SHORT).show();
		} else if (isValidCardNumber(number.trim())) {
			Intent intent = new Intent(TFT_CreditActivity.this,
					TFT_CreditDetailedActivity.class);
			// TFT_CreditDetailedActivity reads this "cardNumber" key in its onCreate.
			intent.putExtra("cardNumber", number.trim());
			startActivity(intent);
		} else {
			showToast("卡号不合法");
		}
	}

	private void showToast(String string) {
		Toast.makeText(TFT_CreditActivity.this, string, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Luhn check on the reversed number, so index 0 is the rightmost digit. Digits at even indexes
	 * are added as they are. Digits at odd indexes are doubled, and 9 is taken off when the double
	 * passes 9, which happens for a digit of 5 or more. Example "18": reversed it is "81"; 8 at
	 * index 0 adds 8, and 1 at index 1 adds 2, so the total is 10 and the number passes.
	 */
	private boolean isValidCardNumber(String cardNumber) {
		int sumOdd = 0; // 设置奇数和的默认值

		int sumEven = 0; // 设置偶数和的默认值

		StringBuffer buf = new StringBuffer(cardNumber);// 创建一个StringBuffer对象

		String reverseNumber = buf.reverse().toString(); // 得到反转的字符串

		for (int i = 0; i < reverseNumber.length(); i++) {
			int digit = Character.digit(reverseNumber.charAt(i), 10); // 遍历得到卡号中的每一位数

			if (i % 2 == 0) { // 如果是偶数

				sumEven += digit; // 把每个偶数累加
			} else { // 如果是奇数
				sumOdd += 2 * digit; // 把每个奇数*2
				if (digit >= 5)
					sumOdd -= 9; // 把*2后的数（如果大于9，则把9减去）
			}
		}
		// 判断sumOdd+sumEven的和能否被10整除

		if ((sumEven + sumOdd) % 10 == 0) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.credit_next_bt:
			submitCardNumber();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tft_credit_main);
		cardNumberInput = (EditText) findViewById(R.id.tft_credit_bankCardNumber);
		findViewById(R.id.credit_next_bt).setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		// Closing this screen resets AppConfig and shows the exit dialog before the base class
		// tears the screen down.
		AppConfig.reset();
		AppExitHelper.exit(context);
		super.onDestroy();
	}
}
