/*
 * Wraps the static certificate routines of CertUtil and records the outcome of the last operation
 * in resultCode, using the values listed beside that field. importPrivateKey and saveCertFile only
 * set 0 on success, so after a failure resultCode keeps whatever an earlier call left there.
 * verifyCertSerial reads the stored certificate and compares a hash of its serial number with the
 * caller's value. getCertSummary generates a key pair and signing request once per handler and
 * caches it.
 */
package cn.drabevo.tftpay.plugin.card;

import android.content.Context;

import cn.drabevo.tftpay.plugin.pin.CertUtil;
import cn.drabevo.tftpay.plugin.pin.HashUtil;
import cn.drabevo.tftpay.plugin.pin.SecureResult;
import cn.drabevo.tftpay.plugin.pin.model.CertDetail;
import cn.drabevo.tftpay.plugin.pin.model.CloseRequest;
import cn.drabevo.tftpay.plugin.pin.model.OpenRequest;

public final class CertHandler {
    /**
     * Static, so the certificate read by verifyCertSerial is shared by every handler and replaced
     * on each call.
     */
    private static CertDetail certDetail = null;
    private Context context;

    private SecureResult certSummary;

    public int resultCode = -3;//0正常，-1密码错误，-2证书错误，-3其他错误

    public CertHandler(Context context) {
        this.context = context;
    }

    public final OpenRequest importPrivateKey(Context context, byte[] data, String password) {
        OpenRequest openReq = CertUtil.storeUserKey(context, data, password);
        if ("0000000000".equals(openReq.errorCode)) {

            resultCode = 0;
        }

        return openReq;
    }

    public final CloseRequest saveCertFile(Context context, String cert) {
        CloseRequest closeReq = CertUtil.saveCert(context, cert);
        if ("0000000000".equals(closeReq.errorCode)) {

            resultCode = 0;
        }
        return closeReq;
    }

    /**
     * The first call generates a new RSA key pair; later calls return the same result, so its
     * private key and request text stay paired.
     */
    public final SecureResult getCertSummary() {
        if (certSummary == null)
            certSummary = CertUtil.buildCertSummary();
        return certSummary;
    }

    public final void verifyCertSerial(String serialHash) {
        certDetail = CertUtil.readCert(context);

        if ("0000000000".equals(certDetail.errorCode)) {

            // The serial number is hashed as its decimal string, the form readCert produces, so
            // serialHash must be a hash of that same form.
            String certSerialHash = HashUtil.hash(certDetail.serialNumber);

            if (serialHash.equals(certSerialHash)) {

                resultCode = 0;
            } else {

                resultCode = -1;
            }
        } else {


            resultCode = -2;
        }
    }

}
