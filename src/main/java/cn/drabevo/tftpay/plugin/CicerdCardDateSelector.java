/*
 * The year spinner lists 20 years starting at the current one, and the month spinner lists 1 to
 * 12. The confirm button returns whichever pair is selected, so a date is always returned; nothing
 * checks that it lies in the future.
 */
package cn.drabevo.tftpay.plugin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 信用卡有效期选择：选年、月后返回 RESULT_OK，extra "DATA" = "YYYY;M"
 */
public class CicerdCardDateSelector extends BaseActivity implements View.OnClickListener {
	private Spinner yearSpinner;
	private Spinner monthSpinner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tft_credit_date);
		ArrayList years = new ArrayList();
		// The years are taken from the device clock at creation: in 2025 the list runs 2025 to
		// 2044.
		int year = Calendar.getInstance().get(Calendar.YEAR);
		for (int i = 0; i < 20; i++) {
			years.add(String.valueOf(year + i));
		}
		ArrayList months = new ArrayList();
		for (int i = 1; i <= 12; i++) {
			months.add(String.valueOf(i));
		}
		yearSpinner = (Spinner) findViewById(R.id.credit_date_year);
		yearSpinner.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_item, years));
		monthSpinner = (Spinner) findViewById(R.id.credit_date_month);
		monthSpinner.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_item, months));
		findViewById(R.id.credit_date_sure).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent data = new Intent();
		// Months are not zero-padded: year 2027 with month 3 gives "2027;3", and month 11 gives
		// "2027;11".
		data.putExtra("DATA", yearSpinner.getSelectedItem() + ";" + monthSpinner.getSelectedItem());
		setResult(RESULT_OK, data);
		finish();
	}
}
