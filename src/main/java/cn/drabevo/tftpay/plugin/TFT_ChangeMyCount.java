/*
 * Lists the phone numbers stored in the _mobile column of the count_number table so the user can
 * switch accounts. Tapping a number opens TFT_LoginTFT with it as login_name and closes this
 * screen. A footer row built in code has its own click listener, LoginRedirectListener.
 */
package cn.drabevo.tftpay.plugin;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.drabevo.tftpay.plugin.adapter.CardNumberAdapter;
import cn.drabevo.tftpay.plugin.db.DbManager;

import java.util.ArrayList;
import java.util.List;

public class TFT_ChangeMyCount extends BaseActivity implements
		AdapterView.OnItemClickListener {
	protected ListView accountListView;
	private CardNumberAdapter accountAdapter;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tft_change_mycount);
		accountListView = (ListView) findViewById(R.id.carList);
		accountListView.setDivider(getResources().getDrawable(R.drawable.line_1));
		accountListView.setOnItemClickListener(this);
		((LinearLayout) findViewById(R.id.padding_layout_linear))
				.setMinimumWidth(screenWidth);

		// The footer is built in code and added before setAdapter. It is clickable and has its own
		// listener, so its taps go to LoginRedirectListener.
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setClickable(true);
		TextView tv = new TextView(context);
		tv.setText(getString(R.string.use_other_count_enter));
		tv.setPadding(32, 15, 10, 15);
		tv.setTextColor(Color.parseColor("#759a25"));
		layout.addView(tv);
		layout.setOnClickListener(new LoginRedirectListener(this));
		accountListView.addFooterView(layout);


		List<String> adapterList = new ArrayList<String>();
		DbManager db = DbManager.getInstance();
		Cursor c = db.query("select _mobile from count_number", null);

		// A null cursor leaves the list empty. Otherwise each row's _mobile value is added in
		// cursor order, and the cursor is closed after the loop.
		if (c != null){
			c.moveToFirst();
			while (!c.isAfterLast()) {
				adapterList.add(c.getString(c.getColumnIndex("_mobile")));	
				c.moveToNext();
			}
			c.close();
		}
		accountAdapter = new CardNumberAdapter(context,adapterList);
		accountListView.setAdapter(accountAdapter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		// The adapter's item at the tapped position is the stored phone number.
		String phoneNum = (String) accountAdapter.getItem(position);
		Intent intent = new Intent(context, TFT_LoginTFT.class);
		intent.putExtra("login_name", phoneNum);
		startActivity(intent);
		// Finishing here keeps the back key on the login screen from returning to this list.
		finish();
	
	}
}
