/*
 * Routes clicks on the safety-center screen by view id: it opens the update link, starts the
 * password and certificate screens, signals the activity's handler, or starts an update check. It
 * reads and writes fields of the SafetyCenterActivity it was built with, so that activity must
 * have updateUrl, handler and context set before these buttons are clicked. Ids not listed fall
 * through the switch and do nothing.
 */
package cn.drabevo.tftpay.plugin;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;

import cn.drabevo.tftpay.plugin.util.AccountManager;

final class SafetyCenterClickListener implements View.OnClickListener {

    final SafetyCenterActivity activity;

    SafetyCenterClickListener(SafetyCenterActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.suredialog: {
                // Dismisses the update dialog only if one was created, then opens updateUrl in
                // whichever app handles ACTION_VIEW.
                if (activity.updateDialog != null) {
                    activity.updateDialog.dismiss();
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, activity.updateUrl);
                activity.startActivity(intent);
                return;
            }
            case R.id.changePasswrodLinear: {
                Intent intent = new Intent(activity.context, ChangeCertiPasswordActivity.class);
                activity.startActivity(intent);
                return;
            }
            case R.id.findPasswrodLinear: {
                // A resultCode of -1 sends message 1 to the activity's handler, and any other
                // value sends message 0; what each message does is up to that handler.
                if (AccountManager.account.resultCode == -1) {
                    activity.handler.sendEmptyMessage(1);
                } else {
                    activity.handler.sendEmptyMessage(0);
                }
                return;
            }
            case R.id.certi_lookButton: {
                Intent intent = new Intent(activity.context, CertiCheckPasswordActivity.class);
                // Both certificate buttons open the same password-check screen; only the
                // buttonType extra, the button's label string, differs between them.
                intent.putExtra("buttonType", activity.getString(R.string.certi_look));
                activity.startActivity(intent);
                return;
            }
            case R.id.certi_updateButton: {
                Intent intent = new Intent(activity.context, CertiCheckPasswordActivity.class);
                intent.putExtra("buttonType", activity.getString(R.string.certi_update));
                activity.startActivity(intent);
                return;
            }
            case R.id.version_updateButton: {
                // The progress dialog has an empty title, is indeterminate and cancelable, and is
                // stored on the activity; CertiQueryThread receives this listener and can reach
                // that dialog through its activity field.
                activity.progressDialog = ProgressDialog.show(
                        activity.context,
                        "",
                        activity.getApplication().getResources().getString(R.string.menu_checkupdate),
                        true, true);
                // 查询是否有版本更新
                Thread thread = new CertiQueryThread(this);
                thread.start();
                return;
            }
        }
    }
}
