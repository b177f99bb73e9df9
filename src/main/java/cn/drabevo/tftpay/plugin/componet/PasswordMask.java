/*
 * Supplies one shared password transformation whose overrides all pass straight to
 * PasswordTransformationMethod, so text is masked exactly as the platform class masks it.
 */
package cn.drabevo.tftpay.plugin.componet;

import android.graphics.Rect;
import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;

/**
 * Mask the output of the password edittext
 */
public class PasswordMask extends PasswordTransformationMethod {
	/**
	 * getInstance creates this on its first call and returns the same object on every later call.
	 */
	private static PasswordMask instance = null;

	/**
	 * Private so that instances come only from getInstance.
	 */
	private PasswordMask() {
	}

	public static PasswordMask getInstance() {
		if (instance == null)
			instance = new PasswordMask();

		return instance;
	}

	@Override
	public CharSequence getTransformation(CharSequence source, View view) {
		return super.getTransformation(source, view);
	}

	@Override
	public void afterTextChanged(Editable s) {
		super.afterTextChanged(s);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		super.beforeTextChanged(s, start, count, after);
	}

	@Override
	public void onFocusChanged(View view, CharSequence sourceText,
			boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(view, sourceText, focused, direction,
				previouslyFocusedRect);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		super.onTextChanged(s, start, before, count);
	}

}
