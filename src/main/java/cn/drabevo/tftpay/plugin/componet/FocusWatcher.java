/*
 * Ties the clear button to focus: on gaining focus it shows only if the field holds text, and on
 * losing focus it is always hidden.
 */
package cn.drabevo.tftpay.plugin.componet;

import android.view.View;

/**
 * 焦点事件
 */
class FocusWatcher implements View.OnFocusChangeListener {
	final UI_EditText owner;

	FocusWatcher(UI_EditText editText) {
		owner = editText;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			if (owner.editText.getText().toString().length() > 0) {
				owner.clearButton.setVisibility(View.VISIBLE);
			} else {
				owner.clearButton.setVisibility(View.GONE);
			}
		} else {
			owner.clearButton.setVisibility(View.GONE);
		}
	}
}
