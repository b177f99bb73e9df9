/*
 * Abstract base screen for picking a payment card from a ListView backed by a CompositeAdapter. A
 * click routes by item type and payType. Bound cards go to the withdraw or top-up screens for pay
 * types 3 and 2. A card whose fields are already parsed goes to the payment-factor screen.
 * Otherwise a RiskGradeRequest asks the server which fields the card needs. onResponse turns the
 * reply into parsed fields, opens the payment-factor screen and posts to ChooseCardHandler, which
 * dismisses the loading dialog or shows errors. bindingMode and selectedIndex carry the clicked
 * row's state from the click to the reply.
 */
package cn.drabevo.tftpay.plugin;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.drabevo.tftpay.plugin.adapter.CompositeAdapter;
import cn.drabevo.tftpay.plugin.util.DialogUtils;
import cn.drabevo.tftpay.plugin.util.AppExitHelper;
import cn.drabevo.tftpay.plugin.card.CardFieldFlags;
import cn.drabevo.tftpay.plugin.card.NoteItem;
import cn.drabevo.tftpay.plugin.card.RequestParams;
import cn.drabevo.tftpay.plugin.message.RiskGradeRequest;
import cn.drabevo.tftpay.plugin.message.MessageCallback;
import cn.drabevo.tftpay.plugin.message.TftMessage;
import cn.drabevo.tftpay.plugin.model.ExtendedAccountType;
import cn.drabevo.tftpay.plugin.config.AppConfig;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({"HandlerLeak"})
public abstract class ChooseCardActivity extends UpdateActivity implements AdapterView.OnItemClickListener, MessageCallback {
    // Holds rows of four kinds that openItem tells apart: ExtendedAccountType, CardFieldFlags,
    // String and NoteItem.
    protected CompositeAdapter adapter;
    // True while the clicked row is a bound card. onResponse reads it to strip holder fields and
    // to attach the bound card.
    private boolean bindingMode = false;
    protected ListView listView;
    // Read from TFT_Application in onCreate. Values 3 and 2 send bound cards to TFT_TixianActivity
    // and TFT_EnterActivity. Values 2, 3 and 4 make Back exit the app.
    protected int payType;
    // Remembered so onResponse can fetch the same bound card from the adapter after the reply.
    private int selectedIndex;
    // Taken from the "mixedpayment_pay" extra, -1 when absent, and passed on to every
    // TFT_Payment_Factor launch.
    private int mixedPayment;

    // Built in the field initialiser, so the no-argument Handler binds to the looper of the thread
    // that creates the activity.
    private Handler chooseCardHandler = new ChooseCardHandler(this);

