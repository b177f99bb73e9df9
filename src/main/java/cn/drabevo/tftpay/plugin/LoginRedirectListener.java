/*
 * On click, leaves the change-account screen for the login screen. It starts TFT_LoginTFT with an
 * empty login_name extra, then finishes the current activity.
 */
package cn.drabevo.tftpay.plugin;

import android.content.Intent;
import android.view.View;

class LoginRedirectListener implements View.OnClickListener {
    final TFT_ChangeMyCount activity;

    LoginRedirectListener(TFT_ChangeMyCount changeAccountActivity) {
        this.activity = changeAccountActivity;
    }

    public void onClick(View v) {
        Intent intent = new Intent(this.activity.context, TFT_LoginTFT.class);
        intent.putExtra("login_name", "");
        this.activity.startActivity(intent);
        this.activity.finish();
    }
}
