/*
 * Callback that receives a UI_EditText and its Editable after a text update.
 */
package cn.drabevo.tftpay.plugin.componet;

import android.text.Editable;

public interface TextUpdateCallback {
	public void onTextUpdated(UI_EditText editText, Editable edt);
}
