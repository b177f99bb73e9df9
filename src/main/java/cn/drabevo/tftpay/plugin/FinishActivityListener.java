/*
 * Dialog button listener that finishes the activity held by the given LoadActivityHandler,
 * whichever button was pressed.
 */
package cn.drabevo.tftpay.plugin;

import android.content.DialogInterface;

final class FinishActivityListener implements DialogInterface.OnClickListener {

    private LoadActivityHandler activity;

    FinishActivityListener(LoadActivityHandler activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.activity.finish();
    }
}
