/*
 * Sets up the payment SDK, starts a periodic self-check service once per process, and on resume
 * shows a device self-check report whenever the shared device status is not all OK. Network
 * results come in through onNetConnectFinish. It calls handleTimeoutIfNeeded to show a timeout or
 * failure dialog built from posTransaction, and otherwise resets the pay state and restarts the
 * POS session. The cipher, the device status and the service-started flag are static, so every
 * instance in the process shares them.
 */
package cn.drabevo.tftpay.plugin;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import android_serialport_api.card.util.DebugLog;
import android_serialport_api.payment.PaymentManager;
import android_serialport_api.security.CipherHelper;

import cn.drabevo.tftpay.plugin.pos.control.PosListener;
import cn.drabevo.tftpay.plugin.pos.control.PosSession;
import cn.drabevo.tftpay.plugin.pos.response.BaseResponse;
import cn.drabevo.tftpay.plugin.pos.response.DeviceStatus;

public class SelfCheckActivity extends UpdateActivity {
	protected static final String logTag = SelfCheckActivity.class
			.getSimpleName();
	/**
	 * Reassigned from PaymentManager's cipher in each onCreate, so it holds the value fetched by
	 * the most recently created instance.
	 */
	public static CipherHelper sdkInstance = null;
	/**
	 * onResume reads this shared status on every resume and shows the report dialog when any check
	 * has failed.
	 */
	public static DeviceStatus deviceStatus = new DeviceStatus();
	/**
	 * Because this flag is static, the first instance created in the process starts the service
	 * and later instances skip it. stopSelfCheckService does not clear it.
	 */
	private static boolean selfCheckStarted = false;
	
	protected static String merchantId = "";
	protected static String terminalId = "";
	protected static String operatorId = "";
	protected static String tripleDesKeyA = "aaaaaabbbbbbccccccMyKey3";
	protected static String sessionId = "";
	protected static String signKey = "";
	protected static String batchNo = "";
	protected static String tripleDesKeyB = "aaaaaabbbbbbccccccMyKey7";
	protected static String tripleDesKeyC = "aaaaaabbbbbbccccccMyKey8";
	protected static String traceNo = "";
	protected static String macKey = "PLACEHOLDER_KEY_24_CHARS";
	
	ProgressBar progressBar;
	ImageView logoView;

	/**
	 * resetPayState dismisses this dialog and sets it back to null when it is set.
	 */
	private AlertDialog selfCheckDialog;

	private boolean payInProgress;

	private boolean loading = false;
	
	/**
	 * Must be assigned before onNetConnectFinish runs, because handleTimeoutIfNeeded reads it
	 * without a null check.
	 */
	BaseResponse posTransaction;
	
	private PosListener posListener = new PayActivityEventAdapter(this);
	Handler netHandler = new HttpResponseHandler(this);
	private Handler logoHandler = new BitmapHandler(this);
	private ServiceConnection selfCheckConnection = new BoundServiceConnection(this);
	

	/**
	 * Builds one line per check: the label followed by a green OK suffix or a red fail suffix,
	 * rendered through Html.fromHtml. For example, psamOk false gives the PSAM line with the red
	 * fail text. The title always carries the fail suffix. The OK button is wired to
	 * ExitDialogListener.
	 */
	private void showSelfCheckDialog(DeviceStatus pos) {
		String checkStatusOk = "\t\t<font color=#54ff00>("
				+ getString(R.string.check_staus_ok) + ")</font>";
		String checkStatusFail = "\t\t<font color=#ff5400>("
				+ getString(R.string.check_status_fail) + ")</font>";
		View checkView = LayoutInflater.from(this).inflate(
				R.layout.dialog_self_inspection, null);
		TextView psamReset = (TextView) checkView
				.findViewById(R.id.checkinfo_psam_reset);
		TextView netWithCheck = (TextView) checkView
				.findViewById(R.id.checkinfo_netword_check);
		TextView keySelect = (TextView) checkView
				.findViewById(R.id.checkinfo_key_select);
		TextView appCheckInfo = (TextView) checkView
				.findViewById(R.id.app_check);

		String psamResetText = getString(R.string.psam_reset)
				+ (pos.psamOk ? checkStatusOk : checkStatusFail);
		String netWithCheckText = getString(R.string.self_inspection_network)
				+ (pos.netOk ? checkStatusOk : checkStatusFail);
		String keySelecText = getString(R.string.self_inspection_key)
				+ (pos.tkeyOk ? checkStatusOk : checkStatusFail);
		// Same choice as the other lines, written with the condition inverted: appOk false gives
		// the fail suffix.
		String appCheckText = getString(R.string.self_inspection_app_check)
				+ (!pos.appOk ? checkStatusFail : checkStatusOk);
		psamReset.setText(Html.fromHtml(psamResetText));
		netWithCheck.setText(Html.fromHtml(netWithCheckText));
		keySelect.setText(Html.fromHtml(keySelecText));
		appCheckInfo.setText(Html.fromHtml(appCheckText));

		AlertDialog.Builder selfCheckBuilder = new AlertDialog.Builder(this)
				.setTitle(
						Html.fromHtml(getResources().getString(
								R.string.menu_self_inspection)
								+ checkStatusFail))
				.setNegativeButton(
						getResources().getString(R.string.button_ok),
						new ExitDialogListener(this));
		AlertDialog resultDialog = selfCheckBuilder.create();
		resultDialog.setView(checkView);
		resultDialog.show();

	}

