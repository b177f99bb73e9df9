/*
 * Worker thread that asks the server, under code 561101, to send a verification code for
 * activity.phoneNumber. It packs the phone into a Bundle, sends it with TlsSocketClient, unpacks
 * the reply and posts the outcome to the activity's handler: 1001 when Errorcode is 0000000000,
 * otherwise 2000 carrying returnMessage as Errorstring.
 */
package cn.drabevo.tftpay.plugin;

import android.os.Bundle;
import android.os.Message;

import cn.drabevo.tftpay.plugin.api.result.VerifyResult;
import cn.drabevo.tftpay.plugin.net.TlsSocketClient;
import cn.drabevo.tftpay.plugin.transport.BundleTransport;

/**
 * 发送验证消息
 * 
 */
final class VerifyCodeRequestThread extends Thread {
    private RegisterTFTPayActivity activity;

    VerifyCodeRequestThread(RegisterTFTPayActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        RegisterTFTPayActivity registerActivity = this.activity;
        String phone = this.activity.phoneNumber;
        Bundle requestBundle = new Bundle();
        VerifyResult vr = new VerifyResult();

        requestBundle.putString("PhoneNumber", phone);

        // Built inside run, so the network exchange happens on this worker thread rather than on
        // the caller's.
        TlsSocketClient request = new TlsSocketClient(registerActivity, BundleTransport.pack("561101", requestBundle));

        Bundle responseBundle = BundleTransport.unpack(request.getResponse());

        vr.errorCode = responseBundle.getString("Errorcode");
        vr.returnMessage = responseBundle.getString("returnMessage");
        RegisterTFTPayActivity.logger.logResult(vr);
        // The result reaches the activity only as a Message through its handler, which
        // RegisterMessageHandler then processes.
        Message message = new Message();
        Bundle bundle = new Bundle();
        if (vr.errorCode.equals("0000000000")) {
            message.what = 1001;
            // 验证码已发出（只经短信到用户）
            bundle.putString("Errorcode", vr.errorCode);
        } else {
            message.what = 2000;
            // 通过handler返回验证失败信息
            bundle.putString("Errorstring", vr.returnMessage);
        }
        message.setData(bundle);
        this.activity.handler.sendMessage(message);
    }
}
