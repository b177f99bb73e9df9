package cn.drabevo.tftpay.plugin.ipc;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The Service a calling app binds to; its binder is the PaymentHandler.
 */
public class PaymentService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return new PaymentHandler(this);
	}
}
