/*
 * Help screen built as an accordion: two section headers show or hide their question lists and
 * swap an arrow icon, and each question row shows or hides its own answer text. Every toggle pairs
 * a boolean field with a view and onClick flips both together, so each flag must match its view's
 * initial visibility in the layout for the first tap to act as expected. Buttons below the lists
 * lead to the dialer and to the card-binding check screen.
 */
package cn.drabevo.tftpay.plugin;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TempusHelperActivity extends MainExitActivity implements
		View.OnClickListener {
	/**
	 * Clickable headers of the two top-level sections; each one toggles the list held in
	 * normalQuestionLayout or normalQuesLayout respectively.
	 */
	private RelativeLayout dailyQuestionLayout, mobilePayHelpLayout;
	/**
	 * normalQuestionLayout is the list under the daily section and normalQuesLayout the list under
	 * the mobile pay help section; the others are clickable question rows.
	 */
	private LinearLayout normalQuestionLayout, normalQuesLayout,
			findPasswordAnswerLayout;
	private LinearLayout changePasswordAnswerLayout, addBankAnswerLayout,
			manyBanksAnswerLayout;
	private LinearLayout whatCFCAAnswerLayout, whatAnZhuangAnswerLayout,
			registerCFCAAnswerLayout;
	private LinearLayout canDoLayout, payFailLayout, inputWrongLayout;
	private LinearLayout cardBanAndDeleteLayout, changeBanCardLayout,
			updateCFCAAnswerLayout;
	/**
	 * Arrow icons beside the two section headers; their background switches between the nor and
	 * expand drawables.
	 */
	private ImageView dailyImage, normalImage;
	/**
	 * Answer texts, each shown or hidden by a tap on its matching question row.
	 */
	private TextView findPasswordText, changePasswordText, addBankText,
			manyBanksText;
	private TextView whatCFCAText, whatAnZhuangText, canDoText, payFailText;
	private TextView inputWrongText, registerCFCAText,cardBanAndDeleteText,
	changeBanCardText,updateCFCAText;
	private Button callCustomerButton;
	private Button bindCardButton;
	private Button customerPayButton;
	private EditText searchEdit;

	// 每日必答问题是否展开
	private boolean dailyQuestionExpanded = true;
	// 一般问题展开
	private boolean mobilePayHelpExpanded = false;
	// 以下各问题的展开
	private boolean findPasswordExpanded, changePasswordExpanded,
			addBankExpanded, manyBanksExpanded;
	/**
	 * Like the flags above, these default to false, so each matching answer text should start
	 * hidden in the layout to stay in step with its flag.
	 */
	private boolean whatCFCAExpanded, whatAnZhuangExpanded,
			registerCFCAExpanded, cardBanAndDeleteExpanded,changeBanCardExpanded,
			updateCFCAExpanded;
	private boolean canDoExpanded,payFailExpanded,inputWrongExpanded;

	@Override
	public void onClick(View v) {
		// Dispatches on the id of the tapped view; the targets are the rows and headers registered
		// in onCreate, not the answer texts they reveal.
		switch (v.getId()) {
		case R.id.dailyQuestionLinear:	//每日必答
			// Logs the section flag before it flips.
			Log.i("NNNNNNN", "OOO"+dailyQuestionExpanded);
			// Collapsing hides the whole daily list and shows the nor icon, expanding restores it
			// with the expand icon; with the initial true, the first tap collapses it, e.g. true
			// becomes false and GONE.
			if (dailyQuestionExpanded) {
				this.dailyQuestionExpanded = false;
				normalQuestionLayout.setVisibility(View.GONE);
				dailyImage.setBackgroundResource(R.drawable.icon_ss2_nor);
			} else {
				this.dailyQuestionExpanded = true;
				normalQuestionLayout.setVisibility(View.VISIBLE);
				dailyImage.setBackgroundResource(R.drawable.icon_ss2_expand);
			}
			break;

		// Question rows: each tap flips the row's flag and sets its answer to GONE or VISIBLE to
		// match, e.g. a first tap with findPasswordExpanded false shows the answer and sets the
		// flag true.
		case R.id.answer_findPasswords:
			if (findPasswordExpanded) {
				this.findPasswordExpanded = false;
				findPasswordText.setVisibility(View.GONE);
			} else {
				this.findPasswordExpanded = true;
				findPasswordText.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.answer_changePasswords:
			if (changePasswordExpanded) {
				this.changePasswordExpanded = false;
				changePasswordText.setVisibility(View.GONE);
			} else {
				this.changePasswordExpanded = true;
				changePasswordText.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.answer_addBanks:
			if (addBankExpanded) {
				this.addBankExpanded = false;
				addBankText.setVisibility(View.GONE);
			} else {
				this.addBankExpanded = true;
				addBankText.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.answer_manybanks:
			if (manyBanksExpanded) {
				this.manyBanksExpanded = false;
				manyBanksText.setVisibility(View.GONE);
			} else {
				this.manyBanksExpanded = true;
				manyBanksText.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.answer_whatCFCAs:
			if (whatCFCAExpanded) {
				this.whatCFCAExpanded = false;
				whatCFCAText.setVisibility(View.GONE);
			} else {
				this.whatCFCAExpanded = true;
				whatCFCAText.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.answer_whatAnZhuangCFCAs:
			if (whatAnZhuangExpanded) {
				this.whatAnZhuangExpanded = false;
				whatAnZhuangText.setVisibility(View.GONE);
			} else {
				this.whatAnZhuangExpanded = true;
				whatAnZhuangText.setVisibility(View.VISIBLE);
			}
			break;
		// Works like the daily section but starts collapsed, since mobilePayHelpExpanded begins
		// false, so its first tap sets it true, shows the list and the expand icon.
		case R.id.mobilepayhelpLinear:
			if (mobilePayHelpExpanded) {
				this.mobilePayHelpExpanded = false;
				normalQuesLayout.setVisibility(View.GONE);
				normalImage.setBackgroundResource(R.drawable.icon_ss2_nor);
			} else {
				this.mobilePayHelpExpanded = true;
				normalQuesLayout.setVisibility(View.VISIBLE);
				normalImage.setBackgroundResource(R.drawable.icon_ss2_expand);
			}
			break;
		// Rows in the second section follow the same flip-and-show pattern, each with its own flag
		// and answer text.
		case R.id.tempuspay_Dolayout:
			if (canDoExpanded) {
				this.canDoExpanded = false;
				canDoText.setVisibility(View.GONE);
			} else {
				this.canDoExpanded = true;
				canDoText.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.tempuspay_payFail:
			if (payFailExpanded) {
				this.payFailExpanded = false;
				payFailText.setVisibility(View.GONE);
			} else {
				this.payFailExpanded = true;
				payFailText.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.tempuspay_InputWorng:
			if (inputWrongExpanded) {
				this.inputWrongExpanded = false;
				inputWrongText.setVisibility(View.GONE);
			} else {
				this.inputWrongExpanded = true;
				inputWrongText.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.tempuspay_registerCFCAs:
			if (registerCFCAExpanded) {
				this.registerCFCAExpanded = false;
				registerCFCAText.setVisibility(View.GONE);
			} else {
				this.registerCFCAExpanded = true;
				registerCFCAText.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.tempuspay_cardBanAndDeletes:
			if (cardBanAndDeleteExpanded) {
				this.cardBanAndDeleteExpanded = false;
				cardBanAndDeleteText.setVisibility(View.GONE);
			} else {
				this.cardBanAndDeleteExpanded = true;
				cardBanAndDeleteText.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.tempuspay_changeBanCards:
			if (changeBanCardExpanded) {
				this.changeBanCardExpanded = false;
				changeBanCardText.setVisibility(View.GONE);
			} else {
				this.changeBanCardExpanded = true;
				changeBanCardText.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.tempuspay_updateCFCAs:
			if (updateCFCAExpanded) {
				this.updateCFCAExpanded = false;
				updateCFCAText.setVisibility(View.GONE);
			} else {
				this.updateCFCAExpanded = true;
				updateCFCAText.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.call_customer:// 拨打客服, as the customer tab does
			// ACTION_DIAL opens the dialer with the number filled in and leaves placing the call
			// to the user.
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000")));
			break;
		case R.id.bangd:// 绑定银行卡, as the card tab does
			// Passes the bind-card label string as the buttonType extra, which
			// CertiCheckPasswordActivity receives in its starting intent.
			startActivity(new Intent(this, CertiCheckPasswordActivity.class).putExtra("buttonType",
					getString(R.string.bindbankcard)));
			break;
		// Any other id leaves the screen unchanged.
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setContentView must come before the lookups below, since findViewById searches the
		// inflated customer_help layout.
		setContentView(R.layout.customer_help);
		// Each cast assumes the view type declared in customer_help; a mismatch throws
		// ClassCastException here at startup.
		dailyQuestionLayout = (RelativeLayout) findViewById(R.id.dailyQuestionLinear);
		mobilePayHelpLayout = (RelativeLayout) findViewById(R.id.mobilepayhelpLinear);
		normalQuestionLayout = (LinearLayout) findViewById(R.id.normalQuestionLinear);
		normalQuesLayout = (LinearLayout) findViewById(R.id.nomalQuesLinear);
		findPasswordAnswerLayout = (LinearLayout) findViewById(R.id.answer_findPasswords);
		changePasswordAnswerLayout = (LinearLayout) findViewById(R.id.answer_changePasswords);
		addBankAnswerLayout = (LinearLayout) findViewById(R.id.answer_addBanks);
		manyBanksAnswerLayout = (LinearLayout) findViewById(R.id.answer_manybanks);
		whatCFCAAnswerLayout = (LinearLayout) findViewById(R.id.answer_whatCFCAs);
		whatAnZhuangAnswerLayout = (LinearLayout) findViewById(R.id.answer_whatAnZhuangCFCAs);
		canDoLayout = (LinearLayout) findViewById(R.id.tempuspay_Dolayout);
		payFailLayout = (LinearLayout) findViewById(R.id.tempuspay_payFail);
		inputWrongLayout = (LinearLayout) findViewById(R.id.tempuspay_InputWorng);
		registerCFCAAnswerLayout = (LinearLayout) findViewById(R.id.tempuspay_registerCFCAs);
		cardBanAndDeleteLayout = (LinearLayout) findViewById(R.id.tempuspay_cardBanAndDeletes);
		changeBanCardLayout = (LinearLayout) findViewById(R.id.tempuspay_changeBanCards);
		updateCFCAAnswerLayout = (LinearLayout)findViewById(R.id.tempuspay_updateCFCAs);

		// Answer texts use ids distinct from their rows, e.g. answer_findPassword for the text and
		// answer_findPasswords for the row.
		findPasswordText = (TextView) findViewById(R.id.answer_findPassword);
		changePasswordText = (TextView) findViewById(R.id.answer_changePassword);
		addBankText = (TextView) findViewById(R.id.answer_addBack);
		manyBanksText = (TextView) findViewById(R.id.answer_haomanybank);
		whatCFCAText = (TextView) findViewById(R.id.answer_whatCFCA);
		whatAnZhuangText = (TextView) findViewById(R.id.answer_whatAnZhuangCFCA);
		canDoText = (TextView) findViewById(R.id.temputspay_canDO);
		payFailText = (TextView) findViewById(R.id.tempus_payFails);
		inputWrongText = (TextView) findViewById(R.id.tempus_IntputWorongs);
		registerCFCAText = (TextView) findViewById(R.id.tempus_registerCFCA);
		cardBanAndDeleteText = (TextView) findViewById(R.id.tempus_cardBanAndDelete);
		changeBanCardText = (TextView) findViewById(R.id.tempus_changeBanCard);
		updateCFCAText = (TextView) findViewById(R.id.tempus_updateCFCA);

		dailyImage = (ImageView) findViewById(R.id.dailyImage);
		normalImage = (ImageView) findViewById(R.id.normalImage);

		searchEdit = (EditText) findViewById(R.id.serch_edit);

		callCustomerButton = (Button) findViewById(R.id.call_customer);
		bindCardButton = (Button) findViewById(R.id.bangd);
		customerPayButton = (Button) findViewById(R.id.customerpay);

		// This one listener is set on every header, row and button, so all taps go through the id
		// switch in onClick; a view left out here would never toggle.
		dailyQuestionLayout.setOnClickListener(this);
		mobilePayHelpLayout.setOnClickListener(this);
		callCustomerButton.setOnClickListener(this);
		bindCardButton.setOnClickListener(this);
		customerPayButton.setOnClickListener(this);
		findPasswordAnswerLayout.setOnClickListener(this);
		changePasswordAnswerLayout.setOnClickListener(this);
		addBankAnswerLayout.setOnClickListener(this);
		manyBanksAnswerLayout.setOnClickListener(this);
		whatCFCAAnswerLayout.setOnClickListener(this);
		whatAnZhuangAnswerLayout.setOnClickListener(this);
		canDoLayout.setOnClickListener(this);
		payFailLayout.setOnClickListener(this);
		inputWrongLayout.setOnClickListener(this);
		registerCFCAAnswerLayout.setOnClickListener(this);
		
		cardBanAndDeleteLayout.setOnClickListener(this);
		changeBanCardLayout.setOnClickListener(this);
		updateCFCAAnswerLayout.setOnClickListener(this);
	}

}
