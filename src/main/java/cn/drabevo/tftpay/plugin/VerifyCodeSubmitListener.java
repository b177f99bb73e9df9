/*
 * Submit button of the verify dialog: it closes the dialog first, then, if the EditText holds
 * text, posts message 1000 with the code under Verifycode to the activity's handler, which may
 * start registration in step 1.
 */
package cn.drabevo.tftpay.plugin;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

/**
 * 关闭dialog并返回认证口令
 */
final class VerifyCodeSubmitListener implements View.OnClickListener {
    private RegisterTFTPayActivity activity;
    private final Dialog dialog;
    private final EditText editText;

    VerifyCodeSubmitListener(RegisterTFTPayActivity activity, Dialog dialog, EditText editText) {
        this.activity = activity;
        this.dialog = dialog;
        this.editText = editText;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        // 获取输入认证口令
        String psw = editText.getText().toString();
        // Empty input posts nothing, so the dialog simply closes with no toast or retry.
        if (psw != null && !"".equals(psw)) {
            Message message = new Message();
            Bundle bundle = new Bundle();
            message.what = 1000;
            bundle.putString("Verifycode", psw);
            message.setData(bundle);
            this.activity.handler.sendMessage(message);
        }
    }
}
