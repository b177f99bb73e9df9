/*
 * Click listener for the registration-success dialog; it finishes the registration activity,
 * reached through the handler that created it.
 */
package cn.drabevo.tftpay.plugin;

import android.view.View;

class RegisterDismissListener implements View.OnClickListener {
    final RegisterHandler handler;

    RegisterDismissListener(RegisterHandler registerHandler) {
        this.handler = registerHandler;
    }

    public void onClick(View v) {
        this.handler.activity.finish();
    }
}
