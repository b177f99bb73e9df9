/*
 * Dialog button handler that opens the activity's dataUri with an ACTION_VIEW intent and then
 * finishes that activity, reaching it through the LoadActivityHandler given at construction.
 */
package cn.drabevo.tftpay.plugin;

import android.content.DialogInterface;
import android.content.Intent;

final class OpenUriAndFinishListener implements DialogInterface.OnClickListener {
    private LoadActivityHandler owner;

    OpenUriAndFinishListener(LoadActivityHandler owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Intent payExit = new Intent(Intent.ACTION_VIEW, this.owner.activity.dataUri);
        this.owner.activity.startActivity(payExit);
        this.owner.activity.finish();
    }
}
