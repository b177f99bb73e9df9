/*
 * Click listener that finishes the activity held by its FindPayPasswordHandler, so the click acts
 * as a back action.
 */
package cn.drabevo.tftpay.plugin;

import android.view.View;

class FindPayPasswordBackListener implements View.OnClickListener {

    final FindPayPasswordHandler handler;

    FindPayPasswordBackListener(FindPayPasswordHandler handler) {
        this.handler = handler;
    }

    public void onClick(View v) {
        handler.activity.finish();
    }

}
