/*
 * Verifies the registration code on a worker thread by sending transaction 561102. The request
 * carries the phone number, the typed verify code and a hashed password derived from the phone
 * number and the last four characters of the ID number. The reply is unpacked into a VerifyResult
 * and logged before the result is posted to the registration screen's handler.
 */
package cn.drabevo.tftpay.plugin;

import android.os.Bundle;
import android.os.Message;

import cn.drabevo.tftpay.plugin.net.TlsSocketClient;
import cn.drabevo.tftpay.plugin.api.result.VerifyResult;
import cn.drabevo.tftpay.plugin.pin.HashUtil;
import cn.drabevo.tftpay.plugin.transport.BundleTransport;

final class RegisterVerifyThread extends Thread {
	private RegisterTFTPayActivity activity;

	RegisterVerifyThread(RegisterTFTPayActivity activity) {
		this.activity = activity;
	}

	public final void run() {
		int length = activity.idNumberEdit.getText().length();
		String text = null;
		if (!activity.testMode) {
			// substring(length - 4) takes the last four characters; e.g. an 18-character ID gives
			// indices 14 to 17. Input shorter than four characters gives a negative index and
			// throws StringIndexOutOfBoundsException.
			text =
					activity.idNumberEdit.getText().toString()
							.substring(length - 4);
		} else {
			// testMode uses a fixed four-character suffix and never reads the ID field's contents.
			text = "1111";
		}
		String phoneNumber = activity.phoneNumber;
		String verifycode = activity.inputVerifyCode;
		Bundle bundle = new Bundle();
		Bundle result;
		VerifyResult verifyResult = new VerifyResult();

		bundle.putString("PhoneNumber", phoneNumber);
		// The hashed text is the phone number and the suffix in square brackets, separated by a
		// pipe. For example, phone P and suffix 1234 give "[P|1234]".
		bundle.putString("Password",
				HashUtil.hash("[" + phoneNumber + "|" + text + "]"));
		bundle.putString("Verifycode", verifycode);

		// Packing, sending and unpacking happen in one expression; getResponse returns the reply
		// text before unpack parses it into the result bundle.
		result = BundleTransport.unpack(new TlsSocketClient(activity, BundleTransport.pack(
				"561102", bundle)).getResponse());
		verifyResult.errorCode = result.getString("Errorcode");
		verifyResult.returnMessage = result.getString("returnMessage");
		verifyResult.signFlag = result.getString("signFlag");
		// The result is logged before the message is sent. Success posts 1002 with signFlag; any
		// other code posts 2000.
		RegisterTFTPayActivity.logger.logResult(verifyResult);

		Message msg = new Message();
		Bundle bundle2 = new Bundle();
		if (verifyResult.errorCode.equals("0000000000")) {
			msg.what = 1002;
			bundle2.putString("Errorcode", verifyResult.errorCode);
			bundle2.putString("signFlag", verifyResult.signFlag);
		} else {
			msg.what = 2000;
			bundle2.putString("Errorstring", verifyResult.returnMessage);
		}
		msg.setData(bundle2);
		activity.handler.sendMessage(msg);
	}
}
