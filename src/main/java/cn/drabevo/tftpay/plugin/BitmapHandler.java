package cn.drabevo.tftpay.plugin;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

class BitmapHandler extends Handler {
    final SelfCheckActivity owner;

    BitmapHandler(final SelfCheckActivity owner) {
        this.owner = owner;
    }

    /**
     * Shows the logo with the bitmap in msg.obj and hides the progress bar. Visibility 0 is
     * VISIBLE and 8 is GONE.
     */
    public void handleMessage(final Message msg) {
        ((SelfCheckActivity)this.owner).logoView.setVisibility(0);

        ((SelfCheckActivity)this.owner).logoView.setImageBitmap((Bitmap) msg.obj);
        ((SelfCheckActivity)this.owner).progressBar.setVisibility(8);
    }
}
