/*
 * Clears the owning UI_EditText's field when its clear button is clicked, which also runs that
 * field's text watchers.
 */
package cn.drabevo.tftpay.plugin.componet;

import android.view.View;

/**
 * 输入清理
 */
class ClearClickListener implements View.OnClickListener {
	final UI_EditText owner;
	
	ClearClickListener(UI_EditText editText)
	{
		owner = editText;
	}

	@Override
	public void onClick(View v)
    {
        owner.editText.setText("");
    }
}
