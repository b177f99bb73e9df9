package cn.drabevo.tftpay.plugin.pos.ui;

/**
 * This is the callback interface run by the progress
 * dialog once it is shown
 */

public interface LoadingCallback {
	/**
	 * This method is called on a background thread after
	 * the dialog has been shown
	 * @param dialog : the dialog that is shown
	 * @param payload : the payload to deliver and process.
	 */
	void onPrepare(LoadingDialog dialog,Object payload);
}
