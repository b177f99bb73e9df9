/*
 * Shows or hides the owner's clear button after each text change, then passes the edited text to
 * the owner's upperListener if one is set.
 */
package cn.drabevo.tftpay.plugin.componet;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * 判断 Edittext的框中是否有字符 显示 X
 */
class ClearVisibilityWatcher implements TextWatcher {
	final UI_EditText owner;

	ClearVisibilityWatcher(UI_EditText editText) {
		owner = editText;
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The button is hidden when the text is empty, or when the cursor sits at position 0 and
		// the owner is not marked selected.
		if (s == null || s.length() <= 0 || (owner.editText.getSelectionStart() <= 0 && owner.selected == false)) {
			owner.clearButton.setVisibility(View.GONE);
		} else {
			owner.clearButton.setVisibility(View.VISIBLE);
		}
		if (owner.upperListener != null) {
			owner.upperListener.onTextChanged(owner, s);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
