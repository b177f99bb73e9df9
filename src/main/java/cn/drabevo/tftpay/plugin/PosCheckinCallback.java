package cn.drabevo.tftpay.plugin;

import android_serialport_api.card.CardReader;
import android_serialport_api.payment.PaymentManager;
import android_serialport_api.payment.TransactionCallback;
import android_serialport_api.payment.TransactionType;

import cn.drabevo.tftpay.plugin.pos.response.BaseResponse;
import cn.drabevo.tftpay.plugin.pos.response.LoginResponse;
import cn.drabevo.tftpay.plugin.pos.ui.LoadingCallback;
import cn.drabevo.tftpay.plugin.pos.ui.LoadingDialog;

/**
 * Check-in of the terminal: its numbers come from the module; the POS host hands out the work
 * keys (field 62), then the gateway's Login4Pos reply goes to onNetConnectFinish, which installs
 * its keys, and after it the swipe is awaited.
 */
class PosCheckinCallback implements LoadingCallback, TransactionCallback {
	final TFT_POSPayAcitivity owner;

	PosCheckinCallback(TFT_POSPayAcitivity owner) {
		this.owner = owner;
	}

	public void onPrepare(LoadingDialog dialog, Object payload) {
		CardReader reader = SelfCheckActivity.sdkInstance.init();
		if (reader == null) {
			onResult(owner.getString(R.string.psam_reset) + owner.getString(R.string.check_status_fail));
		} else {
			SelfCheckActivity.terminalId = reader.getTermSeqId();
			SelfCheckActivity.merchantId = reader.getMerchantId();
			PaymentManager manager = PaymentManager.getInstance(this);
			manager.configure(owner, SelfCheckActivity.terminalId, SelfCheckActivity.merchantId, BaseResponse.custIdDefault,
					BaseResponse.operIdDefault);
			manager.performTransaction(TransactionType.CHECKIN, null);
			LoginResponse login = new LoginResponse();
			owner.posTransaction = login;
			login.post("CmdId=Login4Pos&TermNo=" + SelfCheckActivity.terminalId + "&CustId=" + SelfCheckActivity.merchantId
					+ "&OperId=" + BaseResponse.operIdDefault, owner.netHandler);
			owner.payHandler.sendEmptyMessage(3);
		}
		dialog.dismiss();
	}

	public void onProgress(String message) {
	}

	public void onResult(String result) {
		owner.payHandler.obtainMessage(0, result).sendToTarget();
	}

	public void onError(Exception e) {
		onResult(e.getMessage());
	}
}
