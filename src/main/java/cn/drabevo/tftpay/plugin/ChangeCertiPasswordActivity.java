/*
 * Changes the certificate password. onClick reads the old, new and confirmation entries and
 * validates them. It then shows a progress dialog and starts ChangeCertiPasswordThread with this
 * activity. After validation confirmPassword equals newPassword, and of the two only
 * confirmPassword is package-visible. AppState.certPasswordErrors goes back to 0 when the screen
 * is destroyed.
 */
package cn.drabevo.tftpay.plugin;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.drabevo.tftpay.plugin.pin.model.QueryRequest;
import cn.drabevo.tftpay.plugin.pin.model.SignRequest;
import cn.drabevo.tftpay.plugin.util.AppState;

/**
 * 证书修改密码界面
 */
public class ChangeCertiPasswordActivity extends BaseChildActvity implements View.OnClickListener {

	private Button sureButton;
	private EditText oldPasswordEdit;
	private EditText newPasswordEdit;
	private EditText confirmPasswordEdit;

	String oldPassword;
	private String newPassword;
	String confirmPassword;

	ProgressDialog progressDialog;

	SignRequest userKeyResult;
	QueryRequest reencryptResult;

	Handler handler = new ChangeCertiPasswordHandler(this);

	@Override
	public void onClick(View view) {
		oldPassword = oldPasswordEdit.getText().toString();
		newPassword = newPasswordEdit.getText().toString();
		confirmPassword = confirmPasswordEdit.getText().toString();

		// 判断新口令是否为空
		if (newPassword == null || "".equals(newPassword)) {
			Toast toast = Toast.makeText(context, "请输入证书密码", Toast.LENGTH_LONG);
			toast.show();
			return;
		}

		// 判断确认口令是否为空
		if (confirmPassword == null || "".equals(confirmPassword)) {
			Toast toast = Toast.makeText(context, "再次输入证书密码", Toast.LENGTH_LONG);
			toast.show();
			return;
		}

		// A mismatch is reported before any length rule: "abc" against "abd" gets the mismatch
		// toast, not the length one.
		if (!newPassword.equals(confirmPassword)) {
			Toast toast = Toast.makeText(context, "两次输入证书密码不一致，请重新输入", Toast.LENGTH_LONG);
			toast.show();
			return;
		}

		// The old password is checked only here; an empty old password fails because 0 is below 6,
		// so it gets the length toast.
		if (oldPassword.length() < 6 || oldPassword.length() > 12 || newPassword.length() < 6 || newPassword.length() > 12 || confirmPassword.length() < 6
				|| confirmPassword.length() > 12) {
			Toast toast = Toast.makeText(context, "证书密码必须为6到12位数字或字母，请重新输入", Toast.LENGTH_LONG);
			toast.show();
			return;
		}

		progressDialog = ProgressDialog.show(
				context, "", getResources().getString(R.string.please_waite),
				true, true);
		// The thread gets this activity, so it can see oldPassword, confirmPassword and
		// progressDialog.
		new ChangeCertiPasswordThread(this).start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chagepasswrd);

		sureButton = (Button) findViewById(R.id.sureButton);
		sureButton.setOnClickListener(this);

		newPasswordEdit = (EditText) findViewById(R.id.once);
		confirmPasswordEdit = (EditText) findViewById(R.id.twice);
		oldPasswordEdit = (EditText) findViewById(R.id.old);
	}

	// 关闭界面，初始化AppState的状态
	@Override
	protected void onDestroy() {
		AppState.certPasswordErrors = 0;

		super.onDestroy();
	}
}
