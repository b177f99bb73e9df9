/*
 * Builds and shows a custom message dialog from the R.layout.dialog layout, with the message in an
 * added TextView above confirm and cancel buttons. The boolean form does the work and returns a
 * dialog that is already showing. The two-listener form calls it with the cancel button visible
 * and then replaces the cancel handler. A button closes the dialog only when the listener set on
 * it does so.
 */
package cn.drabevo.tftpay.plugin.util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.drabevo.tftpay.plugin.R;

public final class DialogUtils {

    public static Dialog createMessageDialog(
            Activity activity,
            String message,
            View.OnClickListener confirmListener,
            boolean showCancelButton)
    {
        Dialog dialog = new Dialog(activity);
        // Requested before setContentView, or the request throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflated with no parent, so the layout params are supplied in setContentView below
        // instead.
        View view = inflater.inflate(R.layout.dialog, null);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.layout);
        TextView textView = new TextView(activity);
        textView.setTextSize(18.0f);
        textView.setText(message);
        textView.setTextColor(Color.parseColor("#231f20"));
        layout.addView(textView);
        Button confirmButton = (Button) view.findViewById(R.id.suredialog);
        Button cancelButton = (Button) view.findViewById(R.id.canceldialog);
        // With no confirm listener the confirm button just dismisses; a supplied listener replaces
        // that and must dismiss the dialog itself if that is wanted.
        if (confirmListener == null) {
            confirmButton.setOnClickListener(new ConfirmDismissListener(dialog));
        } else {
            confirmButton.setOnClickListener(confirmListener);
        }
        cancelButton.setOnClickListener(new CancelDismissListener(dialog));
        if (!showCancelButton) {
            // GONE, so the hidden cancel button also takes no space.
            cancelButton.setVisibility(View.GONE);
        }
        // Width is 90 percent of the display width, for example 720 px gives 648 px; height wraps
        // the content.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                (int) (activity.getWindowManager().getDefaultDisplay().getWidth() * 0.9D),
                LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.setContentView(view, layoutParams);
        dialog.show();
        return dialog;
    }

    /**
     * The two-button form (force update): the confirm button (R.id.suredialog) calls
     * confirmListener, the cancel button (R.id.canceldialog) calls cancelListener.
     */
    public static Dialog createMessageDialog(Activity activity, String message,
            View.OnClickListener confirmListener, View.OnClickListener cancelListener)
    {
        Dialog dialog = createMessageDialog(activity, message, confirmListener, true);
        // Overrides the CancelDismissListener set inside the call, so cancel no longer dismisses
        // unless cancelListener does so; the swap happens after the dialog is already showing.
        dialog.findViewById(R.id.canceldialog).setOnClickListener(cancelListener);
        return dialog;
    }
}
