/*
 * Drives LoadActivity's startup on the UI thread from the worker threads' messages: the update
 * check (300, 301, 302), the order query (200 to 203) and the account load (700), plus 600 and
 * 701. Each success case calls its mark method and opens the main tab once the other flags it
 * tests are also set, so the tab opens after the last step in whatever order the steps finish. The
 * order query's failure codes and 600 show a toast and finish the activity, while 301 and 302 show
 * dialogs.
 */
package cn.drabevo.tftpay.plugin;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class LoadActivityHandler extends Handler {

    /**
     * This is the activity whose completion flags and startMessage the cases read and write.
     */
    final LoadActivity activity;

    /**
     * 初始化handler
     *
     * @param loadActivity LoadActivity
     */
    LoadActivityHandler(LoadActivity loadActivity) {
        super();
        this.activity = loadActivity;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        LoadActivity.logger.debug("msg type:" + msg.what);
        switch (msg.what) {
            // The three order-query outcomes share one path, and the text shown is the Errorstring
            // entry that OrderQueryThread put in the message data.
            case 200:
            case 202:
            case 203:
                // 弹出提示框之后，退出系统
                Toast.makeText(activity, msg.getData().getString("Errorstring"), Toast.LENGTH_LONG).show();
                activity.finish();
                break;
            case 800:
                // All three flags must be set. The other paths below test only two each: 700 tests
                // resultReceived and orderCheckDone, 201 tests resultReceived and phoneCheckDone,
                // and 300 tests orderCheckDone and phoneCheckDone.
                if (activity.resultReceived && activity.orderCheckDone && activity.phoneCheckDone) {
                    LoadActivity.startMainTab(activity);
                }
                break;
            case 701:
                LoadActivity.startChecks(activity);
                break;
            case 700:
                LoadActivity.markPhoneCheckDone(activity);
                if (activity.resultReceived && activity.orderCheckDone) {
                    LoadActivity.startMainTab(activity);
                }
                break;
            case 600:
                // 提示连接失败，退出系统
                Toast.makeText(activity, R.string.connect_failure, Toast.LENGTH_LONG).show();
                activity.finish();
                break;
            // 保存订单信息
            case 201:
                LoadActivity.markOrderCheckDone(activity);
                // The order fields are copied into startMessage's own data bundle, so they are
                // already in place if startMainTab runs. For example, if 300 and 700 arrived
                // earlier, the tab opens right after these eight puts.
                Bundle startBundle = activity.startMessage.getData();
                startBundle.putString("PhoneNumber",
                        msg.getData().getString("PhoneNumber"));
                startBundle.putString("Ordernumber",
                        msg.getData().getString("Ordernumber"));
                startBundle.putString("Productname",
                        msg.getData().getString("Productname"));
                startBundle.putString("Merchant",
                        msg.getData().getString("Merchant"));
                startBundle.putString("Transamt",
                        msg.getData().getString("Transamt"));
                startBundle.putString("Orderdate",
                        msg.getData().getString("Orderdate"));
                startBundle.putString("Status",
                        msg.getData().getString("Status"));
                startBundle.putString("Productdes",
                        msg.getData().getString("Productdes"));
                if (activity.resultReceived && activity.phoneCheckDone) {
                    LoadActivity.startMainTab(activity);
                }
                break;
            // 检测到新版本
            case 301:
                // CertQueryThread stores the update URL in activity.dataUri before sending 301.
                Dialog dialog = new AlertDialog.Builder(activity)
                        .setTitle("")
                        .setMessage(R.string.index_newversion)
                        .setNegativeButton(R.string.index_no,
                                new FinishActivityListener(this))
                        .setPositiveButton(R.string.index_yes,
                                new OpenUriAndFinishListener(this)).create();
                dialog.show();
                break;
            case 302:
                // Code 302 offers a single button, using the same listener class as the negative
                // button for 301.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                builder.setTitle("").setMessage(R.string.checkupdate_failure)
                        .setPositiveButton(R.string.index_yes,
                                new FinishActivityListener(this));

                Dialog dialog1 = builder.create();
                dialog1.show();
                break;
            // 没有新版本
            case 300:
                // The update check counts as received only when no new version exists.
                LoadActivity.markResultReceived(activity);
                if (activity.orderCheckDone && activity.phoneCheckDone) {
                    LoadActivity.startMainTab(activity);
                }
                break;
            default:
                break;
        }
    }
}
