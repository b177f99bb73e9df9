/*
 * Dispatches the loading screen's outcomes on the UI thread. Pay modes 3 and 5 open a specific
 * pay-way screen, and other modes are forwarded to routeHandler. Order-status results are reported
 * to the host callback as code 2 (paid) or code 1 (exception). A pay token starts login, and a
 * forced update shows a dialog whose buttons the activity handles.
 */
package cn.drabevo.tftpay.plugin;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.drabevo.tftpay.plugin.ipc.PayCallback;
import cn.drabevo.tftpay.plugin.util.DialogUtils;

class LoadingHandler extends Handler {
	final TFT_LoadingTFT activity;

	LoadingHandler(TFT_LoadingTFT activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 10000:
			// Mode 3 goes to TFT_BusinessPayways, and mode 5 goes to TFT_ChoosePayWaysActivity
			// flagged as bank card pay. Any other mode hands this same message to routeHandler.
			if (3 == TFT_Application.getInstance().getPayMode()) {
				Intent intent1 = new Intent(activity.context, TFT_BusinessPayways.class);
				activity.startActivity(intent1);
			} else if (5 == TFT_Application.getInstance().getPayMode()) {
				Intent intent3 = new Intent(activity.context, TFT_ChoosePayWaysActivity.class);
				intent3.putExtra("ISBANKBARDPAY", true);
				activity.startActivity(intent3);
			} else {
				activity.routeHandler.handleMessage(msg);
			}
			// The activity finishes in all three branches, after the next screen has been started.
			activity.finish();
			break;
		case 10001:
			PayCallback callback = TFT_Application.getInstance().getCallback();
			String msgStr = activity.getString(R.string.order_status_payed);
			if (callback != null) {
				callback.onResult(2, msgStr);
			}
			Toast.makeText(activity.context, R.string.order_status_payed, Toast.LENGTH_SHORT).show();
			activity.finish();
			break;
		case 10002:
			PayCallback callback1 = TFT_Application.getInstance().getCallback();
			msgStr = activity.getString(R.string.order_status_exception);
			if (callback1 != null) {
				callback1.onResult(1, msgStr);
			}
			Toast.makeText(activity.context, R.string.order_status_exception, Toast.LENGTH_SHORT).show();
			activity.finish();
			break;
		case 20000:
			// msg.obj must be non-null here, because toString() is called on it directly.
			String payToken = msg.obj.toString();
			activity.applyLoginInfo(payToken);
			break;
		case 20001:
			// The activity is passed for both listener arguments, so it receives the dialog's
			// button responses itself.
			activity.alertDialog = DialogUtils.createMessageDialog(activity, activity.getString(R.string.force_update), activity, activity);
			break;
		case 20002:
			// Routing matches case 10000, but every started screen also receives needUpdate=true
			// and the activity's downloadUrl.
			if (3 == TFT_Application.getInstance().getPayMode()) {
				Intent intent1 = new Intent(activity.context, TFT_BusinessPayways.class);
				intent1.putExtra("needUpdate", true);
				intent1.putExtra("downloadUrl", activity.downloadUrl);
				activity.startActivity(intent1);
			} else if (5 == TFT_Application.getInstance().getPayMode()) {
				Intent intent3 = new Intent(activity.context, TFT_ChoosePayWaysActivity.class);
				intent3.putExtra("ISBANKBARDPAY", true);
				intent3.putExtra("needUpdate", true);
				intent3.putExtra("downloadUrl", activity.downloadUrl);
				activity.startActivity(intent3);
			} else {
				activity.routeHandler.handleMessage(msg);
			}
			activity.finish();
			break;
		case 30000:
			activity.openPayWays(activity.orderNumber);
			break;
		}
	}
}
