/*
 * Adapts a View.OnClickListener into a ClickableSpan, so clicking a span of text runs that
 * listener with the clicked view.
 */
package cn.drabevo.tftpay.plugin;

import android.text.style.ClickableSpan;
import android.view.View;

final class ClickableSpanListenerWrapper extends ClickableSpan {

    private EditCardMessageActivity activity;
    private View.OnClickListener listener;

    public ClickableSpanListenerWrapper(EditCardMessageActivity activity, View.OnClickListener listener) {
        super();
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public final void onClick(View view) {
        listener.onClick(view);
    }
}
