package cn.drabevo.tftpay.plugin;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import cn.drabevo.tftpay.plugin.api.result.BaseResult;

/**
 * 安全中心 (security-centre tab of MainTabActvity): change or recover the certificate password,
 * view or renew the certificate, check for a new version. SafetyCenterClickListener routes the
 * clicks, SafetyCenterHandler the replies.
 */
public class SafetyCenterActivity extends MainExitActivity {

	Handler handler = new SafetyCenterHandler(this);
	View.OnClickListener updateClickListener = new SafetyCenterClickListener(this);
	Dialog updateDialog;
	Uri updateUrl;
	BaseResult requestResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.safetycenter);
		int[] ids = { R.id.changePasswrodLinear, R.id.findPasswrodLinear, R.id.certi_lookButton, R.id.certi_updateButton,
				R.id.version_updateButton };
		for (int i = 0; i < ids.length; i++) {
			findViewById(ids[i]).setOnClickListener(updateClickListener);
		}
	}
}
