/*
 * Click handler for FindCertiPasswordChildActivity that starts KeyboardActivity for result with
 * request code 1, so the typed value comes back through that activity's onActivityResult.
 */
package cn.drabevo.tftpay.plugin;

import android.content.Intent;
import android.view.View;

final class FindCertiPasswordClickListener implements View.OnClickListener {
    private FindCertiPasswordChildActivity activity;

    FindCertiPasswordClickListener(FindCertiPasswordChildActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(activity.context, KeyboardActivity.class);
        activity.startActivityForResult(intent, 1);
    }
}
