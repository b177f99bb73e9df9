/*
 * Asks for the certificate password before an action, choosing the layout and button by comparing
 * the "buttonType" extra with three string resources: update, look or bind bank card. Any other
 * value, including a missing extra, gets the deletebankcard layout. A button tap shows a progress
 * dialog and starts a CertiButtonClickThread with this activity and the tapped button.
 * checkPassword reports an empty password to the handler as message 4 and an out-of-range one as
 * message 5. AppState.certPasswordErrors goes back to 0 when the activity is destroyed.
 */
package cn.drabevo.tftpay.plugin;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.drabevo.tftpay.plugin.api.result.CardEditResult;
import cn.drabevo.tftpay.plugin.api.result.CertiResult;
import cn.drabevo.tftpay.plugin.pin.model.SignRequest;
import cn.drabevo.tftpay.plugin.util.AppState;

/**
 * 证书密码校验界面
 */
public class CertiCheckPasswordActivity extends BaseChildActvity implements View.OnClickListener {

	private Button updateButton; // 修改密码按钮
	private Button actionButton;
	EditText certiPasswordEdit; // 证书密码

	String certiPassword = "";

	ProgressDialog progressDialog;

	SignRequest userKeyResult;
	CardEditResult cardEditResult;
	CertiResult renewResult;

	Handler handler = new CertiCheckPasswordHandler(this);

	// 校验证书密码：为空发送消息4，长度不在6到12位之间发送消息5
	static boolean checkPassword(CertiCheckPasswordActivity activity, String password) {
		// An empty or null password sends message 4 and returns, so it never reaches the length
		// test.
		if (password == null || "".equals(password)) {
			activity.handler.sendEmptyMessage(4);
			return false;
		}
		// Bounds are inclusive: 6 and 12 characters pass, while 5 or 13 send message 5.
		if (password.length() < 6 || password.length() > 12) {
			activity.handler.sendEmptyMessage(5);
			return false;
		}
		return true;
	}

	@Override
	public void onClick(View view) {
		// The cast holds because each layout registers only its one button with this listener.
		Button button = (Button) view;
		// The dialog is not dismissed here; it is kept in a field for later.
		progressDialog = ProgressDialog.show(
				context, "", getResources().getString(R.string.please_waite),
				true, true);
		new CertiButtonClickThread(this, button).start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A null extra matches none of the three resources and so gets the delete layout.
		String buttonType = getIntent().getStringExtra("buttonType");

		if (getString(R.string.certi_update).equals(buttonType)) {
			setContentView(R.layout.certi_input_check_update);
			updateButton = (Button) findViewById(R.id.certi_update);
			updateButton.setOnClickListener(this);

		} else if (getString(R.string.certi_look).equals(buttonType)) {
			setContentView(R.layout.certi_input_check_look);
			actionButton = (Button) findViewById(R.id.certi_look);
			actionButton.setOnClickListener(this);

		} else if (getString(R.string.bindbankcard).equals(buttonType)) {
			setContentView(R.layout.bindbankcard);
			actionButton = (Button) findViewById(R.id.bindbankcard);
			actionButton.setOnClickListener(this);
			
		}else {
			setContentView(R.layout.deletebankcard);
			actionButton = (Button) findViewById(R.id.deletebankcard);
			actionButton.setOnClickListener(this);
		}

		// Looked up after whichever setContentView ran, so each of the four layouts must contain
		// inputCertiPassword.
		certiPasswordEdit = (EditText) findViewById(R.id.inputCertiPassword);

	}

	/**
	 * 退出时重置AppState的状态
	 */
	@Override
	protected void onDestroy() {
		AppState.certPasswordErrors = 0;

		super.onDestroy();
	}
}
