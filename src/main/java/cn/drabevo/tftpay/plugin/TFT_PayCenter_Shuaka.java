/*
 * Runs payment with a bank card, choosing one of two layouts from the bankCard extra: a value of
 * 16 or more characters opens the layout that shows that number and the supported credit cards,
 * and anything else opens the swipe layout. readCard reads a track from an audio-jack reader on a
 * worker thread and sends a card query. onResponse handles that reply and the risk-grade reply,
 * stores results in TFT_Application and starts the next activity. All UI updates go through
 * ShuakaHandler as numeric codes.
 */
package cn.drabevo.tftpay.plugin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.audio.reader.AudioCardReader;
import cn.drabevo.tftpay.plugin.ipc.PayCallback;
import cn.drabevo.tftpay.plugin.card.CardCvnFields;
import cn.drabevo.tftpay.plugin.card.CardFieldFlags;
import cn.drabevo.tftpay.plugin.card.CardPinFields;
import cn.drabevo.tftpay.plugin.card.OrderInfo;
import cn.drabevo.tftpay.plugin.card.RequestParams;
import cn.drabevo.tftpay.plugin.config.AppConfig;
import cn.drabevo.tftpay.plugin.util.ProcessKiller;
import cn.drabevo.tftpay.plugin.message.BankCardQueryRequest;
import cn.drabevo.tftpay.plugin.message.MessageCallback;
import cn.drabevo.tftpay.plugin.message.RiskGradeRequest;
import cn.drabevo.tftpay.plugin.message.TftMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 银行卡支付，信用卡和借记卡
 */
public class TFT_PayCenter_Shuaka extends BaseActivity implements OnClickListener, MessageCallback {
    private LinearLayout fastOpenLayout;
    private LinearLayout orderListLayout;
    private ImageView fastOpenArrow;
    private TextView nameText;
    private TextView goodsText;
    private TextView moneyText;
    private TextView cardNumberText;
    private Button payButton;
    private Button bankListButton;
    private TextView supportCardText;
    private String bankCard;
    private String validDate;
    private AudioCardReader reader;
    private RequestParams payInfo;
    /**
     * Set only for the card-number layout; onKeyDown uses it to decide whether back ends the whole
     * payment.
     */
    private boolean fullCardMode = false;
    /**
     * Takes the UI updates posted from the reader thread, from onResponse and from the lifecycle
     * methods.
     */
    private Handler handler = new ShuakaHandler(this);
    private boolean orderListExpanded;
    
    /**
     * Both are set by the pay button in onClick from TFT_Application before the support check.
     */
    String selectedCardId;
	int bankCardType;
    /** 交易结果字段，由 ClearFieldsTask 清除 */
    String batchNo, authCode, referenceNo, responseCode, responseMessage;

