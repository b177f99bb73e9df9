package cn.drabevo.tftpay.plugin;

import android.os.Bundle;
import android.view.View;

/**
 * 证书更新成功: shown by CertiCheckPasswordHandler after the renewed certificate (561115) and its
 * new key are stored.
 */
public class CertiUpdateSuccessActivity extends BaseChildActvity implements View.OnClickListener {

	public void onClick(View v) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.certiupdatesuccess);
		findViewById(R.id.backButton).setOnClickListener(this);
	}
}
