/*
 * BaseResult with one extra public byte array, payload, that callers set directly.
 */
package cn.drabevo.tftpay.plugin.pin.model;

import cn.drabevo.tftpay.plugin.api.result.BaseResult;

public final class SignRequest extends BaseResult {
    public byte[] payload;
}
