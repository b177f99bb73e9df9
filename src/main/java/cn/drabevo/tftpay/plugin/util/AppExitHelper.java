package cn.drabevo.tftpay.plugin.util;

import android.content.Context;
import android.content.Intent;

import cn.drabevo.tftpay.plugin.DailogActivity;

/**
 * Leaving the plug-in: opens the exit dialog (DailogActivity, "你是否确定退出？") the way
 * MainExitActivity does; its confirm button closes every screen and ends the process.
 */
public final class AppExitHelper {

	public static void exit(Context context) {
		Intent intent = new Intent(context, DailogActivity.class);
		AppState.payResult = -2;
		context.startActivity(intent);
	}
}
