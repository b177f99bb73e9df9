/*
 * Form for entering a card of one of two kinds, chosen by comparing the "cardType" extra with the
 * normalCard and specailCard strings: the matching layout is shown and the other is hidden. The
 * normal kind picks from DataConstants.smallBankNames and the special kind from bankNames, each
 * with its own inputs. The sure button returns RESULT_OK and finishes, and spinner selections only
 * restyle the chosen row.
 */
package cn.drabevo.tftpay.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.drabevo.tftpay.plugin.util.DataConstants;

public class EditCardMessageChildActivity extends BaseChildActvity implements OnClickListener,
		OnItemSelectedListener {
	private Button sureButton;
	private LinearLayout normalCardLayout;
	private LinearLayout specialCardLayout;
	private Spinner normalCardSpinner;
	private Spinner specialCardSpinner;
	private EditText normalCardNumberInput;
	private EditText specialCardNumberInput;
	private EditText specialCardDateInput;
	private EditText specialCardCvnInput;
	private EditText specialCardMobileInput;
	private String emptyValue = "";
	private String cardType = "";

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sureButton:
			Intent intent = new Intent();
			// The result Intent carries no extras, so the caller learns only that the user
			// confirmed; the typed values are not returned.
			this.setResult(Activity.RESULT_OK, intent);
			finish();
			break;
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changecardmessagelayou);
		Intent i = this.getIntent();
		cardType = i.getStringExtra("cardType");
		normalCardLayout = (LinearLayout) findViewById(R.id.normalCardLayout);
		specialCardLayout = (LinearLayout) findViewById(R.id.specailCardLayout);
		// Calling equals on the resource string tolerates a missing extra (null). If cardType
		// matches neither string, both layouts keep the visibility set in the layout file.
		if (this.getString(R.string.normalCard).equals(cardType)) {
			normalCardLayout.setVisibility(View.VISIBLE);
			specialCardLayout.setVisibility(View.GONE);
		} else if (this.getString(R.string.specailCard).equals(cardType)) {
			normalCardLayout.setVisibility(View.GONE);
			specialCardLayout.setVisibility(View.VISIBLE);
		}
		sureButton = (Button) findViewById(R.id.sureButton);
		sureButton.setOnClickListener(this);
		normalCardSpinner = (Spinner) findViewById(R.id.chooseNormalCard);
		specialCardSpinner = (Spinner) findViewById(R.id.chooseSpecailCard);
		normalCardSpinner.setOnItemSelectedListener(this);
		specialCardSpinner.setOnItemSelectedListener(this);
		// The two spinners list different bank arrays: the normal card spinner uses smallBankNames
		// and the special card spinner uses bankNames.
		ArrayAdapter<CharSequence> adapter0 = new ArrayAdapter<CharSequence>(context,
				android.R.layout.simple_spinner_item, DataConstants.smallBankNames);
		adapter0.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		normalCardSpinner.setAdapter(adapter0);
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(context,
				android.R.layout.simple_spinner_item, DataConstants.bankNames);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		specialCardSpinner.setAdapter(adapter);
		normalCardNumberInput = (EditText) findViewById(R.id.normalCardNumber);
		specialCardNumberInput = (EditText) findViewById(R.id.specailCardNumber);
		specialCardDateInput = (EditText) findViewById(R.id.specailCard_date);
		specialCardCvnInput = (EditText) findViewById(R.id.specailCard_cvn);
		specialCardMobileInput = (EditText) findViewById(R.id.specailCard_mobile);
	}

	/**
	 * view is checked for null before the cast. The cast relies on rows built from
	 * simple_spinner_item being TextViews. Each selected row is set to 15 sp text with 5 px of
	 * left padding.
	 */
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if (view != null) {
			TextView textResult = (TextView) view;
			textResult.setTextSize(15.0f);
			textResult.setPadding(5, 0, 0, 0);
		}
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}
}
