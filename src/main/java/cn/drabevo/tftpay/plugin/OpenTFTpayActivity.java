/*
 * Screen for paying an order or opening payment, built from the caller's bundle. onCreate reads
 * the order extras and chooses between the surepay layout, initOrderView and initPayView. onClick
 * handles three actions. The register button validates the mobile and opens
 * RegisterTFTPayActivity. Forget-password posts a handler message chosen by registered. Pay
 * validates the password, unlocks the user key through CertUtil and, for credit cards, checks
 * expiry and CVN before starting PayOrderThread. onResume calls initPayView again while
 * AppState.rebuildPayView is set.
 */
package cn.drabevo.tftpay.plugin;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.drabevo.tftpay.plugin.util.AccountManager;
import cn.drabevo.tftpay.plugin.util.AppState;
import cn.drabevo.tftpay.plugin.util.PhoneUtils;
import cn.drabevo.tftpay.plugin.card.CardInfo;
import cn.drabevo.tftpay.plugin.pin.model.SignRequest;
import cn.drabevo.tftpay.plugin.pin.CertUtil;
import cn.drabevo.tftpay.plugin.api.result.QueryResponse;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Pay or guide screen. onCreate picks the layout from the incoming mobile and order number,
 * AccountManager.account.resultCode and serialStore.resultCode.
 */
