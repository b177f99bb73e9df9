/*
 * Client calls to a card-payment service, each a static method that needs no prior setup and
 * shares no state with the others. Each one copies its arguments into a Bundle under fixed keys
 * and wraps it with a six-character transaction code via BundleTransport. It sends the result
 * through TlsSocketClient, unpacks the reply Bundle and copies named fields into a result object.
 * Card and payment calls sign the request with a private key that PluginConfig loads from the
 * caller's certificate password, while registration and PIN calls use plain pack. Every method
 * except registerUser catches all exceptions and returns a fixed ten-digit error code with a
 * Chinese message. checkUpdate instead compares version codes from an XML document.
 */
package cn.drabevo.tftpay.plugin.api;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import cn.drabevo.tftpay.plugin.api.result.AuthResult;
import cn.drabevo.tftpay.plugin.api.result.CardEditResult;
import cn.drabevo.tftpay.plugin.api.result.CardInfoResult;
import cn.drabevo.tftpay.plugin.api.result.CertResult;
import cn.drabevo.tftpay.plugin.api.result.CertiQueryResult;
import cn.drabevo.tftpay.plugin.api.result.PaymentResult;
import cn.drabevo.tftpay.plugin.api.result.PinResult;
import cn.drabevo.tftpay.plugin.common.CertCrypto;
import cn.drabevo.tftpay.plugin.net.TlsSocketClient;
import cn.drabevo.tftpay.plugin.transport.BundleTransport;
import cn.drabevo.tftpay.plugin.protocol.UpdateXmlHandler;
import cn.drabevo.tftpay.plugin.security.PluginConfig;

