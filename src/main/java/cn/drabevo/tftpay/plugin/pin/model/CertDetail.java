package cn.drabevo.tftpay.plugin.pin.model;

import cn.drabevo.tftpay.plugin.api.result.BaseResult;

/** Summary of the stored user certificate (CertUtil.readCert). */
public final class CertDetail extends BaseResult {
    public String subject, issuer, notBefore, notAfter, version, serialNumber, signatureAlgorithm;
}
