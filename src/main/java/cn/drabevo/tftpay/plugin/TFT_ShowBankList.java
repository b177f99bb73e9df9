/*
 * Shows the bank-list screen: it inflates tft_bank_list, widens the padding layout to
 * BaseActivity's screenWidth, and attaches a BankListCloseListener built with this activity to the
 * close button.
 */
package cn.drabevo.tftpay.plugin;

import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * the bank list introuduction user interface
 * 
 */
public class TFT_ShowBankList extends BaseActivity {

    private Button closeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.tft_bank_list);
	//init layout parameters
	LinearLayout mLayout = (LinearLayout) findViewById(R.id.padding_layout_linear);
	mLayout.setMinimumWidth(screenWidth);

	closeButton = (Button) findViewById(R.id.close);
	closeButton.setOnClickListener(new BankListCloseListener(this));
    }

}
