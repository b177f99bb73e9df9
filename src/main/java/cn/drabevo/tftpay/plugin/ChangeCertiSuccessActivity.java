/*
 * Shows a success screen whose layout depends on the "CertiType" extra. "findCertiPassword" gets
 * findcertisuccess, clears the lock state through CertUtil and sets AppState.rebuildPayView. Any
 * other value gets changecertisuccess. The back key is swallowed, so the layout's button is the
 * only way on: backButton finishes, and backButtonFind shows a dialog and starts
 * ChangeCertiSuccessDelayTask.
 */
package cn.drabevo.tftpay.plugin;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import cn.drabevo.tftpay.plugin.pin.CertUtil;
import cn.drabevo.tftpay.plugin.util.AppState;

/**
 * 修改证书密码成功或找回证书密码成功界面
 */
public class ChangeCertiSuccessActivity extends BaseChildActvity implements
		View.OnClickListener {

	private String certiType;
	private Button actionButton;

	ProgressDialog progressDialog;
	Handler handler = new ChangeCertiSuccessHandler(this);

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backButton:
			finish();
			break;

		case R.id.backButtonFind:
			// Not cancelable, so the dialog stays until other code dismisses it.
			progressDialog = ProgressDialog.show(context, "", "正在检查证书状态,请等待...",
					true, false);
			new Thread(new ChangeCertiSuccessDelayTask(this)).start();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		certiType = getIntent().getStringExtra("CertiType");

		// 找回密码成功与修改密码成功使用不同的布局
		if ("findCertiPassword".equals(certiType)) {
			setContentView(R.layout.findcertisuccess);
			CertUtil.clearLockState(context);
			AppState.rebuildPayView = true;

			actionButton = (Button) findViewById(R.id.backButtonFind);
		} else {
			setContentView(R.layout.changecertisuccess);
			actionButton = (Button) findViewById(R.id.backButton);
		}

		actionButton.setOnClickListener(this);
		
		// Cleared on every create, whichever layout was chosen.
		AppState.pageType = "";
	}

	/**
	 * 此界面不能被返回掉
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