	/**
	 * Sends PeriodicCheckService a period extra of 3600 * 1000 = 3,600,000, then sets the static
	 * flag so later onCreate calls do not start it again.
	 */
	public void startSelfCheckService() {
		DebugLog.log(logTag, "startSelfCheckingService--");
		Intent serviceIntent = new Intent(this.getApplicationContext(),
				PeriodicCheckService.class);
		int period = 3600 * 1000;
		serviceIntent.putExtra("period", period);
		startService(serviceIntent);
		selfCheckStarted = true;
	}
	
	protected void showMessageRes(int strResId) {
		showMessage(getResources().getString(strResId));
	}
	
	protected void onNetConnectFinish(BaseResponse response) {
		DebugLog.log(logTag, getClass().getSimpleName()
				+ "netConnectFinish-----------------");
		// When handleTimeoutIfNeeded shows a dialog, it has already reset the pay state, so this
		// reset runs only on the success path.
		if (!handleTimeoutIfNeeded()) {
			resetPayState();
		}
	}

	protected void showMessage(String message) {
		Toast.makeText(this.getApplicationContext(), message,
				Toast.LENGTH_SHORT).show();
	}
	
	public void stopSelfCheckService() {
		Intent serviceIntent = new Intent(this.getApplicationContext(),
				PeriodicCheckService.class);
		stopService(serviceIntent);
	}
	
	protected void onStopSelfCheck() {
		stopSelfCheckService();
	}

	/**
	 * Dismisses any self-check dialog and clears both busy flags. It resets the POS retry count
	 * before starting the session again, so the restart follows the reset.
	 */
	public void resetPayState() {
		if (selfCheckDialog != null) {
			selfCheckDialog.dismiss();
			selfCheckDialog = null;
		}
		this.loading = false;
		this.payInProgress = false;
		PosSession.resetRetryCount();
		PosSession.start();
	}

	/**
	 * Returns true when it has handled the response itself. The timeout check comes first, so a
	 * response that is both timed out and unsuccessful gets the fixed timeout text with a dismiss
	 * button. An unsuccessful response otherwise shows its own message with a retry button. Both
	 * paths reset the pay state first and show non-cancelable dialogs. Only a successful,
	 * non-timed-out response returns false.
	 */
	protected boolean handleTimeoutIfNeeded() {
		boolean handled = true;

		if (posTransaction.timedOut) {
			resetPayState();
			AlertDialog.Builder loginBuilder = new AlertDialog.Builder(this)
					.setTitle(
							getResources().getString(
									R.string.dialog_timeout_title))
					.setMessage(
							getResources().getString(
									R.string.dialog_timeout_conetent))
					.setPositiveButton(
							getResources().getString(R.string.button_ok),
							new DialogDismissListener(this))
					.setCancelable(false);
			loginBuilder.show();
		} else if (!posTransaction.isSuccess()) {
			resetPayState();
			AlertDialog.Builder loginBuilder = new AlertDialog.Builder(this)
					.setTitle(
							getResources().getString(
									R.string.dialog_timeout_title))
					.setMessage(posTransaction.getMessage())
					.setPositiveButton(
							getResources().getString(R.string.button_ok),
							new DialogRetryListener(this))
					.setCancelable(false);
			loginBuilder.show();

		} else {
			handled = false;
		}

		return handled;
	}
	
	protected void onNotImplemented() {
		showMessage("待实现");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each onCreate fetches the cipher again and switches on debug and network logging through
		// PaymentManager.getInstance(null).
		sdkInstance = PaymentManager.getInstance(null).getCipher();
		PaymentManager.getInstance(null).setDebugEnabled(true);
		PaymentManager.getInstance(null).setNetLogEnabled(true);
		DebugLog.enabled = true;
		
		// Guarded by the static flag, so only the first instance created in the process starts the
		// service.
		if (!selfCheckStarted) {
			startSelfCheckService();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume, so the report appears again each time the activity comes back
		// while any check still fails.
		if (!deviceStatus.isAllOk()) {
			showSelfCheckDialog(deviceStatus);
		}
	}
}