    // Dispatches a clicked row by the type of its adapter item. For bound and plain cards, a card
    // with parsed set opens the payment-factor screen directly. Otherwise startCardCheck runs and
    // the flow continues in onResponse. Items of any other type do nothing.
    private void openItem(int position) {
        selectedIndex = position;
        Object item = adapter.getItem(position);
        if (item instanceof ExtendedAccountType) {
            logger.log("payType---------" + payType);
            // Pay types 3 and 2 skip the card lookup and hand the bound card straight to the next
            // screen.
            if (payType == 3) {
                ExtendedAccountType bindingInfo = (ExtendedAccountType) item;
                Intent intent = new Intent(context, TFT_TixianActivity.class);
                intent.putExtra("BONGDING_CLASS", bindingInfo);
                startActivity(intent);
                return;
            } else if (payType == 2) {
                ExtendedAccountType bindingInfo = (ExtendedAccountType) item;
                Intent intent = new Intent(context, TFT_EnterActivity.class);
                intent.putExtra("BONGDING_CLASS", bindingInfo);
                startActivity(intent);
                return;
            } else {
                // Set before the lookup so that onResponse later drops the holder fields and
                // attaches this bound card.
                bindingMode = true;
                ExtendedAccountType bindingInfo = (ExtendedAccountType) item;
                RequestParams payOrder = TFT_Application.getInstance().getOrder();
                // Looks up the order's entry for the bound card's type and code. Null means the
                // order offers no such card, which shows the selectBankPayError dialog.
                CardFieldFlags bankAttribute = payOrder.findCard(bindingInfo.type, bindingInfo.code);
                if (bankAttribute == null) {
                    alertDialog = DialogUtils.createMessageDialog(this, getString(R.string.selectBankPayError), null, false);
                } else if (bankAttribute.parsed) {
                    Intent intent = new Intent(context, TFT_Payment_Factor.class);
                    intent.putExtra("PARAMATER_CLASS", bankAttribute);
                    intent.putExtra("BONGDING_CLASS", bindingInfo);
                    intent.putExtra("mixedpayment_pay", mixedPayment);
                    // Same mapping as in onResponse: type 0 gives 1002, anything else 1003.
                    if (bankAttribute.type == 0) {
                        intent.putExtra("CARDTYPE", 1002);
                    } else {
                        intent.putExtra("CARDTYPE", 1003);
                    }
                    startActivity(intent);
                    return;
                } else {
                    // startCardCheck puts merchantId into the request's merchantId and packageName
                    // into its riskGrade.
                    startCardCheck(payOrder.merchantId, payOrder.packageName, bindingInfo.code, bindingInfo.type);
                    return;
                }
            }
        } else if (item instanceof CardFieldFlags) {
            CardFieldFlags bankAttribute;
            bindingMode = false;
            bankAttribute = (CardFieldFlags) item;
            // For a plain card row the name, not the code, decides the more-bank case.
            String bankId = bankAttribute.name;
            // A bankId equal to the "更多银行..." row name opens the more-bank list instead of paying.
            if ("更多银行...".equals(bankId)) {
                Intent intent = new Intent(context, TFT_MoreBankActivity.class);
                // The card type is passed to the more-bank list as "CARDTYPE".
                intent.putExtra("CARDTYPE", bankAttribute.type);
                startActivity(intent);
            } else if (bankAttribute.parsed) {
                Intent intent = new Intent(context, TFT_Payment_Factor.class);
                intent.putExtra("PARAMATER_CLASS", bankAttribute);
                intent.putExtra("mixedpayment_pay", mixedPayment);
                startActivity(intent);
                return;
            } else {
                RequestParams payOrder = TFT_Application.getInstance().getOrder();
                String payWay = payOrder.packageName;
                // A null or empty gateway falls back to "00" here, while the bound-card path
                // passes packageName unchanged.
                if (payWay == null || "".equals(payWay)) {
                    payWay = "00";
                }
                startCardCheck(payOrder.merchantId, payWay, bankAttribute.code, bankAttribute.type);
                return;
            }
        } else if (item instanceof String) {
            // A String row opens the business pay-ways screen and a NoteItem row the card-swipe
            // screen. Both clear bindingMode.
            bindingMode = false;
            startActivity(new Intent(context, TFT_BusinessPayways.class));
        } else if (item instanceof NoteItem) {
            bindingMode = false;
            startActivity(new Intent(context, TFT_PayCenter_Shuaka.class));
        }
    }

    // Sends a RiskGradeRequest with this activity as callback, then shows a loading dialog that
    // ChooseCardHandler dismisses later. orderAmt fills merchantId, gateWayId fills riskGrade and
    // puabkNum fills cardBankEn.
    private void startCardCheck(String orderAmt, String gateWayId, String puabkNum, int cardType) {
        RiskGradeRequest cardInfoRequest = new RiskGradeRequest();
        cardInfoRequest.merchantId = orderAmt;
        cardInfoRequest.cardBankEn = puabkNum;
        cardInfoRequest.riskGrade = gateWayId;
        cardInfoRequest.cardType = cardType;
        cardInfoRequest.callback = this;
        cardInfoRequest.send();
        progressDialog = LoadingDialog.create(this, R.string.checkingCardInfo);
        progressDialog.show();
    }

