/*
 * Takes a new certificate password twice and validates it. On success it shows a progress dialog
 * and runs CreateAccountRunnable on a new thread with this activity. The "CertiType" and
 * "signCertPem" extras are read in onCreate into package-visible fields, next to secondPassword
 * and progressDialog, so the runnable can reach them through the activity. Each failed check shows
 * a toast and returns before any thread starts.
 */
package cn.drabevo.tftpay.plugin;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.drabevo.tftpay.plugin.util.Logger;

/**
 * 输入证书密码界面
 */
public class CertificateInputActivity extends BaseChildActvity implements View.OnClickListener {

	private Button sureOpenButton;
	private EditText onceEdit;
	private EditText twiceEdit;
	private String firstPassword;
	String secondPassword;
	
	ProgressDialog progressDialog;
	
	String signCertPem;
	String certiType;

	Handler handler = new CertificateInputHandler(this);

	static final Logger cryptoHelper = new Logger();

	@Override
	public void onClick(View view) {
		// Both entries are re-read on every tap.
		firstPassword = onceEdit.getText().toString();
		secondPassword = twiceEdit.getText().toString();
		
		// 判断第一次口令是否为空
		if (firstPassword == null || "".equals(firstPassword)) {
			Toast toast = Toast.makeText(context, "请输入证书密码", Toast.LENGTH_LONG);
			toast.show();
			return;
		}
		
		// 第二次口令是否符合长度要求
		if (secondPassword == null || "".equals(secondPassword)) {
			Toast toast = Toast.makeText(context, "再次输入证书密码", Toast.LENGTH_LONG);
			toast.show();
			return;
		}
		// Only the second entry's length is checked; the equality test below then holds the first
		// to 6–12 as well. For example, first "abc" and second "abcdef" pass here but fail the
		// match.
		if (secondPassword.length() < 6 || secondPassword.length() > 12) {
			Toast toast = Toast.makeText(context, "证书密码为6到12为数字或字母组成", Toast.LENGTH_LONG);
			toast.show();
			return;
		}
		
		// The comparison is case-sensitive.
		if (!firstPassword.equals(secondPassword)) {
			Toast toast = Toast.makeText(context, "两次输入证书密码不一致，请重新输入", Toast.LENGTH_LONG);
			toast.show();
			return;
		}

			progressDialog = ProgressDialog.show(
					context, "", getResources().getString(R.string.please_waite),
					true, true);
			
			// The dialog is cancelable, so the user can dismiss it while the runnable is still
			// working.
			new Thread(new CreateAccountRunnable(this)).start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.certificateinput);

		certiType = getIntent().getStringExtra("CertiType");

		sureOpenButton = (Button) findViewById(R.id.sureOpen);
		onceEdit = (EditText) findViewById(R.id.once);
		twiceEdit = (EditText) findViewById(R.id.twice);

		sureOpenButton = (Button) findViewById(R.id.sureOpen);
		onceEdit = (EditText) findViewById(R.id.once);
		twiceEdit = (EditText) findViewById(R.id.twice);

		sureOpenButton.setOnClickListener(this);
		
			// Null when the caller does not supply this extra.
			signCertPem = getIntent().getStringExtra("signCertPem");
	}
}
