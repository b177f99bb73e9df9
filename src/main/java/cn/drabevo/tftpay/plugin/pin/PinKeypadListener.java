/*
 * On-screen PIN keypad click handling. The real digits live in the keyboard's hiddenView, and
 * edt_pwd shows only one asterisk per digit. Button ids 0–9 append the button label up to six
 * characters, 10 deletes one, 11 clears, 100 clears and finishes the activity, and 200 finishes
 * only when input exists. After every click the mask is rebuilt from hiddenView.
 */
package cn.drabevo.tftpay.plugin.pin;

import android.view.View;
import android.widget.Button;
import android.widget.Toast;

final class PinKeypadListener implements View.OnClickListener {
  private SecureKeyboard keyboard;

  PinKeypadListener(SecureKeyboard keyboard) {
    this.keyboard = keyboard;
  }

  @Override
  public final void onClick(View view) {
    Button button = (Button)view;
    String currentText = this.keyboard.hiddenView.getText().toString();
    // The switch uses view ids, so keypad buttons must carry exactly these ids. Any other id only
    // refreshes the mask.
    switch (button.getId()) {
      // digit keys: append, at most 6 characters
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
      case 9: {
        String digit = (String)button.getText();
        String appended = currentText + digit;
        // With "12345", a sixth digit gives "123456" and is accepted; a seventh is dropped.
        if (appended != null && !"".equals(appended) && appended.length() <= 6)
          this.keyboard.hiddenView.setText(appended);
        break;
      }
      // backspace
      case 10: {
        String text = this.keyboard.hiddenView.getText().toString();
        // Empty text is left alone, avoiding substring(0, -1).
        String trimmed = !"".equals(text) ? text.substring(0, text.length() - 1) : text;
        this.keyboard.hiddenView.setText(trimmed);
        break;
      }
      // clear
      case 11:
        this.keyboard.hiddenView.setText("");
        break;
      // cancel
      case 100:
        this.keyboard.hiddenView.setText("");
        this.keyboard.activity.finish();
        break;
      // confirm
      case 200:
        if (!"".equals(this.keyboard.edt_pwd.getText().toString())) {
          this.keyboard.activity.finish();
          break;
        }
        Toast.makeText(this.keyboard.activity, "请输入密码!", Toast.LENGTH_LONG).show();
        break;
      default:
        break;
    }
    // show one asterisk per entered character
    String pinText = this.keyboard.hiddenView.getText().toString();
    if ("".equals(pinText)) {
      this.keyboard.edt_pwd.setText("");
    } else {
      this.keyboard.edt_pwd.setText("");
      // The mask is rebuilt one character at a time, so "123" becomes "***".
      for (int i = 0; i < pinText.length(); i++) {
        this.keyboard.edt_pwd.setText(this.keyboard.edt_pwd.getText() + "*");
      }
    }
  }
}
