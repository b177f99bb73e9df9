/*
 * Click handler on the registration screen that starts KeyboardActivity for result with request
 * code 1, so the typed value returns through RegisterTFTPayActivity's onActivityResult.
 */
package cn.drabevo.tftpay.plugin;

import android.content.Intent;
import android.view.View;

final class RegisterKeyboardClickListener implements View.OnClickListener {
    private RegisterTFTPayActivity activity;

    RegisterKeyboardClickListener(RegisterTFTPayActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(this.activity.context, KeyboardActivity.class);
        activity.startActivityForResult(intent, 1);
    }
}
