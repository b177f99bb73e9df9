/*
 * Non-cancelable progress dialog built from the tft_progressing layout. It stretches to the screen
 * width kept in ScreenConfig, runs a flipping animation, and shows the merchant's app icon when
 * one can be loaded. The two create factories build the dialog and set its tip text, either from a
 * string resource or from any text; callers must still call show().
 */
package cn.drabevo.tftpay.plugin;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.drabevo.tftpay.plugin.config.ScreenConfig;
import cn.drabevo.tftpay.plugin.util.DateDisplayFormatter;

public class LoadingDialog extends Dialog {
    private LinearLayout loadingLayout;

    public LoadingDialog(Context context) {
        super(context, R.style.progressStyle);
        setContentView(R.layout.tft_progressing);
        loadingLayout = (LinearLayout) findViewById(R.id.loading_layout_linear);
        // This relies on a BaseActivity having run onCreate beforehand to record the width.
        loadingLayout.setMinimumWidth(ScreenConfig.screenWidth);
        ViewFlipper flipper = (ViewFlipper) findViewById(R.id.flipper);
        flipper.startFlipping();
        flipper.setInAnimation(AnimationUtils.loadAnimation(getContext(),
                R.anim.push_up_in));
        flipper.setOutAnimation(AnimationUtils.loadAnimation(getContext(),
                R.anim.push_up_out));

        ImageView logoView = (ImageView) findViewById(R.id.otherLogo);
        // The icon is looked up by the merchant package held in TFT_Application; a null result
        // hides the image view rather than leaving it blank.
        Drawable logo = DateDisplayFormatter.loadIcon(getContext(),
                TFT_Application.getInstance().getMerchantPackage());
        if (logo != null)
            logoView.setImageDrawable(logo);
        else
            logoView.setVisibility(View.GONE);

        // The back key cannot close the dialog, so the code that shows it must also dismiss it, as
        // the handlers in this package do.
        setCancelable(false);
    }

    /**
     * resId must be a string resource id, because TextView.setText(int) resolves it as one.
     */
    public static LoadingDialog create(Context context, int resId) {
        LoadingDialog loadingDialog = new LoadingDialog(context);
        TextView textView = ((TextView) loadingDialog.findViewById(R.id.tipstext));
        textView.setText(resId);
        return loadingDialog;
    }

    public static LoadingDialog create(Context context, CharSequence text) {
        LoadingDialog loadingDialog = new LoadingDialog(context);
        ((TextView) loadingDialog.findViewById(R.id.tipstext)).setText(text);
        return loadingDialog;
    }
}