import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public final class PaymentApi {
    /**
     * Sends transaction 561110 unsigned. It has no try/catch, so exceptions from the connection or
     * from unpacking reach the caller instead of becoming an error code.
     */
    public static AuthResult registerUser(Context context, String phoneNumber, String userName, String engName,
            String idTypeCode, String userIdNo, String email, String cardNo, String publicKey) {
        Bundle queryPara = new Bundle();
        AuthResult authResult = new AuthResult();
        queryPara.putString("PhoneNumber", phoneNumber);
        queryPara.putString("userName", userName);
        queryPara.putString("engName", engName);
        queryPara.putString("idTypeCode", idTypeCode);
        queryPara.putString("userIdNo", userIdNo);
        queryPara.putString("email", email);
        queryPara.putString("Cardno", cardNo);
        queryPara.putString("publicKey", publicKey);

        // The two-argument TlsSocketClient constructor takes no host or port, unlike the payment
        // calls, which name PayIP and PayPort1 explicitly.
        TlsSocketClient certiRequest = new TlsSocketClient(context, BundleTransport.pack("561110", queryPara));
        Bundle bundle = BundleTransport.unpack(certiRequest.getResponse());
        // Reply keys are case-sensitive ("Errorcode", "Pinflag"). A key the server spells
        // differently comes back as null rather than raising an error.
        authResult.errorCode = bundle.getString("Errorcode");
        authResult.returnMessage = bundle.getString("returnMessage");
        authResult.flag = bundle.getString("Flag");
        authResult.pinFlag = bundle.getString("Pinflag");
        return authResult;
    }

    /**
     * errorCode starts as ten zeros and stays that way on success. Any failure, whether a bad URL,
     * I/O, parsing, package lookup or a missing field, becomes 9000000017.
     */
    public static CertiQueryResult checkUpdate(Context context) {
        CertiQueryResult updateCheckResult = new CertiQueryResult();
        updateCheckResult.errorCode = "0000000000";
        try {
            // A malformed setting value throws MalformedURLException here, which the catch below
            // turns into the network error.
            URL url = new URL(PluginConfig.getSetting("UpdateURL"));
            // The address setting points the update server at a plain-HTTP stand-in
            if (!HostResolver.host(url.getHost()).equals(url.getHost()))
                url = new URL("http", HostResolver.host(url.getHost()), HostResolver.port(443), url.getFile());
            // The XML is parsed in one SAX pass. UpdateXmlHandler collects what it finds into a
            // Bundle that is read once parsing ends.
            InputStream inputStream = url.openStream();
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();
            UpdateXmlHandler handler = new UpdateXmlHandler();
            parser.parse(inputStream, handler);
            Bundle bundle = handler.getResult();
            // The download URL is parsed before the version check, but it is stored only when an
            // update is reported.
            Uri uri = Uri.parse(bundle.getString("AppURL"));
            // The installed versionCode is turned into a decimal string, so versionCode 12 becomes
            // "12" for the string comparison below.
            String version = String
                    .valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
            // Any mismatch counts as an update, not only a newer version: a server value of "11"
            // against an installed "12" still sets hasUpdate. A missing versionCode throws
            // NullPointerException, which is reported as 9000000017.
            if (!bundle.getString("versionCode").equals(version)) {
                updateCheckResult.hasUpdate = true;
                updateCheckResult.updateUrl = uri;
            } else {
                updateCheckResult.hasUpdate = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            updateCheckResult.errorCode = "9000000017";
            updateCheckResult.returnMessage = "网络异常";
        }
        return updateCheckResult;
    }

    /**
     * Encrypts the password with CertCrypto using cardNo, then sends transaction 561140.
     * Encryption and network failures alike return 9000000005.
     */
    public static PinResult createCardPin(Context context, String phoneNumber, String password, String cardNo) {
        Bundle queryPara = new Bundle();
        queryPara.putString("PhoneNumber", phoneNumber);
        queryPara.putString("Cardno", cardNo);
        PinResult pinResult = new PinResult();
        try {
            // Only the encrypted form goes into the Bundle; the plain password is never sent.
            String certpin = CertCrypto.encryptWithCert(context, password, cardNo);
            queryPara.putString("Cardpin", certpin);
            TlsSocketClient certiRequest = new TlsSocketClient(context, BundleTransport.pack("561140", queryPara));
            Bundle bundle = BundleTransport.unpack(certiRequest.getResponse());
            pinResult.errorCode = bundle.getString("Errorcode");
            pinResult.returnMessage = bundle.getString("returnMessage");
        } catch (Exception e) {
            e.printStackTrace();
            pinResult.errorCode = "9000000005";
            pinResult.returnMessage = "生成卡密失败";
        }
        return pinResult;
    }

    /**
     * Works like createCardPin but sends Pinflag instead of Cardno, since cardNo is used only for
     * encryption. It uses transaction 561116, also returns signCertPem, and fails with 9000000004
     * and the same message text.
     */
    public static PinResult requestSignCert(Context context, String phoneNumber, String pinFlag, String password,
            String cardNo) {
        Bundle queryPara = new Bundle();
        queryPara.putString("PhoneNumber", phoneNumber);
        queryPara.putString("Pinflag", pinFlag);
        PinResult pinResult = new PinResult();
        try {
            String certpin = CertCrypto.encryptWithCert(context, password, cardNo);
            queryPara.putString("Cardpin", certpin);
            TlsSocketClient certiRequest = new TlsSocketClient(context, BundleTransport.pack("561116", queryPara));
            Bundle bundle = BundleTransport.unpack(certiRequest.getResponse());
            pinResult.errorCode = bundle.getString("Errorcode");
            pinResult.returnMessage = bundle.getString("returnMessage");
            pinResult.signCertPem = bundle.getString("signCertPem");
        } catch (Exception e) {
            e.printStackTrace();
            pinResult.errorCode = "9000000004";
            pinResult.returnMessage = "生成卡密失败";
        }
        return pinResult;
    }

    /**
     * Transaction BNK002, signed and sent to PayIP:PayPort1. All order fields, including transAmt,
     * pass through unchanged as strings.
     */
    public static PaymentResult payOrder(Context context, String certUserPassword, String userPhoneNo, String payNumber,
            String orderNumber, String productName, String merchant, String transAmt, String orderDate, String status,
            String productDes, String cardNo) {
        Bundle queryPara = new Bundle();
        queryPara.putString("PhoneNumber", userPhoneNo);
        queryPara.putString("Paynumber", payNumber);
        queryPara.putString("Ordernumber", orderNumber);
        queryPara.putString("Productname", productName);
        queryPara.putString("Merchant", merchant);
        queryPara.putString("Transamt", transAmt);
        queryPara.putString("Orderdate", orderDate);
        queryPara.putString("Status", status);
        queryPara.putString("Productdes", productDes);
        queryPara.putString("Cardno", cardNo);

        PaymentResult paymentResult = new PaymentResult();
        try {
            // Arguments are evaluated before any connection opens. A non-numeric PayPort1 throws
            // NumberFormatException, and a key that fails to load stops the request from being
            // built. Every exception here, network and parsing included, maps to 9000000003 with
            // the certificate-password message.
            TlsSocketClient certiRequest = new TlsSocketClient(PluginConfig.getSetting("PayIP"),
                    Integer.parseInt(PluginConfig.getSetting("PayPort1")), context,
                    BundleTransport.buildSignedRequest("BNK002", queryPara,
                            PluginConfig.loadPrivateKey(context, certUserPassword)));
            Bundle bundle = BundleTransport.unpack(certiRequest.getResponse());
            paymentResult.errorCode = bundle.getString("Errorcode");
            paymentResult.returnMessage = bundle.getString("returnMessage");
            paymentResult.orderNumber = bundle.getString("Ordernumber");
            paymentResult.transDate = bundle.getString("Transdate");
            paymentResult.payResult = bundle.getString("Payresult");
        } catch (Exception e) {
            e.printStackTrace();
            paymentResult.errorCode = "9000000003";
            paymentResult.returnMessage = "证书密码错误";
        }
        return paymentResult;
    }

    /**
     * Same flow as payOrder with three more card fields (CVN2, ValDate, BankPhoneNo). It uses
     * transaction BNK022 and fails with 9000000006.
     */
    public static PaymentResult payOrderWithCvn(Context context, String certUserPassword, String userPhoneNo,
            String payNumber, String orderNumber, String productName, String merchant, String transAmt, String orderDate,
            String status, String productDes, String cardNo, String cvn2, String valDate, String bankPhoneNo) {
        Bundle queryPara = new Bundle();
        queryPara.putString("PhoneNumber", userPhoneNo);
        queryPara.putString("Paynumber", payNumber);
        queryPara.putString("Ordernumber", orderNumber);
        queryPara.putString("Productname", productName);
        queryPara.putString("Merchant", merchant);
        queryPara.putString("Transamt", transAmt);
        queryPara.putString("Orderdate", orderDate);
        queryPara.putString("Status", status);
        queryPara.putString("Productdes", productDes);
        queryPara.putString("Cardno", cardNo);
        queryPara.putString("CVN2", cvn2);
        queryPara.putString("ValDate", valDate);
        queryPara.putString("BankPhoneNo", bankPhoneNo);
        PaymentResult paymentResult = new PaymentResult();
        try {
            TlsSocketClient certiRequest = new TlsSocketClient(PluginConfig.getSetting("PayIP"),
                    Integer.parseInt(PluginConfig.getSetting("PayPort1")), context,
                    BundleTransport.buildSignedRequest("BNK022", queryPara,
                            PluginConfig.loadPrivateKey(context, certUserPassword)));
            Bundle bundle = BundleTransport.unpack(certiRequest.getResponse());
            paymentResult.errorCode = bundle.getString("Errorcode");
            paymentResult.returnMessage = bundle.getString("returnMessage");
            paymentResult.orderNumber = bundle.getString("Ordernumber");
            paymentResult.transDate = bundle.getString("Transdate");
            paymentResult.payResult = bundle.getString("Payresult");
        } catch (Exception e) {
            e.printStackTrace();
            paymentResult.errorCode = "9000000006";
            paymentResult.returnMessage = "证书密码错误";
        }
        return paymentResult;
    }

    /**
     * Transaction 561121 sends the encrypted PIN, the card number and a public key, and returns
     * signCertPem. Failures map to 9000000007.
     */
    public static CertResult requestPublicCert(Context context, String userPhoneNo, String password, String cardNo,
            String publicKey) {
        CertResult certResult = new CertResult();
        try {
            // The Bundle is built only after encryption succeeds, so an encryption failure sends
            // nothing.
            String certPin = CertCrypto.encryptWithCert(context, password, cardNo);
            Bundle queryPara = new Bundle();
            queryPara.putString("PhoneNumber", userPhoneNo);
            queryPara.putString("Cardpin", certPin);
            queryPara.putString("Cardno", cardNo);
            queryPara.putString("publicKey", publicKey);

            TlsSocketClient certiRequest = new TlsSocketClient(context, BundleTransport.pack("561121", queryPara));
            Bundle bundle = BundleTransport.unpack(certiRequest.getResponse());
            certResult.errorCode = bundle.getString("Errorcode");
            certResult.returnMessage = bundle.getString("returnMessage");
            certResult.signCertPem = bundle.getString("signCertPem");
        } catch (Exception e) {
            e.printStackTrace();
            certResult.errorCode = "9000000007";
            certResult.returnMessage = "生成卡密失败";
        }
        return certResult;
    }

    /**
     * Signed transaction 561114 on the default connection, returning Editflag. Every exception
     * maps to 9000000010 with the certificate-file-missing message.
     */
    public static CardInfoResult checkCardEdit(Context context, String userPhoneNo, String cardNo, String password) {
        CardInfoResult cardInfoResult = new CardInfoResult();
        try {
            Bundle queryPara = new Bundle();
            queryPara.putString("PhoneNumber", userPhoneNo);
            queryPara.putString("Cardno", cardNo);
            TlsSocketClient certiRequest = new TlsSocketClient(context,
                    BundleTransport.buildSignedRequest("561114", queryPara, PluginConfig.loadPrivateKey(context, password)));
            Bundle bundle = BundleTransport.unpack(certiRequest.getResponse());
            cardInfoResult.errorCode = bundle.getString("Errorcode");
            cardInfoResult.returnMessage = bundle.getString("returnMessage");
            cardInfoResult.editFlag = bundle.getString("Editflag");
        } catch (Exception e) {
            e.printStackTrace();
            cardInfoResult.errorCode = "9000000010";
            cardInfoResult.returnMessage = "证书文件不存在";
        }
        return cardInfoResult;
    }

    /**
     * Identical to checkCardEdit apart from transaction 561118 and the CardEditResult type.
     */
    public static CardEditResult checkCardStatus(Context context, String userPhoneNo, String cardNo, String password) {
        CardEditResult cardEditResult = new CardEditResult();
        try {
            Bundle queryPara = new Bundle();
            queryPara.putString("PhoneNumber", userPhoneNo);
            queryPara.putString("Cardno", cardNo);
            TlsSocketClient certiRequest = new TlsSocketClient(context,
                    BundleTransport.buildSignedRequest("561118", queryPara, PluginConfig.loadPrivateKey(context, password)));
            Bundle bundle = BundleTransport.unpack(certiRequest.getResponse());
            cardEditResult.errorCode = bundle.getString("Errorcode");
            cardEditResult.returnMessage = bundle.getString("returnMessage");
            cardEditResult.editFlag = bundle.getString("Editflag");
        } catch (Exception e) {
            e.printStackTrace();
            cardEditResult.errorCode = "9000000010";
            cardEditResult.returnMessage = "证书文件不存在";
        }
        return cardEditResult;
    }

    /** Removes a bound card (561119, signed like 561118). */
    public static CardEditResult deleteCard(Context context, String userPhoneNo, String cardNo, String password) {
        // Uses the same 9000000010 code as the two checks above, so the error code alone does not
        // show which call failed.
        CardEditResult cardEditResult = new CardEditResult();
        try {
            Bundle queryPara = new Bundle();
            queryPara.putString("PhoneNumber", userPhoneNo);
            queryPara.putString("Cardno", cardNo);
            TlsSocketClient certiRequest = new TlsSocketClient(context,
                    BundleTransport.buildSignedRequest("561119", queryPara, PluginConfig.loadPrivateKey(context, password)));
            Bundle bundle = BundleTransport.unpack(certiRequest.getResponse());
            cardEditResult.errorCode = bundle.getString("Errorcode");
            cardEditResult.returnMessage = bundle.getString("returnMessage");
            cardEditResult.editFlag = bundle.getString("Editflag");
        } catch (Exception e) {
            e.printStackTrace();
            cardEditResult.errorCode = "9000000010";
            cardEditResult.returnMessage = "证书文件不存在";
        }
        return cardEditResult;
    }
}
