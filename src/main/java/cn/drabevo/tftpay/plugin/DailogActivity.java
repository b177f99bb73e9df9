/*
 * Exit confirmation dialog with a fixed title and question. On confirm it schedules a
 * ProcessKiller after 100 ms and broadcasts "com.drabevo.app.exit". It also passes
 * AppState.requestCode, AppState.payResult and the account's phone number to the ServiceClient
 * when one exists. Cancel only finishes. The back key is swallowed, so one of the two buttons must
 * be used.
 */
package cn.drabevo.tftpay.plugin;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.drabevo.tftpay.plugin.service.ServiceClient;
import cn.drabevo.tftpay.plugin.util.AccountManager;
import cn.drabevo.tftpay.plugin.util.AppState;
import cn.drabevo.tftpay.plugin.util.ProcessKiller;

/**
 * 对话框界面
 */
public class DailogActivity extends BaseActivity implements View.OnClickListener {

	private Button cancelButton;
	private Button sureButton;
	private TextView titleView;
	private LinearLayout contentLayout;
	private LinearLayout dialogLayout;

	private String layoutType = "";

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.suredialog:

			// The delayed post lets the broadcast and the callback below finish on this thread
			// before ProcessKiller runs.
			new Handler().postDelayed(new ProcessKiller(), 100);

			// 告诉关闭所有页面
			Intent intent = new Intent("com.drabevo.app.exit");
			sendBroadcast(intent);

			ServiceClient serviceClient = TFT_Application.getInstance()
					.getServiceClient();

			// With no service client the result is not reported, but the exit still goes ahead.
			if (serviceClient != null) {
				serviceClient.onPayResult(AppState.requestCode,
						AppState.payResult, AccountManager.account.phoneNumber, "");
			}

			break;

		case R.id.canceldialog:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		layoutType = getIntent().getStringExtra("layoutType");

		setContentView(R.layout.popdialog);

		contentLayout = (LinearLayout) findViewById(R.id.layout);

		dialogLayout = (LinearLayout) findViewById(R.id.dialogLayout);
		// The minimum width is 90% of screenWidth, truncated to an int: 720 px gives 648.
		dialogLayout.setMinimumWidth((int) (screenWidth * 0.9));

		titleView = (TextView) findViewById(R.id.titleName);
		titleView.setText("提示");

		TextView textView = new TextView(context);
		textView.setTextSize(18);
		textView.setText("你是否确定退出？");
		textView.setTextColor(Color.parseColor("#231f20"));
		// The question is added in code to the layout's content container.
		contentLayout.addView(textView);

		sureButton = (Button) findViewById(R.id.suredialog);
		cancelButton = (Button) findViewById(R.id.canceldialog);

		sureButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	/**
	 * 屏蔽返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 屏蔽back键功能

			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
