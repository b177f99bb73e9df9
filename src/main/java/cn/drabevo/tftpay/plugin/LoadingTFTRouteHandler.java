/*
 * Routes the loading activity's outcomes on the handler's thread. Message 10000 picks the next
 * payment screen from the application's pay mode, and 20002 does the same after an update is
 * declined, passing the update flag and download URL on. 20001 shows the force-update dialog,
 * 20000 hands login data back to the activity and 30000 shows its stored error message. The
 * remaining codes report a fixed result code and status text to the app-wide PayCallback when one
 * is registered, then finish the activity. On both routing paths, pay mode 5 checks the card bank
 * name and card type held by the application before asking the activity to check the card.
 */
package cn.drabevo.tftpay.plugin;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;
import cn.drabevo.tftpay.plugin.ipc.PayCallback;
import cn.drabevo.tftpay.plugin.util.DialogUtils;
import cn.drabevo.tftpay.plugin.card.RequestParams;

class LoadingTFTRouteHandler extends Handler {

    final TFT_LoadingTFT activity;

    LoadingTFTRouteHandler(TFT_LoadingTFT activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        // Modes 3, 5 and 6 each leave the switch inside their own branch; any other mode falls
        // through to the mode 8 check and the bank card test below.
        case 10000: {// 跳转到对应的支付界面
            Intent intent = null;
            // Mode 3 opens the business pay ways screen with no extras and closes this one.
            if (3 == TFT_Application.getInstance().getPayMode()) {// 判断是否为直接跳转至收款付款界面
                intent = new Intent(activity.context,
                        TFT_BusinessPayways.class);
                activity.startActivity(intent);
                activity.finish();
                break;
            }
            // 判断是否直接跳到自定义信用卡
            else if (5 == TFT_Application.getInstance().getPayMode()) {
                // Set false on this route, while the 20002 route sets it true, so the two routes
                // leave different values on the activity before checkCardInfo runs.
                activity.needUpdate = false;
                RequestParams orderInfo = TFT_Application.getInstance()
                        .getOrder();
                // reserveParam serves as the order time; a null becomes an empty string, so
                // checkCardInfo never receives null for it.
                String orderTime = orderInfo.reserveParam;
                if (orderTime == null
                        || "".equals(orderTime)) {
                    orderTime = "";
                }
                String cardBankEn = TFT_Application.getInstance().getCardEnName();
                // A null or empty bank English name stops the flow: a toast, result 7 with
                // pay_status_exception if a callback exists, then finish.
                if (cardBankEn == null || "".equals(cardBankEn)) {
                    Toast.makeText(activity.context, R.string.mCardBankEn, Toast.LENGTH_LONG).show();
                    PayCallback payStatusCallback = TFT_Application.getInstance()
                            .getCallback();
                    String statusText = activity.getString(R.string.pay_status_exception);
                    if (payStatusCallback != null) {
                        payStatusCallback.onResult(7, statusText);
                    }
                    activity.finish();
                    break;
                }
                
                String cardType = TFT_Application.getInstance().getCardType();
                // A null or empty card type is rejected the same way, with the mCardBankType toast
                // and result 7.
                if (cardType == null || "".equals(cardType)) {
                    Toast.makeText(activity.context, R.string.mCardBankType, Toast.LENGTH_LONG).show();
                    PayCallback payStatusCallback = TFT_Application.getInstance()
                            .getCallback();
                    String statusText = activity.getString(R.string.pay_status_exception);
                    if (payStatusCallback != null) {
                        payStatusCallback.onResult(7, statusText);
                    }
                    activity.finish();
                    break;
                }
                if (!cardType.matches("")) {
                    Toast.makeText(activity.context, R.string.mCardBankType, Toast.LENGTH_LONG).show();
                    PayCallback payStatusCallback = TFT_Application.getInstance()
                            .getCallback();
                    String statusText = activity.getString(R.string.pay_status_exception);
                    if (payStatusCallback != null) {
                        payStatusCallback.onResult(7, statusText);
                    }
                    activity.finish();
                    break;
                }
                
                // The card type is parsed as an int, so a value that is not a decimal integer
                // would throw NumberFormatException here.
                activity.checkCardInfo(orderInfo.orderNumber, orderTime, cardBankEn, Integer.parseInt(cardType));
                break;
            } else if (6 == TFT_Application.getInstance().getPayMode()) {// 判断是否直接跳到POS交易

                intent = new Intent(activity.context,
                        TFT_POSPayAcitivity.class);
                activity.startActivity(intent);
                activity.finish();
                break;
            } else {

                // Other modes only log here and go on to the checks below.
                Log.d("", "新信用卡部分跳转到新加界面");

            }

            // Mode 8 goes straight to the credit card screen.
            if (8 == TFT_Application.getInstance().getPayMode()) {// 判断是否直接跳转到信用卡页面
                intent = new Intent(activity.context,
                        TFT_CreditActivity.class);
                activity.startActivity(intent);
                activity.finish();
                break;
            }
            String bankCard = TFT_Application.getInstance().getBankCardNumber();
            // A number that is null or shorter than 16 characters counts as no card and opens the
            // cashier; a 19-digit number goes to TFT_PayCenter_Shuaka as the bankCard extra, while
            // a 12-digit one goes to the cashier.
            if (bankCard == null || bankCard.length()<16) {// 没有银行卡
                intent = new Intent(activity.context,
                        TFT_CashierActivity.class);
                activity.startActivity(intent);
            } else {// 有银行卡，贴卡
                intent = new Intent(activity.context,
                        TFT_PayCenter_Shuaka.class);
                intent.putExtra("bankCard", bankCard);
                activity.startActivity(intent);
            }
            // Both card paths close the loading activity after starting the next screen.
            activity.finish();
            break;
        }
        // The order is already paid: result 2 with the order_status_payed text.
        case 10001: {
            PayCallback payStatusCallback = TFT_Application.getInstance()
                    .getCallback();
            String statusText = activity
                    .getString(R.string.order_status_payed);
            if (payStatusCallback != null) {
                payStatusCallback.onResult(2,
                        statusText);
            }
            activity.finish();
            break;
        }

        // Both codes share the order exception report, result 1.
        case 10002:
        case 20003: {
            PayCallback payStatusCallback = TFT_Application.getInstance()
                    .getCallback();
            String statusText = activity
                    .getString(R.string.order_status_exception);
            if (payStatusCallback != null) {
                payStatusCallback
                        .onResult(1,
                                statusText);
            }
            activity.finish();
            break;
        }
        // Over the limit: result 13 with the order_status_overlimit text.
        case 10003: {
            PayCallback payStatusCallback = TFT_Application.getInstance()
                    .getCallback();
            String statusText = activity
                    .getString(R.string.order_status_overlimit);
            if (payStatusCallback != null) {
                payStatusCallback
                        .onResult(13,
                                statusText);
            }
            activity.finish();
            break;
        }
        case 20000: {
            // obj must be non-null, since toString() is called on it.
            activity.applyLoginInfo(msg.obj.toString());
            break;
        }
        case 20001: {// 强制更新
            // Unlike the failure cases, this one does not finish the activity; it stays open
            // behind the dialog, which is kept in activity.alertDialog.
            activity.alertDialog = DialogUtils.createMessageDialog(activity,
                    activity.getString(R.string.force_update), activity, activity);
            break;
        }
        // Each route here adds needUpdate true and the activity's downloadUrl as extras, except
        // mode 5, which sets the activity's needUpdate field before the same card check as the
        // 10000 route.
        case 20002: {
            // 放弃更新，判断是收款付款，还是信用卡
            Intent intent = null;
            if (3 == TFT_Application.getInstance().getPayMode()) {// 判断是否为直接跳转至收款付款界面
                intent = new Intent(activity.context,
                        TFT_BusinessPayways.class);
                intent.putExtra("needUpdate", true);
                intent.putExtra("downloadUrl", activity.downloadUrl);
                activity.startActivity(intent);
                activity.finish();
            }
            // 判断是否直接跳到自定义信用卡
            else if (5 == TFT_Application.getInstance().getPayMode()) {
                activity.needUpdate = true;
                RequestParams orderInfo = TFT_Application.getInstance()
                        .getOrder();
                String orderTime = orderInfo.reserveParam;
                if (orderTime == null
                        || "".equals(orderTime)) {
                    orderTime = "";
                }
                String cardBankEn = TFT_Application.getInstance().getCardEnName();
                if (cardBankEn == null || "".equals(cardBankEn)) {
                    Toast.makeText(activity.context, R.string.mCardBankEn, Toast.LENGTH_LONG).show();
                    PayCallback payStatusCallback = TFT_Application.getInstance()
                            .getCallback();
                    String statusText = activity.getString(R.string.pay_status_exception);
                    if (payStatusCallback != null) {
                        payStatusCallback.onResult(7, statusText);
                    }
                    activity.finish();
                    break;
                }
                
                String cardType = TFT_Application.getInstance().getCardType();
                if (cardType == null || "".equals(cardType)) {
                    Toast.makeText(activity.context, R.string.mCardBankType, Toast.LENGTH_LONG).show();
                    PayCallback payStatusCallback = TFT_Application.getInstance()
                            .getCallback();
                    String statusText = activity.getString(R.string.pay_status_exception);
                    if (payStatusCallback != null) {
                        payStatusCallback.onResult(7, statusText);
                    }
                    activity.finish();
                    break;
                }
                if (!cardType.matches("")) {
                    Toast.makeText(activity.context, R.string.mCardBankType, Toast.LENGTH_LONG).show();
                    PayCallback payStatusCallback = TFT_Application.getInstance()
                            .getCallback();
                    String statusText = activity.getString(R.string.pay_status_exception);
                    if (payStatusCallback != null) {
                        payStatusCallback.onResult(7, statusText);
                    }
                    activity.finish();
                    break;
                }
                
                activity.checkCardInfo(orderInfo.orderNumber, orderTime, cardBankEn, Integer.parseInt(cardType));
               
            } else if (6 == TFT_Application.getInstance().getPayMode()) {// 判断是否直接跳到POS交易

                intent = new Intent(activity.context,
                        TFT_POSPayAcitivity.class);
                // Only the POS route adds ISBANKBARDPAY true.
                intent.putExtra("ISBANKBARDPAY", true);
                intent.putExtra("needUpdate", true);
                intent.putExtra("downloadUrl", activity.downloadUrl);
                activity.startActivity(intent);
                activity.finish();

            } else {

                // Unlike the 10000 route, any mode other than 3, 5 and 6 comes here, mode 8
                // included, and goes to the cashier without the bank card number being checked.
                intent = new Intent(activity.context,
                        TFT_CashierActivity.class);
                intent.putExtra("needUpdate", true);
                intent.putExtra("downloadUrl", activity.downloadUrl);
                activity.startActivity(intent);
                activity.finish();

            }

            break;
        }

        /** 错误提示 **/
        case 30000:
            // The text is read from the activity's errorMessage field, so that field must be set
            // before 30000 is posted.
            activity.showErrorDialog(activity.errorMessage);
            break;
        // Codes 40001 to 40005 each report a missing input or a failure with their own result, 8
        // to 12 in order, and status text, then finish.
        case 40001: {
            PayCallback payStatusCallback = TFT_Application.getInstance()
                    .getCallback();
            String statusText = activity
                    .getString(R.string.no_merchant_no);
            if (payStatusCallback != null) {
                payStatusCallback.onResult(8,
                        statusText);
            }
            activity.finish();
            break;
        }
        case 40002: {
            PayCallback payStatusCallback = TFT_Application.getInstance()
                    .getCallback();
            String statusText = activity
                    .getString(R.string.no_order_no);
            if (payStatusCallback != null) {
                payStatusCallback.onResult(9,
                        statusText);
            }
            activity.finish();
            break;
        }
        case 40003: {
            PayCallback payStatusCallback = TFT_Application.getInstance()
                    .getCallback();
            String statusText = activity.getString(R.string.no_name);
            if (payStatusCallback != null) {
                payStatusCallback.onResult(10,
                        statusText);
            }
            activity.finish();
            break;
        }
        case 40004: {
            PayCallback payStatusCallback = TFT_Application.getInstance()
                    .getCallback();
            String statusText = activity.getString(R.string.no_id);
            if (payStatusCallback != null) {
                payStatusCallback.onResult(11,
                        statusText);
            }
            activity.finish();
            break;
        }
        case 40005: {
            PayCallback payStatusCallback = TFT_Application.getInstance()
                    .getCallback();
            String statusText = activity.getString(R.string.warn_get);
            if (payStatusCallback != null) {
                payStatusCallback.onResult(12,
                        statusText);
            }
            activity.finish();
            break;
        }
        // The progress dialog is dismissed only if it is showing, and the activity finishes
        // without reporting anything to the callback.
        case 100000: {
            if (activity.progressDialog != null
                    && activity.progressDialog.isShowing()) {
                activity.progressDialog.dismiss();
            }
            activity.finish();
            break;
        }
        }

    }

}
