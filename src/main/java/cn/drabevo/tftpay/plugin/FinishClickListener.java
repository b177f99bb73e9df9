/*
 * Closes the registration activity held by the owning RegisterHandler when the success prompt's
 * button is clicked.
 */
package cn.drabevo.tftpay.plugin;

import android.view.View;

/**
 * 注册成功提示框的点击监听器，关闭注册页面
 *
 */
class FinishClickListener implements View.OnClickListener {
    final RegisterHandler owner;

    FinishClickListener(RegisterHandler handler) {
        this.owner = handler;
    }

    public void onClick(View view) {
        this.owner.activity.finish();
    }
}
