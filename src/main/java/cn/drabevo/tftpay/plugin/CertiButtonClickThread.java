/*
 * Dispatches on the clicked button's id to one of four flows that share the password gate and key
 * load. bindbankcard sends 6 so the handler opens the add-card screen, and certi_look sends 0 to
 * show the certificate. certi_update renews the certificate over the network and sends 2 or 3, and
 * deletebankcard deletes a card on the server, edits the cached card list and sends 8 or 11.
 * Results go into activity fields (certiPassword, userKeyResult, renewResult, cardEditResult)
 * before each message is sent, because CertiCheckPasswordHandler reads them afterwards on the UI
 * thread.
 */
package cn.drabevo.tftpay.plugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;

import cn.drabevo.tftpay.plugin.net.TlsSocketClient;
import cn.drabevo.tftpay.plugin.api.PaymentApi;
import cn.drabevo.tftpay.plugin.api.result.CardEditResult;
import cn.drabevo.tftpay.plugin.api.result.CertiResult;
import cn.drabevo.tftpay.plugin.card.CardInfo;
import cn.drabevo.tftpay.plugin.card.CardSession;
import cn.drabevo.tftpay.plugin.pin.HashUtil;
import cn.drabevo.tftpay.plugin.pin.CertUtil;
import cn.drabevo.tftpay.plugin.pin.SecureResult;
import cn.drabevo.tftpay.plugin.transport.BundleTransport;
import cn.drabevo.tftpay.plugin.util.AccountManager;

/**
 * Runs the action for the clicked button off the UI thread and reports to activity.handler. Every
 * branch reads the password, continues only if checkPassword returns true, then loads the user key
 * with it. After the load, "0000000000" goes on, "9000000022" sends 7, and any other code sends 1,
 * which the handler counts as a wrong password.
 */
final class CertiButtonClickThread extends Thread {

    /**
     * Only the view's id is used, in run, to pick the flow.
     */
    private final Button button;
    private CertiCheckPasswordActivity activity;

    CertiButtonClickThread(CertiCheckPasswordActivity certiCheckPasswordActivity, Button button) {
        super();
        this.activity = certiCheckPasswordActivity;
        this.button = button;
    }

