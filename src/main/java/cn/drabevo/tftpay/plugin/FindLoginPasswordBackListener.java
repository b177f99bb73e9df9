/*
 * Click listener that finishes the activity held by its FindLoginPasswordHandler, so the click
 * acts as a back action.
 */
package cn.drabevo.tftpay.plugin;

import android.view.View;

class FindLoginPasswordBackListener implements View.OnClickListener {

    final FindLoginPasswordHandler handler;

    FindLoginPasswordBackListener(FindLoginPasswordHandler handler) {
        this.handler = handler;
    }

    public void onClick(View v) {
        handler.activity.finish();
    }

}