    // Always returns false. On success for code 561166 it finds the card again from the echoed
    // type and bank code, rebuilds its field list from payParameters and starts the payment-factor
    // screen.
    @Override
    public boolean onResponse(TftMessage response) {
        String businessCode = response.getBusinessCode();
        String errorcode = response.getErrorCode();
        this.logger.log("recv rsp， BusinessCode:---" + businessCode + ", Errorcode:---" + errorcode);
        // Only error code "0000000000" counts as success. Any other code shows the error text
        // through chooseCardHandler.
        if ("0000000000".equals(response.getErrorCode())) {
            // Only business code 561166 is acted on, and its response is cast to RiskGradeRequest.
            // Other successful replies are ignored.
            if ("561166".equals(businessCode)) {
                RequestParams payOrder = TFT_Application.getInstance().getOrder();
                RiskGradeRequest req = (RiskGradeRequest) response;
                CardFieldFlags bankAttribute = payOrder.findCard(req.cardType, req.cardBankEn);
                if (bankAttribute != null) {
                    // payParameters must be non-null. It is comma separated: "UserName,BankCardNo"
                    // gives two entries.
                    String[] ss = req.payParameters.trim().split(",");
                    if (ss == null) {
                        return false;
                    }
                    // Copied into an ArrayList because entries are removed below, and the array
                    // from split has a fixed size.
                    List<String> array = new ArrayList();
                    for (String s : ss) {
                        array.add(s);
                    }
                    // a bound card already carries the holder's name, ID number and card number
                    if (array != null && array.size() > 0 && this.bindingMode) {
                        if (array.contains("UserName")) {
                            // remove(Object) drops only the first match, so a name listed twice
                            // leaves one copy behind.
                            array.remove("UserName");
                        }
                        if (array.contains("UseridNo")) {
                            array.remove("UseridNo");
                        }
                        if (array.contains("BankCardNo")) {
                            array.remove("BankCardNo");
                        }
                    }
                    // parseFields gets only what remains. For "UserName,BankCardNo,Phone" in
                    // binding mode that is just Phone.
                    bankAttribute.parseFields(array);
                }
                Intent intent = new Intent(context, TFT_Payment_Factor.class);
                intent.putExtra("PARAMATER_CLASS", bankAttribute);
                intent.putExtra("mixedpayment_pay", mixedPayment);
                // Only bound-card launches carry BONGDING_CLASS and CARDTYPE, using the row saved
                // in selectedIndex at click time.
                if (bindingMode) {
                    intent.putExtra("BONGDING_CLASS", (ExtendedAccountType) adapter.getItem(selectedIndex));
                    if (bankAttribute.type == 0) {
                        intent.putExtra("CARDTYPE", 1002);
                    } else {
                        intent.putExtra("CARDTYPE", 1003);
                    }
                }
                startActivity(intent);
                // Code 10000 dismisses the loading dialog 800 ms after the next screen is started.
                chooseCardHandler.sendEmptyMessageDelayed(10000, 800);
            }
        } else {
            // Posted to chooseCardHandler so the dialog is built on the handler's thread, whichever
            // thread delivers the response.
            this.chooseCardHandler.obtainMessage(10001, response.getErrorMsg()).sendToTarget();
        }
        return false;
    }

    // Sets up the list divider and click listener, creates the adapter, and reads payType and the
    // mixed-payment extra.
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tft_choose_card);
        this.listView = (ListView) findViewById(R.id.carList);
        this.listView.setDivider(getResources().getDrawable(R.drawable.line_1));
        this.listView.setOnItemClickListener(this);
        this.adapter = new CompositeAdapter(this.context);
        this.payType = TFT_Application.getInstance().getPayType();
        this.mixedPayment = getIntent().getIntExtra("mixedpayment_pay", -1);

        LinearLayout paddingLinearLayout = (LinearLayout) findViewById(R.id.padding_layout_linear);
        paddingLinearLayout.setMinimumWidth(this.screenWidth);
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    // Only clicks from the carList view reach openItem. The case falls through to an empty
    // default.
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        switch (adapterView.getId()) {
            case R.id.carList:
                openItem(position);
            default:
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back (key code 4) resets AppConfig and exits the whole app for pay types 2, 3 and 4 or
        // pay modes 5 and 6, instead of returning to the previous screen.
        if ((this.payType == 3 || this.payType == 2 || this.payType == 4 || 5 == TFT_Application.getInstance().getPayMode() || 6 == TFT_Application.getInstance().getPayMode()) && keyCode == 4) {
            AppConfig.reset();
            AppExitHelper.exit(this.context);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