    @Override
    public final void run() {
        switch (button.getId()) {
            case R.id.bindbankcard:
                // The password is stored on the activity rather than kept local because the
                // handler's case 6 passes certiPassword on to AddBankCardActivity as the cfcapwd
                // extra.
                activity.certiPassword = activity.certiPasswordEdit.getText()
                        .toString();
                // When checkPassword returns false, this thread sends no message.
                if (CertiCheckPasswordActivity
                        .checkPassword(activity, activity.certiPassword)) {
                    activity.userKeyResult = CertUtil.loadUserKey(
                            activity.context, activity.certiPassword);
                    if ("0000000000".equals(activity.userKeyResult.errorCode)) {
                        activity.handler.sendEmptyMessage(6);
                    } else if ("9000000022".equals(activity.userKeyResult.errorCode)) {
                        activity.handler.sendEmptyMessage(7);
                    } else {
                        activity.handler.sendEmptyMessage(1);
                    }
                }
                break;

            case R.id.certi_look:
                activity.certiPassword = activity.certiPasswordEdit.getText()
                        .toString();
                if (CertiCheckPasswordActivity
                        .checkPassword(activity, activity.certiPassword)) {
                    // This branch has the same gate as the bind branch, but its success code is 0,
                    // so the handler opens ShowCerActivity.
                    activity.userKeyResult = CertUtil.loadUserKey(
                            activity.context, activity.certiPassword);
                    if ("0000000000".equals(activity.userKeyResult.errorCode)) {
                        activity.handler.sendEmptyMessage(0);
                    } else if ("9000000022".equals(activity.userKeyResult.errorCode)) {
                        activity.handler.sendEmptyMessage(7);
                    } else {
                        activity.handler.sendEmptyMessage(1);
                    }
                }
                break;
            case R.id.certi_update:
                activity.certiPassword = activity.certiPasswordEdit.getText()
                        .toString();
                if (CertiCheckPasswordActivity
                        .checkPassword(activity, activity.certiPassword)) {
                    activity.userKeyResult = CertUtil.loadUserKey(
                            activity.context, activity.certiPassword);
                    if ("0000000000".equals(activity.userKeyResult.errorCode)) {
                        // A fresh key pair comes from buildCertSummary. Its text form is sent as
                        // publicKey, and its data form is stored only after the server accepts it.
                        SecureResult keyPair = CertUtil.buildCertSummary();
                        SharedPreferences sharedPreferences = activity.context
                                .getSharedPreferences("data",
                                        Context.MODE_PRIVATE);
                        // 上传公钥，获取签名证书
                        Bundle bundle = new Bundle();
                        // The phone number is the ACCOUNT entry of the private data preferences,
                        // or an empty string when that entry is absent.
                        bundle.putString("PhoneNumber",
                                sharedPreferences.getString("ACCOUNT", ""));
                        bundle.putString("publicKey", keyPair.getText());
                        CertiResult certiResult = new CertiResult();
                        // The request goes out under code 561115 through a TLS socket, and the
                        // reply is unpacked into a Bundle; this network round trip stays off the
                        // UI thread.
                        Bundle returnBundle = BundleTransport.unpack(
                                new TlsSocketClient(activity.context,
                                        BundleTransport.pack("561115", bundle)).getResponse());
                        // The reply fields are copied into a CertiResult and kept in renewResult,
                        // so the outcome stays on the activity after this thread ends.
                        certiResult.errorCode = returnBundle.getString("Errorcode");
                        certiResult.returnMessage = returnBundle.getString("returnMessage");
                        certiResult.signCertPem = returnBundle.getString("signCertPem");
                        activity.renewResult = certiResult;
                        if ("0000000000".equals(activity.renewResult.errorCode)) {
                            // The new key is stored under the current certificate password, then
                            // the signed certificate is saved. Both steps run only when the reply
                            // code is 0000000000, so a refused renewal writes nothing here.
                            CertUtil.storeUserKey(activity.context,
                                    keyPair.getData(), activity.certiPassword);
                            CertUtil.saveCert(activity.context,
                                    activity.renewResult.signCertPem);
                            // the renewed certificate's serial, which AccountManager.init checks
                            sharedPreferences.edit().putString("MD5Serial",
                                    HashUtil.hash(CertUtil.readCert(activity.context).serialNumber)).commit();
                            // Code 2 makes the handler reset the error counter and open
                            // CertiUpdateSuccessActivity. Code 3 only shows a failure toast.
                            activity.handler.sendEmptyMessage(2);
                        } else {
                            activity.handler.sendEmptyMessage(3);
                        }
                    } else if ("9000000022".equals(activity.userKeyResult.errorCode)) {
                        activity.handler.sendEmptyMessage(7);
                    } else {
                        activity.handler.sendEmptyMessage(1);
                    }
                }
                break;
            case R.id.deletebankcard:
                activity.certiPassword = activity.certiPasswordEdit.getText()
                        .toString();
                if (CertiCheckPasswordActivity
                        .checkPassword(activity, activity.certiPassword)) {
                    activity.userKeyResult = CertUtil.loadUserKey(
                            activity.context, activity.certiPassword);
                    if ("0000000000".equals(activity.userKeyResult.errorCode)) {
                        SharedPreferences sharedPreferences = activity.context.getSharedPreferences("data",
                                Context.MODE_PRIVATE);
                        String account = sharedPreferences.getString("ACCOUNT", "");
                        // This is the shared in-memory session whose cards list is edited below
                        // after the server confirms the deletion.
                        CardSession cardSession = AccountManager.account;
                        // The card to delete comes from the cardNumber extra of the intent that
                        // started the activity.
                        String cardNumber = activity.getIntent().getExtras().getString("cardNumber");
                        // The server call uses CardSession.appContext rather than the activity's
                        // context and sends the account, card number and certificate password.
                        CardEditResult editResult = PaymentApi.deleteCard(CardSession.appContext,
                                account, cardNumber, activity.certiPassword);
                        // The local list changes only when both the code and the edit flag report
                        // success, which are the same conditions under which code 8 is sent below.
                        if ("0000000000".equals(editResult.errorCode)
                                && CardEditResult.SUCCESS.equals(editResult.editFlag)) {
                            // 从本地卡列表中移除该卡，若为默认卡则改用剩余的第一张卡
                            for (int index = 0; index < cardSession.cards.size(); index++) {
                                // Cards are matched by their exact cardNo. The loop stops at the
                                // first match, so at most one entry is removed.
                                if (cardNumber.equals(((CardInfo) cardSession.cards.get(index)).cardNo)) {
                                    cardSession.cards.remove(index);
                                    // defaultCardNo is compared against the hash of the trimmed
                                    // number. For example, deleting the default card from a list
                                    // of three leaves two, and the first of those becomes the
                                    // default. If the list is now empty, setDefaultCard is not
                                    // called and defaultCardNo stays as it was.
                                    if (HashUtil.hash(cardNumber.trim()).equals(cardSession.defaultCardNo)
                                            && !cardSession.cards.isEmpty()) {
                                        cardSession.setDefaultCard(((CardInfo) cardSession.cards.get(0)).cardNo);
                                    }
                                    break;
                                }
                            }
                        }
                        activity.cardEditResult = editResult;
                        // Any other code, or a non-success edit flag, sends 11, and the handler
                        // shows cardEditResult.returnMessage as a toast.
                        if ("0000000000".equals(activity.cardEditResult.errorCode)) {
                            if (CardEditResult.SUCCESS.equals(activity.cardEditResult.editFlag)) {
                                activity.handler.sendEmptyMessage(8);
                            } else {
                                activity.handler.sendEmptyMessage(11);
                            }
                        } else {
                            activity.handler.sendEmptyMessage(11);
                        }
                    } else if ("9000000022".equals(activity.userKeyResult.errorCode)) {
                        activity.handler.sendEmptyMessage(7);
                    } else {
                        activity.handler.sendEmptyMessage(1);
                    }
                }
                break;

            default:
                break;
        }
    }
}
