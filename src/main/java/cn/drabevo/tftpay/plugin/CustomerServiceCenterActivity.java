/*
 * Builds a two-tab screen, help and customer service, that hosts TempusHelperActivity and
 * TempusCoustomerActivity inside a TabHost through the local activity manager. Each tab indicator
 * is inflated from R.layout.tab, and a CustomerServiceTabListener receives tab changes.
 */
package cn.drabevo.tftpay.plugin;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

/**
 * 客户服务中心
 */
public class CustomerServiceCenterActivity extends MainExitActivity {
	
	TabHost tabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customersrvice);

		tabHost = (TabHost) findViewById(R.id.tabhost);
		// setup must get the LocalActivityManager before any tab whose content is an Intent is
		// added.
		tabHost.setup(getLocalActivityManager());
		
		LayoutInflater inflater = LayoutInflater.from(this);

		View help = inflater.inflate(R.layout.tab, null);
		TextView helpTextView = (TextView) help.findViewById(R.id.tabName);
		helpTextView.setText(getText(R.string.help));
		helpTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_title2_1));
		// Only the help label gets this colour here; the first tab added is the one selected at
		// start.
		helpTextView.setTextColor(Color.parseColor("#912696"));

		View customer = inflater.inflate(R.layout.tab, null);
		TextView customerTextView = (TextView) customer.findViewById(R.id.tabName);
		customerTextView.setText(getText(R.string.khserver));
		customerTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_title2_2));

		tabHost.addTab(tabHost.newTabSpec("help").setIndicator(help).setContent(new Intent(this, TempusHelperActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("server").setIndicator(customer).setContent(new Intent(this, TempusCoustomerActivity.class)));
		
		tabHost.setOnTabChangedListener(new CustomerServiceTabListener(this));
	}
}
