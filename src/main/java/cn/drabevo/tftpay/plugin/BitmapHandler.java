package cn.drabevo.tftpay.plugin;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;

class BitmapHandler extends Handler {
    final SelfCheckActivity owner;

    BitmapHandler(final SelfCheckActivity owner) {
        this.owner = owner;
    }

    /**
     * Shows the logo with the bitmap in msg.obj and hides the progress bar.
     */
    public void handleMessage(final Message msg) {
        this.owner.logoView.setVisibility(View.VISIBLE);

        this.owner.logoView.setImageBitmap((Bitmap) msg.obj);
        this.owner.progressBar.setVisibility(View.GONE);
    }
}
