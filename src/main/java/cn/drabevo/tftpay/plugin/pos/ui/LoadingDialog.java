/*
 * Shows a progress dialog built from the tft_progressing layout, with the caller's message, a
 * ViewFlipper cycling its children with push-up animations, and the merchant package's icon when
 * one loads. The constructor only stores the message, context and callback and registers the
 * dialog as its own dismiss listener. The views are wired in onCreate, which the framework runs on
 * the first show(), and show() then hands the dialog to a DialogTask.
 */
package cn.drabevo.tftpay.plugin.pos.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.drabevo.tftpay.plugin.R;
import cn.drabevo.tftpay.plugin.TFT_Application;
import cn.drabevo.tftpay.plugin.util.DateDisplayFormatter;
import cn.drabevo.tftpay.plugin.config.ScreenConfig;

/**
 * Full-width, non-cancelable progress dialog. Every show() starts a new DialogTask.
 */
public class LoadingDialog extends ProgressDialog implements DialogInterface.OnDismissListener{

	private LinearLayout contentLayout;
	private DialogTask loadTask;
	private String message;
	private Context context;
	/**
	 * Package-private, so other classes in this package can read the callback and tag; nothing in
	 * this class uses them.
	 */
	LoadingCallback callback;
	Object tag;
	public LoadingDialog(String message, Context context,LoadingCallback callback) {
		super(context, R.style.progressStyle);
		this.callback = callback;
		this.message = message;
		this.context = context;
		setOnDismissListener(this);
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tft_progressing);
        this.contentLayout = ((LinearLayout)findViewById(R.id.loading_layout_linear));
        // The full width comes from this minimum, taken from ScreenConfig.screenWidth.
        contentLayout.setMinimumWidth(ScreenConfig.screenWidth); 
        ViewFlipper flipper = (ViewFlipper) findViewById(R.id.flipper);
        TextView tipstextTextView = (TextView) findViewById(R.id.tipstext);
        tipstextTextView.setText(message);
        flipper.startFlipping();
        flipper.setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.push_up_in));
        flipper.setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.push_up_out));
		ImageView otherLogoImageView = (ImageView) findViewById(R.id.otherLogo);
		Drawable drawable = DateDisplayFormatter.loadIcon(getContext(), TFT_Application.getInstance().getMerchantPackage());
		if (drawable != null) {
			otherLogoImageView.setImageDrawable(drawable);
		} else {
			otherLogoImageView.setVisibility(View.GONE);
		}
        setCancelable(false);
    }
    
	@Override
	public void onDismiss(DialogInterface dialog) {
	}
	
    @Override
    public void show() {
    	// super.show() runs first so onCreate has built the views before the task starts; the task
    	// gets a single false flag.
    	super.show();
    	loadTask = new DialogTask(this);
    	loadTask.execute(new Boolean[]{false});
    }
	
}
