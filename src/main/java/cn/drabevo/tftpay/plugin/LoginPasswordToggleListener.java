package cn.drabevo.tftpay.plugin;

import android.widget.CompoundButton;

/**
 * the listen of password input show or not
 */

class LoginPasswordToggleListener implements CompoundButton.OnCheckedChangeListener {

	/** current activity */
	final TFT_Modify_LoginPassword activity;
	
	/**
	 * construct with activity parameter
	 * @param activity
	 */
	LoginPasswordToggleListener(TFT_Modify_LoginPassword activity) {
		this.activity = activity;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Both inputs get the same checked state, so the old and new password fields always toggle
		// together.
		activity.oldPasswordInput.setPassword(isChecked);
		activity.newPasswordInput.setPassword(isChecked);
	}

}
