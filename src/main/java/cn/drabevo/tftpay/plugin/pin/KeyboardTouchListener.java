/*
 * Touch listener for the secure keyboard's password field that sets the input type to none, so
 * tapping the field does not raise the system keyboard.
 */
package cn.drabevo.tftpay.plugin.pin;

import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;

final class KeyboardTouchListener implements View.OnTouchListener {
    KeyboardTouchListener(SecureKeyboard keyboard) {
        this.keyboard = keyboard;
    }

    private SecureKeyboard keyboard;

    // 阻止系统软键盘弹出
    @Override
    public final boolean onTouch(View view, MotionEvent motionevent) {
        keyboard.edt_pwd.setInputType(InputType.TYPE_NULL);
        // Returning false leaves the touch to the EditText's own handling after the input type is
        // changed.
        return false;
    }
}
