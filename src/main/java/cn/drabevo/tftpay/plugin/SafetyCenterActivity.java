package cn.drabevo.tftpay.plugin;

import android.os.Bundle;

/**
 * 安全中心 (security-centre tab of MainTabActvity). For now only the screen the tab opens; its
 * certificate jobs (SafetyCenterClickListener, SafetyCenterHandler) come with the certificate issue.
 */
public class SafetyCenterActivity extends MainExitActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.safetycenter);
	}
}
