package cn.drabevo.tftpay.plugin;

import android.view.View;
import android.widget.CompoundButton;

// Cards without a PIN: the PIN field is hidden and emptied, the sale goes without field 52
class HasPasswordCheckListener implements CompoundButton.OnCheckedChangeListener {
	final TFT_POSPayAcitivity owner;

	HasPasswordCheckListener(TFT_POSPayAcitivity owner) {
		this.owner = owner;
	}

	public void onCheckedChanged(CompoundButton button, boolean checked) {
		owner.passwordEdit.setVisibility(checked ? View.VISIBLE : View.GONE);
		if (!checked) {
			owner.passwordEdit.setText("");
		}
	}
}
