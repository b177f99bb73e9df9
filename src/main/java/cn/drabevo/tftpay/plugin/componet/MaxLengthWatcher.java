package cn.drabevo.tftpay.plugin.componet;

import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;

/**
 * 判断插入的字符长度
 */
class MaxLengthWatcher implements TextWatcher {

	final UI_EditText owner;
	
	private final int maxLength;
	/**
	 * Guards re-entry: setText inside onTextChanged fires onTextChanged again. The flag stays
	 * false until ResetHandler runs.
	 */
	boolean ready;
	Handler resetHandler;
	int cursorPosition;

	MaxLengthWatcher(UI_EditText editText,int maxLength) {
		owner = editText;
		this.maxLength = maxLength;
		ready = true;
		resetHandler = new ResetHandler(this);
	}

	@Override
	public void afterTextChanged(Editable s) {

		// After truncation, start is 0, so the cursor moves to the end. With max 4, pasting
		// "123456" into an empty box leaves "1234" with the cursor after it. Typing at the start
		// within the limit keeps the cursor where it is.
		if (cursorPosition ==0 && !ready) {
			Selection.setSelection(s, s.length());
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		this.cursorPosition = start;
		if ((s.length() > maxLength) && ready) {
			ready = false;
			String tokens = s.toString();
			tokens = tokens.substring(0, maxLength);
			owner.editText.setText(tokens);
			// A zero delay still defers the reset to a later looper pass, after the nested setText
			// callbacks.
			resetHandler.sendMessageDelayed(resetHandler.obtainMessage(1), 0);

		}
	}

}
