package cn.drabevo.tftpay.plugin;

import android.view.View;

/**
 * the listen of change pay password success
 */
class PayPasswordFinishListener implements View.OnClickListener {

    /** current handler */
    final PayPasswordHandler owner;

    /**
     * construct with current handler
     * 
     * @param currentHandler
     */
    PayPasswordFinishListener(PayPasswordHandler currentHandler) {
	this.owner = currentHandler;
    }

    @Override
	public void onClick(View v) {
		// Closes the pay-password activity owned by the handler once the success dialog is
		// confirmed.
		owner.activity.finish();
	}

}
