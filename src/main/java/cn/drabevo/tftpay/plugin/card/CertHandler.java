package cn.drabevo.tftpay.plugin.card;

import android.content.Context;

import cn.drabevo.tftpay.plugin.pin.CertUtil;
import cn.drabevo.tftpay.plugin.pin.HashUtil;
import cn.drabevo.tftpay.plugin.pin.SecureResult;
import cn.drabevo.tftpay.plugin.pin.model.CertDetail;
import cn.drabevo.tftpay.plugin.pin.model.CloseRequest;
import cn.drabevo.tftpay.plugin.pin.model.OpenRequest;

public final class CertHandler {
    private static CertDetail certDetail = null;
    private Context context;

    private SecureResult certSummary;

    public int resultCode = -3;//0正常，-1密码错误，-2证书错误，-3其他错误

    public CertHandler(Context context) {
        this.context = context;
    }

    public final OpenRequest importPrivateKey(Context context, byte[] data, String code) {
        OpenRequest openReq = CertUtil.storeUserKey(context, data, code);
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

    public final SecureResult getCertSummary() {
        SecureResult securereuslt = certSummary;
        if (securereuslt == null)
            certSummary = CertUtil.buildCertSummary();
        securereuslt = certSummary;
        return securereuslt;
    }

    public final void verifyCertPassword(String code) {
        certDetail = CertUtil.readCert(context);

        if ("0000000000".equals(certDetail.errorCode)) {

            String code_md5 = HashUtil.hash(certDetail.serialNumber);

            if (code.equals(code_md5)) {

                resultCode = 0;
            } else {

                resultCode = -1;
            }
        } else {


            resultCode = -2;
        }
    }

}
