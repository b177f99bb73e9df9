package cn.drabevo.tftpay.plugin.componet;

import android.text.Editable;

public interface EditTextChangeListener {
	// EditText中文本改变事件
    void onTextChanged(UI_EditText editText, Editable s);	
}
