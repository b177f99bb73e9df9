/*
 * Handler that turns Messages posted by worker threads and dialog listeners into steps of the
 * registration flow on RegisterTFTPayActivity, copying Bundle values into the activity's fields.
 * Codes 1000, 1002, 1003 and 1004 act only when currentStep is 1, 2, 3 or 4 respectively; 1001
 * does nothing, 2000 is the shared error path and 2001 is a countdown tick.
 */
package cn.drabevo.tftpay.plugin;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.drabevo.tftpay.plugin.util.AppState;

final class RegisterMessageHandler extends Handler {
    private RegisterTFTPayActivity activity;

    RegisterMessageHandler(RegisterTFTPayActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            // Posted by VerifyCodeSubmitListener; registration goes ahead only in step 1 with a
            // non-empty code, and stopCountdown is set false before doRegister runs, otherwise a
            // short error toast appears.
            case 1000:
                // 接收用户输入的验证码
                this.activity.inputVerifyCode = msg.getData().getString("Verifycode");
                RegisterTFTPayActivity.logger.log("recv: " + this.activity.inputVerifyCode);
                // 验证码由服务端在561102中核对
                if (this.activity.currentStep == 1 && this.activity.inputVerifyCode.length() > 0) {
                    activity.stopCountdown = false;
                    this.activity.doRegister();
                } else {
                    Toast.makeText(this.activity.context, "验证输入有误！", Toast.LENGTH_SHORT).show();
                }
                break;
            case 1001:
                // 验证码已由短信发出，不在手机上显示或比对
                break;
            case 1002:
                // 接收从服务端返回的开通结果
                this.activity.signFlag = msg.getData().getString("signFlag");
                if (this.activity.currentStep == 2) {
                    // 开通成功则
                    if (this.activity.signFlag.equals("0")) {
                        AppState.openedPhones.add(this.activity.phoneNumber);
                        this.activity.onOpenSuccess();
                    } else {
                        // progressDialog may be null here, so it is checked before dismissing.
                        if (this.activity.progressDialog != null) {
                            this.activity.progressDialog.dismiss();
                        }
                        Toast.makeText(this.activity.context,
                                this.activity.getString(R.string.failOpen), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case 1003:
                // 接收服务端认证结果
                this.activity.pinFlag = msg.getData().getString("Pinflag");
                if (this.activity.currentStep == 3) {
                    this.activity.onPinResult();
                }
                break;
            case 1004:
                if (this.activity.currentStep == 4) {
                    this.activity.onCertResult(msg);
                }
                break;
            // Error path posted by VerifyCodeRequestThread: stops the countdown, resets the verify
            // state if its dialog exists, closes a showing progress dialog, toasts Errorstring and
            // calls returnErrorResult.
            case 2000:
                this.activity.stopCountdown = true;
                if (this.activity.verifyDialog != null) {
                    this.activity.verifyDialog.dismiss();
                    this.activity.resetVerify();
                }
                if (this.activity.progressDialog != null && this.activity.progressDialog.isShowing()) {
                    this.activity.progressDialog.dismiss();
                }
                // 出错
                String errStr = msg.getData().getString("Errorstring");

                Toast.makeText(this.activity, errStr, Toast.LENGTH_LONG).show();

                this.activity.returnErrorResult();
                break;
            // Countdown tick with the remaining seconds as an Integer in msg.obj, ignored while
            // countdownText is null; at 0 the verify dialog closes and showTimeoutDialog replaces
            // it, while e.g. obj 5 just shows "5".
            case 2001:
                if (this.activity.countdownText != null) {
                    Integer sec = (Integer) msg.obj;
                    this.activity.countdownText.setText(sec.toString());
                    if (sec == 0) {
                        if (this.activity.verifyDialog != null) {
                            this.activity.verifyDialog.dismiss();
                        }
                        this.activity.timeoutDialog = this.activity.showTimeoutDialog();
                    }
                }
                break;
            default:
                break;
        }
    }
}