    ImageView shuakaImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bankCard = getIntent().getStringExtra("bankCard");
        // Length alone picks the layout: null, or a 12-character value, goes to the swipe layout.
        if(bankCard != null && bankCard.length() >= 16){
        	fullCardMode = true;
        	setContentView(R.layout.tft_paycenter_shuaka1);
        	initCreditLayout();
        } else {
            setContentView(R.layout.tft_paycenter_shuaka);
            initDebitLayout();
        }
    }

    /**
     * 已带卡号时的布局
     */
    private void initCreditLayout() {
    	
    	((LinearLayout)findViewById(R.id.padding_layout_linear)).setMinimumWidth(screenWidth);

    	fastOpenLayout = (LinearLayout) findViewById(R.id.payCenter_fast_openOrColse);
        fastOpenArrow = (ImageView) findViewById(R.id.payCenter_fast_open);
       
        fastOpenArrow.setBackgroundResource(R.drawable.icon_direction_up);
        fastOpenLayout.setOnClickListener(this);

        orderListLayout = (LinearLayout) findViewById(R.id.showOrderList);
        orderListLayout.setVisibility(View.VISIBLE);

        nameText = (TextView) findViewById(R.id.payCenter_name);
        goodsText = (TextView) findViewById(R.id.payCenter_goods);
        moneyText = (TextView) findViewById(R.id.payCenter_money);
        cardNumberText = (TextView) findViewById(R.id.cardNumber);

        payInfo = TFT_Application.getInstance().getOrder();
        nameText.setText(payInfo.merchantName);
        goodsText.setText(payInfo.certiNumber);
        moneyText.setText(payInfo.amount + "");
        cardNumberText.setText(bankCard);

        payButton = (Button) findViewById(R.id.shuaPay);
        payButton.setOnClickListener(this);
        
        supportCardText = (TextView) findViewById(R.id.support_card);
        ArrayList<CardCvnFields> cards = payInfo.cards;
        StringBuffer temp = new StringBuffer();
        temp.append(getString(R.string.kongge));
        // Cards with a null or empty name are skipped, and each kept name is followed by '、'.
        // Names A and B therefore give the prefix string, then "A、B、".
        for(CardCvnFields card : cards) {
        	String cardName = card.name;
            if(cardName != null && !"".equals(cardName)) {
        		temp.append(cardName);
        		temp.append("、");
        	}
        }
        // 去掉末尾多余的一个字符
        String supportCards = temp.substring(0, temp.length()-1);
        supportCardText.setText(supportCards);
    }

	/**
	 * 获取银行卡风险等级、银行名称、银行代码，用于根据风险等级决定要收取用户的哪些要素
	 */
	final void requestCardInfo(String merchantId, String cardNu, String cardBankEn, int cardType) {
		// The card number goes into the riskGrade field. With this activity as the callback, the
		// reply arrives in onResponse, whose 561166 branch casts it to RiskGradeRequest. The
		// loading dialog is created only after send().
		RiskGradeRequest messageRequestBody = new RiskGradeRequest();
		messageRequestBody.merchantId = merchantId;// 商户Id
		messageRequestBody.cardBankEn = cardBankEn;// 银行名称
		messageRequestBody.riskGrade = cardNu;// 银行卡号
		messageRequestBody.cardType = cardType;// 卡类型
		messageRequestBody.callback = this;
		messageRequestBody.send();
		progressDialog = LoadingDialog.create(this, R.string.checkingCardInfo);
		progressDialog.show();
	}
	
	/**
	 * 从耳机口刷卡器读卡，读到的卡号用 561151 查询
	 */
	final void readCard() {
		// Reader calls are made on a new thread, and results reach the screen only through the
		// handler or the query's callback. Any exception from the reader or from the string
		// slicing ends the thread with just a debug log.
		new Thread() {
			public void run() {
				try {
					// Stored in the field so onPause can shut it down; until this line runs, the
					// field is null or holds an earlier reader.
					reader = AudioCardReader.start();
					reader.queryStatus(3000);
					handler.sendEmptyMessage(43);
					String info = reader.queryInfo(3000);
					// info needs at least 32 characters: its first 16 and next 16 are passed as
					// the two arguments.
					String key = reader.encryptData(info.substring(0, 16), info.substring(16, 32));
					String data = reader.queryCard(60000);
					// The card is processed only when the reader reports this exact status text;
					// otherwise the thread ends silently.
					if ("Card Data ready ACK".equals(reader.getStatusText())) {
						// 二磁道：卡号=有效期(yyMM)...
						String track = reader.decryptData(key, data);
						// For the track "1234567890123456D2612…", the card number is
						// "1234567890123456" and the validity date is the four characters after
						// 'D', "2612". Without a 'D', indexOf returns -1, substring throws, and
						// the catch logs the exception.
						bankCard = track.substring(0, track.indexOf('D'));
						validDate = track.substring(bankCard.length() + 1, bankCard.length() + 5);
						// bankCard and validDate stay in fields because onResponse passes them on
						// once this query's reply arrives.
						BankCardQueryRequest request = new BankCardQueryRequest(TFT_PayCenter_Shuaka.this);
						request.bankCardNo = bankCard;
						request.send();
					}
				} catch (Exception e) {
					logger.debug("audio reader: " + e);
				}
			}
		}.start();
	}

    /**
     * 刷卡界面布局
     */
	private void initDebitLayout() {

    	((LinearLayout)findViewById(R.id.padding_layout_linear)).setMinimumWidth(screenWidth);

    	fastOpenLayout = (LinearLayout) findViewById(R.id.payCenter_fast_openOrColse);
        fastOpenArrow = (ImageView) findViewById(R.id.payCenter_fast_open);
        fastOpenLayout.setOnClickListener(this);
        orderListLayout = (LinearLayout) findViewById(R.id.showOrderList);

        nameText = (TextView) findViewById(R.id.payCenter_name);
        goodsText = (TextView) findViewById(R.id.payCenter_goods);
        moneyText = (TextView) findViewById(R.id.payCenter_money);

        shuakaImage = (ImageView) findViewById(R.id.shuaka_image);

        bankListButton = (Button) findViewById(R.id.look_bankList);
        bankListButton.setOnClickListener(this);

        payInfo = TFT_Application.getInstance().getOrder();
        nameText.setText(payInfo.merchantName);
        goodsText.setText(payInfo.certiNumber);
        moneyText.setText(payInfo.amount + "");
    }
	
	private void exitPayment(){
		PayCallback callback = TFT_Application.getInstance().getCallback();
		// The failure result (-1) is reported once, and then the callback is cleared so it cannot
		// fire again. The broadcast goes out right away, while ProcessKiller runs after 100 ms.
		if(callback != null){
			callback.onResult(-1,getString(R.string.order_status_fail));
			TFT_Application.getInstance().setCallback(null);
		}
		new Handler().postDelayed(new ProcessKiller(), 100);
		sendBroadcast(new Intent("com.drabevo.app.exit"));
	}

    @Override
    public boolean onResponse(TftMessage response) {
        String businessCode = response.getBusinessCode();
        // For a successful card query, the reply's fields are copied into an OrderInfo stored as
        // the channel, and the info screen starts with the swiped number and date.
        if ("561151".equals(businessCode)) {
            if ("0000000000".equals(response.getErrorCode())) {
                BankCardQueryRequest message = (BankCardQueryRequest) response;
                OrderInfo orderInfo = new OrderInfo();
                orderInfo.cardNo = message.cardType;
                orderInfo.phoneNo = message.isAuthentication;
                orderInfo.userName = message.isPay;
                orderInfo.idNo = message.rememberUserInfo;
                
                TFT_Application.getInstance().setChannel(orderInfo);

                Intent intent = new Intent(context, TFT_PayCenter_Shuaka_Info.class);
                intent.putExtra("cardNumber", bankCard);
                intent.putExtra("valdate", validDate);
                startActivity(intent);
                // Code 10000 reaches the handler 500 ms after the next activity is started.
                handler.sendEmptyMessageDelayed(10000, 500);
            } else {
                String errorMsg = response.getErrorMsg();
    			handler.obtainMessage(44, errorMsg).sendToTarget();
            }
        } else if ("561166".equals(businessCode)) {
			// 查询风险等级
			if ("0000000000".equals(response.getErrorCode())) {
				RequestParams requestParams = TFT_Application.getInstance().getOrder();
				RiskGradeRequest message = (RiskGradeRequest) response;

				// findCard may return null; then no fields are parsed, and TFT_Payment_Factor
				// starts with a null PARAMATER_CLASS extra.
				CardFieldFlags cardFieldFlags = requestParams.findCard(
						message.cardType, message.cardBankEn);// 根据风险等级获取要素
				// 开放要素
				if (cardFieldFlags != null) {
					// payParameters is a comma-separated list of the required fields. Only the
					// ends are trimmed, so " a, b " becomes ["a", " b"].
					String str = message.payParameters;
					str = str.trim();
					String[] splitString = str.split(",");
					if (splitString == null) {
						return false;
					}

					List<String> unUseSet = new ArrayList<String>();
					for (String string : splitString) {
						unUseSet.add(string);
					}
					cardFieldFlags.parseFields(unUseSet);
				}
				
				Intent intent = new Intent(context, TFT_Payment_Factor.class);
				intent.putExtra("PARAMATER_CLASS", cardFieldFlags);
				startActivity(intent);
				handler.sendEmptyMessageDelayed(10000, 500);
			} else {
            	handler.obtainMessage(10001, response.getErrorMsg()).sendToTarget();
            }
        }
        // Returns false for every response, and any other business code is ignored.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.payCenter_fast_openOrColse:
                if (orderListExpanded) {
                    orderListExpanded = false;
                    orderListLayout.setVisibility(View.GONE);
                    fastOpenArrow.setBackgroundResource(R.drawable.icon_direction_down);
                } else {
                    orderListExpanded = true;
                    orderListLayout.setVisibility(View.VISIBLE);
                    fastOpenArrow.setBackgroundResource(R.drawable.icon_direction_up);
                }
                break;

            case R.id.suredialog:
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
                // the refused card's message closed: the reader listens again
                handler.sendEmptyMessage(40);
                break;

            case R.id.look_bankList:
                Intent intent = new Intent(context, TFT_ShowBankList.class);
                startActivity(intent);
                break;

            case R.id.shuaPay:
            	// The card's English bank name is compared against each card's code. The card type
            	// is parsed as a number: 0 means debit and 1 means credit. Any other value does
            	// nothing.
            	selectedCardId = TFT_Application.getInstance().getCardEnName();
            	String cardType = TFT_Application.getInstance().getCardType();
            	if(cardType != null && !"".equals(cardType)){
            		// parseInt throws on a non-numeric string, because only null and empty values
            		// are screened out first.
            		bankCardType = Integer.parseInt(cardType);
            		logger.debug("bankCardType-----" + bankCardType);
            		if(bankCardType == 0){
            			List<CardPinFields> debitCards = payInfo.primaryCards;
            			boolean support = false;
            			// 借记卡
                		if(debitCards != null && debitCards.size() > 0){
                			for(CardPinFields debitCard:debitCards){
                				// A card is supported when some card's code equals the bank name
                				// taken from TFT_Application, and the loop stops at the first
                				// match. Handler code 0 is sent for a supported card; otherwise a
                				// toast is shown.
                				if(debitCard.code.equals(selectedCardId)){
                					support = true;
                					break;
                				}
                			}
                		}
                		
            			if(support){
            				handler.sendEmptyMessage(0);
            			} else {
            				Toast.makeText(context, R.string.debit_no_support, Toast.LENGTH_LONG).show();
            			}
            		} else if(bankCardType == 1) {
            			boolean support = false;
            			List<CardCvnFields> creditCards = payInfo.cards;
            			if(creditCards != null && creditCards.size() > 0){
            				for(CardCvnFields creditCard:creditCards){
                				if(creditCard.code.equals(selectedCardId)){
                					support = true;
                					break;
                				}
                			}
            			
            				if(support){
            					handler.sendEmptyMessage(0);
            				} else {
            					Toast.makeText(context, R.string.credit_no_support, Toast.LENGTH_LONG).show();
            				}
            			}
            		}
            	}
                break;
        }
    }

    
    @Override
	protected void onDestroy() {
		super.onDestroy();
	}
    
    
    @Override
    protected void onPause() {
    	super.onPause();
    	// reader is set on the worker thread in readCard, so it stays null until a read has
    	// started; after that, it is shut down whenever the screen is paused.
    	if (reader != null) {
    		reader.shutdown();
    	}
    }
    
    
    @Override
    protected void onResume() {
    	super.onResume();
        // Code 40 is posted each time the screen comes back to the foreground; the dialog's
        // confirm button sends the same code.
        handler.sendEmptyMessage(40);
    }
    
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back ends the whole payment only in the card-number layout: AppConfig is reset, then
    	// exitPayment reports failure and exits. Other keys, and back in the swipe layout, get the
    	// default handling.
    	if (fullCardMode && keyCode == KeyEvent.KEYCODE_BACK) {
    		AppConfig.reset();
    		exitPayment();
    		return true;
    	} else {
    		return super.onKeyDown(keyCode, event);
    	}
    }
}