public class OpenTFTpayActivity extends MainExitActivity implements
		View.OnClickListener, AdapterView.OnItemSelectedListener, RadioGroup.OnCheckedChangeListener
{

	/* 辅助定义 */
	private Button oneButton;
	private EditText mobileEdit;
	private Button changeCardButton;
	private Button forgetPasswordButton;
	private Button sureButton;
	private TextView bottomToastText;
	private TextView payCompanyText;
	private TextView payTimeText;
	private TextView payNumberText;
	private TextView payMoneyText;
	private TextView payNameText;
	private Spinner normalCardSpinner;// 普通卡下拉框显示
	private LinearLayout orderLayout;

	private RadioGroup cardTypeGroup;// 选卡组合框
	private LinearLayout normalCardLayout;// 普通卡布局
	private LinearLayout specialCardLayout;// 信用卡布局
	EditText passwordEdit;// 支付密码
	String selectedCardNumber;// 选中的银行卡卡号
	EditText specialMobileEdit, specialDateEdit, specialCvnEdit,
			specialCardNumberEdit;// 信用卡editext

	/* 运算数据 */
	String mobileNumber = "";
	String orderNumber = "";
	String cardType = "0";// 普通卡0，信用卡1
	QueryResponse queryResponse;
	ProgressDialog loadingDialog;
	ProgressDialog payingDialog;
	String productName = "";
	String merchantName = "";
	String transAmount = "";
	String orderDate = "";
	String orderStatus = "";
	String productDescription = "";
	/**
	 * Set true by the surepay branch and by initOrderView(true), false by initOrderView(false);
	 * picks handler message 0 or 1 for forget-password.
	 */
	private boolean registered = false;

	Handler payResultHandler = new PaymentResultHandler(this);

	/**
	 * Receives message 0 or 1 from forget-password, and 3 or 4 when loading the user key fails.
	 */
	private Handler payHandler = new OpenTFTpayHandler(this);

	// 引导开通界面
	private void initOrderView(boolean reg)
	{
		// Fills the guide layout for an order flow. reg is kept in registered, the register button
		// is hidden and forget-password shown, so the user cannot start registration from here.
		// The mobile edit is locked only when mobileNumber is a valid phone number.
		orderLayout = (LinearLayout) this
				.findViewById(R.id.orderLinearLayout);
		oneButton = (Button) this.findViewById(R.id.onem);
		forgetPasswordButton = (Button) this.findViewById(R.id.forgetPassword);
		oneButton.setOnClickListener(this);
		forgetPasswordButton.setOnClickListener(this);
		payCompanyText = (TextView) this.findViewById(R.id.pay_company);
		payTimeText = (TextView) this.findViewById(R.id.pay_time);
		payNumberText = (TextView) this.findViewById(R.id.pay_number);
		payMoneyText = (TextView) this.findViewById(R.id.pay_money);
		payNameText = (TextView) this.findViewById(R.id.pay_name);
		registered = reg;
		oneButton.setVisibility(View.GONE);
		forgetPasswordButton.setVisibility(View.VISIBLE);
		// Without an order number the order block keeps the visibility the layout gives it; the
		// five order texts are still filled below.
		if (orderNumber != null && !"".equals(orderNumber))
		{
			orderLayout.setVisibility(View.VISIBLE);
		}
		mobileEdit = (EditText) this.findViewById(R.id.edit);
		if (mobileNumber != null && PhoneUtils.isValidPhoneNumbers(mobileNumber))
		{
			fillMobileNumber(mobileNumber);
		}
		bottomToastText = (TextView) this.findViewById(R.id.bottomToast);
		bottomToastText.setText(R.string.registerToast);
		payCompanyText.setText(merchantName);
		payTimeText.setText(orderDate);
		payNumberText.setText(orderNumber);
		payMoneyText.setText(transAmount);
		payNameText.setText(productName);

	}

	// 主要来显示已注册的界面
	private void initPayView()
	{
		// Three cases. A valid incoming mobile with rebuildPayView set reloads AccountManager and
		// shows the stored phone. A valid mobile without the flag shows the stored phone when
		// serialStore.resultCode is 0, else the incoming mobile with the register button still
		// visible. An invalid or missing mobile falls back to a non-empty stored phone. Otherwise
		// nothing is filled.
		oneButton = (Button) this.findViewById(R.id.onem);
		mobileEdit = (EditText) this.findViewById(R.id.edit);

		if (mobileNumber != null && PhoneUtils.isValidPhoneNumbers(mobileNumber)) //如果手机号码合法的话
		{
			if (AppState.rebuildPayView)
			{
				// Cleared first, so onResume rebuilds only once per time the flag is set.
				AppState.rebuildPayView = false;//让下次不进入本分支

				AccountManager.init(context);
				if (AccountManager.account.phoneNumber != null && !"".equals(AccountManager.account.phoneNumber))
				{
					fillMobileNumber(AccountManager.account.phoneNumber);
					// bottomToastText is assigned only by initOrderView or the resultCode -2
					// branch, so it is looked up here when still null.
					if (bottomToastText == null)
					{
						bottomToastText = (TextView) this.findViewById(R.id.bottomToast);
					}
					bottomToastText.setText(R.string.welcome);
					oneButton.setVisibility(View.GONE);
				}
			} else
			{
				if (AccountManager.serialStore.resultCode == 0){
					fillMobileNumber(AccountManager.account.phoneNumber);
					if (bottomToastText == null)
					{
						bottomToastText = (TextView) this.findViewById(R.id.bottomToast);
					}

					bottomToastText.setText(R.string.welcome);
					oneButton.setVisibility(View.GONE);
				}
				else {
					fillMobileNumber(mobileNumber);
				}
			}
		}

		else if (AccountManager.account.phoneNumber != null && !"".equals(AccountManager.account.phoneNumber))
		{
			fillMobileNumber(AccountManager.account.phoneNumber);
			if (bottomToastText == null)
			{
				bottomToastText = (TextView) this.findViewById(R.id.bottomToast);
			}

			bottomToastText.setText(R.string.welcome);
			oneButton.setVisibility(View.GONE);
			AppState.rebuildPayView = false;
		}

		// forgetPasswordButton is null unless an earlier path looked it up; when called from
		// onCreate it keeps its layout visibility.
		if (forgetPasswordButton != null)
		{
			forgetPasswordButton.setVisibility(View.GONE);
		}

		oneButton.setOnClickListener(this);
	}

	/**
	 * 填充手机号码
	 *
	 * @param mobile
	 */
	private void fillMobileNumber(String mobile)
	{
		// mobileEdit must already be looked up; every caller assigns it beforehand.
		mobileEdit.setText(mobile);
		// 使手机号编辑框不可编辑
		mobileEdit.setEnabled(false);
		mobileEdit.setClickable(false);
		mobileEdit.setFocusable(false);
	}

	/* 界面响应事件 */
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		// Resets every button to black, then whitens the checked one. Child 0 is the normal card
		// and child 1 the credit card, matching the cardType codes "0" and "1".
		int count = group.getChildCount();
		for (int i = 0; i < count; i++)
		{
			((RadioButton) group.getChildAt(i)).setTextColor(Color.BLACK);
		}
		switch (checkedId)
		{
			case R.id.nomarlCard: {
				((RadioButton) group.getChildAt(0)).setTextColor(Color.WHITE);
				normalCardLayout.setVisibility(View.VISIBLE);
				specialCardLayout.setVisibility(View.GONE);
				cardType = "0";
				// The password is cleared on each switch, so one typed under the other card type
				// is never submitted.
				passwordEdit.setText("");//清空密码
				break;
			}
			case R.id.creditCard:
				((RadioButton) group.getChildAt(1)).setTextColor(Color.WHITE);
				normalCardLayout.setVisibility(View.GONE);
				specialCardLayout.setVisibility(View.VISIBLE);
				cardType = "1";
				passwordEdit.setText("");//清空密码
				break;
		}
	}

	public void onItemSelected(AdapterView<?> parent, View view, int position,
							   long id)
	{
		// The selected view can be null, in which case only the card number is updated.
		if (view != null)
		{
			TextView textView = (TextView) view;
			textView.setTextSize(15);
			textView.setPadding(5, 0, 0, 0);
		}
		switch (parent.getId())
		{
			case R.id.chooseNormalCardNumber:// 选择银行卡
				// position indexes account.cards, which must match the order of getCardNumbers() used to
				// build the adapter.
				selectedCardNumber = ((CardInfo) AccountManager.account.cards.get(position)).cardNo;
				break;
		}

	}

	public void onNothingSelected(AdapterView<?> parent)
	{
	}

	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.forgetPassword: {
				//判断账号是否有效
				if (registered) //已注册
					payHandler.sendEmptyMessage(0);
				else
					payHandler.sendEmptyMessage(1);
				break;
			}
			case R.id.onem: {
				// Overwrites the field, so a later initPayView (from onResume) tests this typed
				// number instead of the incoming one.
				mobileNumber = mobileEdit.getText().toString();

				if (mobileNumber != null && !"".equals(mobileNumber))  //如果有手机号
				{
					if (!PhoneUtils.isValidPhoneNumbers(mobileNumber)) //如果手机号不对
					{
						Toast toast = Toast.makeText(context, R.string.openToast_MobileWrong, Toast.LENGTH_LONG);
						toast.show();
					} else
					//去注册界面
					{
						Intent intent = new Intent(OpenTFTpayActivity.this, RegisterTFTPayActivity.class);
						intent.putExtra("mobile", mobileNumber);
						this.startActivity(intent);
					}
				} else   //如果手机号为空
				{
					Toast toast = Toast.makeText(context, R.string.openToast_mobileNull, Toast.LENGTH_LONG);
					toast.show();
				}

				break;
			}
			case R.id.sureButton: // 立即支付
			{
				String tmpStr = passwordEdit.getText().toString();
				// Length rule: empty gives PasswordNull, and any length outside 6 to 12 gives
				// CertiCom. For example, 5 characters are refused and 12 are accepted.
				if (tmpStr == null || "".equals(tmpStr))
				{
					Toast toast = Toast.makeText(context,
							R.string.openToast_PasswordNull,
							Toast.LENGTH_LONG);
					toast.show();
					return;
				} else if (tmpStr.length() < 6 || tmpStr.length() > 12)
				{
					Toast toast = Toast.makeText(context,
							R.string.openToast_CertiCom, Toast.LENGTH_LONG);
					toast.show();
					return;
				}
				// Only errorCode "0000000000" continues to payment. "9000000022" sends message 4
				// and any other code sends message 3.
				SignRequest r = CertUtil.loadUserKey(context, tmpStr);
				if ("0000000000".equals(r.errorCode))
				{
					// The condition holds only for cardType "1", so normal-card payments skip the
					// expiry and CVN checks.
					if (!"0".equals(cardType) && "1".equals(cardType))// 信用卡需要进行相关校验，普通卡不用校验
					{
						String dateStr = specialDateEdit.getText().toString();
						String cvnStr = specialCvnEdit.getText().toString();
						boolean validateFlag = true;
						//检验有效期
						if (dateStr != null && !"".equals(dateStr))
						{
							// Expiry is read as four characters yyMM. Errors are checked in order:
							// wrong length, year starting with "0" (reported as past), before the
							// current yyMM, then month outside 1 to 12. Only the first failure is
							// toasted.
							if (dateStr.length() != 4)
							{
								Toast toast = Toast.makeText(context,
										R.string.openToast_DateEerro,
										Toast.LENGTH_LONG);
								toast.show();
								validateFlag = false;
							} else
							{

								if (dateStr.startsWith("0"))
								{
									Toast toast = Toast.makeText(this,
											R.string.openToast_DatePast,
											Toast.LENGTH_LONG);
									toast.show();
									validateFlag = false;
								} else
								{
									String tmpDate = new SimpleDateFormat(
											"yyMM").format(new Date());
									// Comparing yyMM as integers orders the values by year and
									// then month, so an input below today's value is reported as
									// past.
									if (Integer.parseInt(tmpDate) > Integer
											.parseInt(dateStr))
									{
										Toast toast = Toast
												.makeText(
														this,
														R.string.openToast_DatePast,
														Toast.LENGTH_LONG);
										toast.show();
										validateFlag = false;
									} else if (Integer.parseInt(dateStr
											.substring(2)) > 12
											|| Integer.parseInt(dateStr
											.substring(2)) <= 0)
									{
										Toast toast = Toast.makeText(this,
												R.string.openToast_DateEerro,
												Toast.LENGTH_LONG);
										toast.show();
										validateFlag = false;
									}
								}

							}
						} else
						{
							Toast toast = Toast.makeText(context,
									R.string.openToast_DateNull,
									Toast.LENGTH_LONG);
							toast.show();
							validateFlag = false;
						}
						// Expiry errors return before the CVN is checked, so at most one toast is
						// shown per tap.
						if (!validateFlag)
							return;

						if (cvnStr != null && !"".equals(cvnStr))
						{
							// The CVN must be exactly three characters; an empty value gives a
							// separate cvn2Null message.
							if (cvnStr.length() != 3)
							{
								Toast toast = Toast.makeText(context,
										R.string.openToast_cvn2Eerro,
										Toast.LENGTH_LONG);
								toast.show();
								validateFlag = false;
							}
						} else
						{
							Toast toast = Toast.makeText(context,
									R.string.openToast_cvn2Null,
									Toast.LENGTH_LONG);
							toast.show();
							validateFlag = false;
						}
						if (!validateFlag)
							return;
					}
					// 支付
					payingDialog = ProgressDialog.show(context, "",
							this.getString(R.string.payingToast), true,
							false);
					new PayOrderThread(this).start();
				}// 密码已锁定
				else if ("9000000022".equals(r.errorCode))
				{
					payHandler.sendEmptyMessage(4);
				} else
				{
					payHandler.sendEmptyMessage(3);
				}
				break;
			}
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();

		// Keys missing from the bundle yield null. With no bundle at all, the initial "" values
		// stay.
		if (bundle != null) // 从外部传入的订单信息
		{
			mobileNumber = bundle.getString("PhoneNumber");
			orderNumber = bundle.getString("Ordernumber");
			productName = bundle.getString("Productname");
			merchantName = bundle.getString("Merchant");
			transAmount = bundle.getString("Transamt");
			orderDate = bundle.getString("Orderdate");
			orderStatus = bundle.getString("Status");//订单状态
			productDescription = bundle.getString("Productdes");

		}

		String orderInfo = "iiiii--" + mobileNumber + "orderNumber---" + orderNumber;

		// A non-empty mobile chooses by order number and account.resultCode. Without a mobile, the
		// else branch uses the same codes but only initOrderView or initPayView.
		if (mobileNumber != null && !"".equals(mobileNumber))
		{


			if (mobileNumber != null && !"".equals(mobileNumber) && orderNumber != null && !"".equals(orderNumber)) // 有订单
			{
				if (AccountManager.account.resultCode == 0)
				{
					// Only when both account.resultCode and serialStore.resultCode are 0 does an
					// order get the pay layout; with serialStore non-zero the guide view is shown
					// with registered true.
					if (AccountManager.serialStore.resultCode == 0)
					{

						setContentView(R.layout.surepay);

						// 初始化界面信息
						cardTypeGroup = (RadioGroup) this
								.findViewById(R.id.radioGroup);
						cardTypeGroup.setOnCheckedChangeListener(this);

						normalCardLayout = (LinearLayout) this
								.findViewById(R.id.normalCardLayout);
						specialCardLayout = (LinearLayout) this
								.findViewById(R.id.specailCardLayout);
						changeCardButton = (Button) this
								.findViewById(R.id.changeCard);
						forgetPasswordButton = (Button) this
								.findViewById(R.id.forgetPassword);
						sureButton = (Button) this.findViewById(R.id.sureButton);
						mobileEdit = (EditText) this.findViewById(R.id.edit);
						payCompanyText = (TextView) this
								.findViewById(R.id.pay_company);
						payTimeText = (TextView) this.findViewById(R.id.pay_time);
						payNumberText = (TextView) this
								.findViewById(R.id.pay_number);
						payMoneyText = (TextView) this.findViewById(R.id.pay_money);
						payNameText = (TextView) this.findViewById(R.id.pay_name);
						specialMobileEdit = (EditText) this
								.findViewById(R.id.specailMobileNumber);
						specialDateEdit = (EditText) this
								.findViewById(R.id.specailCard_date);
						specialCvnEdit = (EditText) this
								.findViewById(R.id.specailCard_cvn);
						normalCardSpinner = (Spinner) this
								.findViewById(R.id.chooseNormalCardNumber);
						specialCardNumberEdit = (EditText) this
								.findViewById(R.id.mSpecailCardNumber);

						// The spinner lists getCardNumbers(), starting at getDefaultCardIndex().
						// onItemSelected relies on that same order.
						ArrayAdapter<?> adapter = new ArrayAdapter<>(
								context, android.R.layout.simple_spinner_item,
								AccountManager.account.getCardNumbers());
						adapter.setDropDownViewResource(
								android.R.layout.simple_spinner_dropdown_item);
						normalCardSpinner.setAdapter(adapter);
						normalCardSpinner
								.setSelection(AccountManager.account.getDefaultCardIndex());
						normalCardSpinner.setOnItemSelectedListener(this);
						if (mobileNumber != null
								&& PhoneUtils.isValidPhoneNumbers(mobileNumber))
						{
							mobileEdit.setText(mobileNumber);
							mobileEdit.setEnabled(false);
							mobileEdit.setClickable(false);
							mobileEdit.setFocusable(false);
							specialMobileEdit.setText(mobileNumber);
						}

						passwordEdit = (EditText) this.findViewById(R.id.edit1);
						changeCardButton.setOnClickListener(this);
						forgetPasswordButton.setOnClickListener(this);
						sureButton.setOnClickListener(this);
						payCompanyText.setText(merchantName);

						payTimeText.setText(orderDate);
						payNumberText.setText(orderNumber);
						payMoneyText.setText(transAmount);
						payNameText.setText(productName);
						// Only this branch leaves the pay layout fully bound. passwordEdit, the card
						// layouts and the special edits are used only from it.
						registered = true;
					} else
					{
						setContentView(R.layout.guideopentft);
						initOrderView(true);
					}

				} else if (AccountManager.account.resultCode == -2)
				{
					setContentView(R.layout.guideopentft);
					orderLayout = (LinearLayout) this
							.findViewById(R.id.orderLinearLayout);
					oneButton = (Button) this.findViewById(R.id.onem);
					forgetPasswordButton = (Button) this
							.findViewById(R.id.forgetPassword);
					oneButton.setOnClickListener(this);
					forgetPasswordButton.setOnClickListener(this);
					mobileEdit = (EditText) this.findViewById(R.id.edit);

					payCompanyText = (TextView) this.findViewById(R.id.pay_company);
					payTimeText = (TextView) this.findViewById(R.id.pay_time);
					payNumberText = (TextView) this.findViewById(R.id.pay_number);
					payMoneyText = (TextView) this.findViewById(R.id.pay_money);
					payNameText = (TextView) this.findViewById(R.id.pay_name);

					bottomToastText = (TextView) this
							.findViewById(R.id.bottomToast);

					orderLayout.setVisibility(View.VISIBLE);
					bottomToastText.setText(getString(R.string.bottomToast));
					// 使手机号编辑框不可编辑
					if (mobileNumber != null
							&& PhoneUtils.isValidPhoneNumbers(mobileNumber))
					{
						fillMobileNumber(mobileNumber);
					}
					payCompanyText.setText(merchantName);
					payTimeText.setText(orderDate);
					payNumberText.setText(orderNumber);
					payMoneyText.setText(transAmount);
					payNameText.setText(productName);
				} else if (AccountManager.account.resultCode == -1)
				{
					setContentView(R.layout.guideopentft);
					initOrderView(false);

				}
			} else if (mobileNumber != null && !"".equals(mobileNumber) && (orderNumber == null || "".equals(orderNumber)))
			{

				if (AccountManager.account.resultCode == 0)
				{
					if (AccountManager.serialStore.resultCode != 0)
					{
						setContentView(R.layout.guideopentft);
						initOrderView(true);
					} else
					{
						setContentView(R.layout.guideopentft);
						initPayView();
					}
				} else if (AccountManager.account.resultCode == -1)
				{
					setContentView(R.layout.guideopentft);
					initOrderView(false);
				} else
				{
					setContentView(R.layout.guideopentft);
					initPayView();
				}

			}

		} else
		{
			// No mobile: -2 and codes other than 0 and -1 go to initPayView, which then can only
			// show the stored phone. Code 0 splits on serialStore as above.
			if (AccountManager.account.resultCode == -2)
			{
				setContentView(R.layout.guideopentft);
				initPayView();
			} else if (AccountManager.account.resultCode == 0)
			{
				if (AccountManager.serialStore.resultCode != 0)
				{
					setContentView(R.layout.guideopentft);
					initOrderView(true);
				} else
				{
					setContentView(R.layout.guideopentft);
					initPayView();
				}
			} else
			{
				if (AccountManager.account.resultCode == -1)
				{
					setContentView(R.layout.guideopentft);
					initOrderView(false);
				} else
				{
					setContentView(R.layout.guideopentft);
					initPayView();
				}
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		// AppState.certPasswordErrors is reset whenever this screen is destroyed.
		AppState.certPasswordErrors = 0;
		super.onDestroy();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// OpenTFTSuccssActivity sets the flag; initPayView clears it on its first branch.
		if(AppState.rebuildPayView){
			initPayView();
		}
	}




}
