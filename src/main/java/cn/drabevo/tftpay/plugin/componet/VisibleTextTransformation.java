package cn.drabevo.tftpay.plugin.componet;

import android.graphics.Rect;
import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;

public class VisibleTextTransformation extends PasswordTransformationMethod {

	private VisibleTextTransformation() {
	}

	private static VisibleTextTransformation instance = null;

	public static VisibleTextTransformation getInstance() {
		if (instance == null) {
			instance = new VisibleTextTransformation();
		}
		return instance;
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
	public CharSequence getTransformation(CharSequence source, View view) {
		return super.getTransformation(source, view);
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
