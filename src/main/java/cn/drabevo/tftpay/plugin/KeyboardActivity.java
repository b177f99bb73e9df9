/*
 * Shows a SecureKeyboard and, on finish, returns the text of the view with id 111 as the "content"
 * extra with result code 1; empty text is returned as "".
 */
package cn.drabevo.tftpay.plugin;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import cn.drabevo.tftpay.plugin.pin.SecureKeyboard;

public class KeyboardActivity extends BaseActivity {

	public void finish() {
		TextView hiddenView = (TextView) this.findViewById(111);
		String content = hiddenView.getText().toString();
		Intent intent = new Intent();
		if (!"".equals(content)) {
			intent.putExtra("content", content);
		} else {
			intent.putExtra("content", "");
		}
		this.setResult(1, intent);
		super.finish();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new SecureKeyboard().show(this);
	}
}
