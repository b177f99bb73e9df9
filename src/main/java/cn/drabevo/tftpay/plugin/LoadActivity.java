/*
 * Loading screen that reads JumpFlag, PhoneNumber and Ordernumber from the start intent. Without a
 * network it shows a toast and finishes; otherwise it starts a ServiceStartThread. The static
 * helpers receive the activity and set its flags. startChecks starts the query threads and the
 * timeout messages on timeoutHandler, and startMainTab opens MainTabActvity. Unless callbackSent
 * is set, onDestroy reports a failed pay result to the ServiceClient for start types 1 and -1.
 */
package cn.drabevo.tftpay.plugin;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.drabevo.tftpay.plugin.service.ServiceClient;
import cn.drabevo.tftpay.plugin.util.Logger;
import cn.drabevo.tftpay.plugin.util.AccountManager;
import cn.drabevo.tftpay.plugin.util.AppState;

public class LoadActivity extends BaseChildActvity{
    /**
     * Its what holds jumpFlag and its data holds all the start intent extras, which startMainTab
     * forwards to MainTabActvity.
     */
    Message startMessage;
    Uri dataUri;
    String phoneNumber;
    String orderNumber;
    boolean alreadyRegistered;
    static final Logger logger = new Logger();
    /**
     * Like phoneCheckDone, this starts as true in onCreate and becomes false only when its thread
     * is started, so a skipped check counts as done.
     */
    boolean orderCheckDone;
    int jumpFlag;
    boolean resultReceived = false;
    /**
     * Receives the what codes 600, posted 60 s after the checks start, and 800, posted 3 s later
     * for registered users of types other than -1.
     */
    Handler timeoutHandler = new LoadActivityHandler(this);
    boolean callbackSent;
    boolean phoneCheckDone;

    static void markResultReceived(LoadActivity activity) {
	activity.resultReceived = true;
    }

    // Opens the main tab page matching the start type and closes the loader
    static void startMainTab(LoadActivity activity) {
	// Types -1 and 1 mark the callback as sent and set the request code (AppState.requestCode) to 102 and 101. Type 0 sends no
	// callback, and -1 passes no PageType_keys.
	switch (activity.startMessage.what) {
	case -1: {
	    activity.callbackSent = true;
	    AppState.requestCode = 102;
	    Intent intent = new Intent(activity.context, MainTabActvity.class);
	    intent.putExtras(activity.startMessage.getData());
	    activity.startActivity(intent);
	    activity.finish();
	    break;
	}
	case 0: {
	    Intent intent = new Intent(activity.context, MainTabActvity.class);
	    // With no cards the wallet isn't opened: the pay center only ("payCenter" locks the other
	    // tabs); otherwise the card center opens.
	    if (AccountManager.account.cards.size() == 0) {
		intent.putExtra("PageType_keys", "payCenter");
	    } else {
		intent.putExtra("PageType_keys", "cardCenter");
	    }
	    intent.putExtras(activity.startMessage.getData());
	    activity.startActivity(intent);
	    activity.finish();
	    break;
	}
	case 1: {
	    activity.callbackSent = true;
	    AppState.requestCode = 101;
	    Intent intent = new Intent(activity.context, MainTabActvity.class);
	    if (AccountManager.account.cards.size() == 0) {
		intent.putExtra("PageType_keys", "payCenter");
	    } else {
		intent.putExtra("PageType_keys", "cardCenter");
	    }
	    logger.info("startRegister:payCenter");
	    intent.putExtras(activity.startMessage.getData());
	    activity.startActivity(intent);
	    activity.finish();
	    break;
	}
	// A missing JumpFlag gives -1000, which lands here: the type is only logged, no page opens,
	// and the activity still finishes below.
	default:
	    logger.error("unknown start type: " + activity.startMessage.what);
	    break;
	}
	// Drops any queued 800 message; finish then runs for every type, the default case included.
	activity.timeoutHandler.removeMessages(800);
	activity.finish();
    }

    static void markOrderCheckDone(LoadActivity activity) {
	activity.orderCheckDone = true;
    }

    static void markPhoneCheckDone(LoadActivity activity) {
	activity.phoneCheckDone = true;
    }

    // Starts the background checks and the 60 s timeout once the service is up
    static void startChecks(LoadActivity activity) {
	// Only start type -1 runs the order query, with the phone and order numbers from the intent.
	if (activity.jumpFlag == -1) {
	    activity.orderCheckDone = false;
	    String phoneNumber = activity.phoneNumber;
	    String orderNumber = activity.orderNumber;
	    new OrderQueryThread(activity, phoneNumber, orderNumber).start();
	}
	// The phone check runs only when a PhoneNumber extra was given and it differs from the
	// account's number; the account phone number must be non-null here.
	if (activity.phoneNumber != null && !AccountManager.account.phoneNumber.equals(activity.phoneNumber)) {
	    activity.phoneCheckDone = false;
	    new LoadDataThread(activity).start();
	}
	// The 60000 ms timeout is posted in every case, whichever threads were started.
	activity.timeoutHandler.sendEmptyMessageDelayed(600, 60000L);
	// For a registered user no certificate query runs. Types other than -1 get the 800 message
	// after 3000 ms, and type -1 gets none here.
	if (activity.alreadyRegistered) {
	    activity.resultReceived = true;
	    if (activity.jumpFlag != -1) {
		Message message = new Message();
		message.what = 800;
		activity.timeoutHandler.sendMessageDelayed(message, 3000L);
	    }
	} else {
	    new CertQueryThread(activity).start();
	}
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	callbackSent = false;
	phoneCheckDone = true;
	orderCheckDone = true;
	alreadyRegistered = false;
	setContentView(R.layout.load);
	Intent intent = this.getIntent();
	// -1000 is the value used when the extra is absent; it matches no case in startMainTab.
	jumpFlag = intent.getIntExtra("JumpFlag", -1000);
	startMessage = new Message();
	startMessage.what = jumpFlag;
	startMessage.setData(intent.getExtras());
	phoneNumber = intent.getStringExtra("PhoneNumber");
	orderNumber = intent.getStringExtra("Ordernumber");
    ConnectivityManager connectivityManager = (ConnectivityManager) context
	.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
    // No active network, or one that reports unavailable, counts as offline. For example, start
    // type 1 offline finishes here, and onDestroy then reports 101 with -1 because callbackSent is
    // still false.
    boolean networkAlive = (activeNetInfo != null) ? activeNetInfo
	    .isAvailable() : false;
    if (!networkAlive) {
	Toast.makeText(context, "没有可获取的网络，请检查",
		Toast.LENGTH_LONG).show();
	LoadActivity.this.finish();
    } else {
	new ServiceStartThread(this).start();
    }
}

@Override
protected void onDestroy() {
	super.onDestroy();
	// the checks ended (or the loader is left): no network timeout after that
	timeoutHandler.removeMessages(600);
	// The reported codes 101 and 102 match the AppState.requestCode values startMainTab sets for
	// types 1 and -1; type 0 never reports here.
	if (!callbackSent) {
	    if (startMessage != null && startMessage.what == 1) {
		logger.info("docallback: " + startMessage.what);
		ServiceClient client = TFT_Application
			.getInstance().getServiceClient();
		if (client != null) {
		    client.onPayResult(101, -1, phoneNumber, "");
		}
	    } else if (startMessage != null && startMessage.what == -1) {
		logger.info("docallback: " + startMessage.what);
		ServiceClient client = TFT_Application
			.getInstance().getServiceClient();
		if (client != null) {
		    client.onPayResult(102, -1, phoneNumber, "");
		}
	    }
	}
}
}
