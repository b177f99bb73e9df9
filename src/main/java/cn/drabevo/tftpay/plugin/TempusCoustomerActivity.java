/*
 * Customer service screen whose two buttons share one click handler: one opens the dialer
 * prefilled with a service number via ACTION_DIAL, the other opens a web page with ACTION_VIEW.
 */
package cn.drabevo.tftpay.plugin;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/***
 * 
 * 客服界面
 * 
 */
public class TempusCoustomerActivity extends MainExitActivity implements
		View.OnClickListener {

	private Button callCustomerButton, downloadButton;

	@Override
	public void onClick(View v) {
		Intent intent;
		// Dispatches on the tapped view's id; ACTION_DIAL only fills in the number, so no call
		// starts until the user confirms it in the dialer.
		switch (v.getId()) {

		case R.id.call_customer:// 拨打客服
			intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000"));
			startActivity(intent);
			break;

		case R.id.download:
			intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://www.paysite.example/page/business_services/index.jsp"));
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customer);
		callCustomerButton = (Button) findViewById(R.id.call_customer);
		downloadButton = (Button) findViewById(R.id.download);
		callCustomerButton.setOnClickListener(this);
		downloadButton.setOnClickListener(this);
	}
}
