package cn.drabevo.tftpay.plugin;

import android.content.Intent;
import android.view.KeyEvent;

import cn.drabevo.tftpay.plugin.util.AppState;

public class MainExitActivity extends BaseActivity {
	/**
	 * Every key is consumed. Back opens DailogActivity after setting payResult to -2, and
	 * other keys do nothing.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, DailogActivity.class);
			AppState.payResult = -2;
			startActivity(intent);
			return true;
		}
		return true;
	}
}
