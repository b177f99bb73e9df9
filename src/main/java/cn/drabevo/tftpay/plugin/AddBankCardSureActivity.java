/*
 * Shows a certificate-password field and two buttons, both wired to one onClick that branches on
 * view id; the forgot-password button starts FindCertiPasswordActivity.
 */
package cn.drabevo.tftpay.plugin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

/**
 * 绑定银行卡确认界面
 */
public class AddBankCardSureActivity extends BaseChildActvity implements View.OnClickListener {

	private Button addNewCardButton; // 继续添加新卡按钮
	private Button forgetPasswordButton; // 忘记证书密码
	private EditText passwordEdit; // 证书密码输入框

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.addnewCard:
			String password = passwordEdit.getText().toString();
			break;

		case R.id.forgetCertiPassword:
			// This activity is not finished, so pressing back from the started screen returns
			// here.
			Intent intent = new Intent(this, FindCertiPasswordActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addcardsurelayout);
		addNewCardButton = (Button) findViewById(R.id.addnewCard);
		forgetPasswordButton = (Button) findViewById(R.id.forgetCertiPassword);
		passwordEdit = (EditText) findViewById(R.id.edit);

		// Both listeners are set after the views are found in the addcardsurelayout layout.
		addNewCardButton.setOnClickListener(this);
		forgetPasswordButton.setOnClickListener(this);
	}
}
