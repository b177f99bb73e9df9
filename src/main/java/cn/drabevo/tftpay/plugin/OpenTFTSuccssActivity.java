/*
 * Shows the screen reached after payment is opened. onCreate clears AppState.pageType, which
 * unlocks MainTabActvity's card and security tabs, and calls CertUtil.clearLockState. The back key
 * is swallowed, so the change-password and back buttons are the only ways forward; the first
 * starts OpenTFTSuccessDelayTask on a new thread behind a progress dialog.
 */
package cn.drabevo.tftpay.plugin;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import cn.drabevo.tftpay.plugin.util.AppState;
import cn.drabevo.tftpay.plugin.pin.CertUtil;

public class OpenTFTSuccssActivity extends BaseChildActvity implements
		View.OnClickListener
{
	ProgressDialog progressDialog;
	Handler handler = new OpenTFTSuccessHandler(this);

	/* 辅助定义 */
	private Button backButton;
	private Button changePasswordButton;

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Returning true consumes the back key, so the system back action never runs on this
		// screen.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.changePassword:
		{
			// OpenTFTpayActivity reads this flag in onResume and rebuilds its pay view from the
			// refreshed account.
			AppState.rebuildPayView = true;
			// Indeterminate and not cancelable, so the user cannot dismiss it while the delay task
			// runs.
			progressDialog = ProgressDialog.show(context, "",
					"正在检查证书状态,请等待...", true, false);
			Runnable r = new OpenTFTSuccessDelayTask(this);
			new Thread(r).start();
			break;
		}
		case R.id.backButton:
		{
			Intent intent = new Intent(this, DailogActivity.class);
			// Both values are written to AppState before DailogActivity starts.
			AppState.requestCode = 101;
			AppState.payResult = 0;
			this.startActivity(intent);
			break;
		}
		}

	}

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.opentftsucess);
		backButton = (Button) this.findViewById(R.id.backButton);
		changePasswordButton = (Button) this.findViewById(R.id.changePassword);
		backButton.setOnClickListener(this);
		changePasswordButton.setOnClickListener(this);
		// Clearing pageType lets MainTabActvity open the card and security tabs.
		AppState.pageType = "";
		CertUtil.clearLockState(context);
	}

}
