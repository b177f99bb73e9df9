package cn.drabevo.tftpay.plugin.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Small helpers of the screens: file mode of the downloaded apk, the calling app's icon, the
 * server's dates for display and dp to pixels.
 */
public final class DateDisplayFormatter {

	/** Sets the mode of a file, e.g. chmod("644", cacheDir + "/tftpay.apk") before installing it. */
	public static void chmod(String mode, String path) {
		try {
			Runtime.getRuntime().exec(new String[] { "chmod", mode, path }).waitFor();
		} catch (Exception e) {
			Logger.log(e);
		}
	}

	/** Icon of the installed app with this package name, or null when there is none. */
	public static Drawable loadIcon(Context context, String packageName) {
		if (packageName == null) {
			return null;
		}
		try {
			return context.getPackageManager().getApplicationIcon(packageName);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** "20100715171501" becomes "2010-07-15 17:15:01"; other texts are shown as they are. */
	public static String format(String serverDate) {
		if (serverDate == null || serverDate.length() != 14) {
			return serverDate;
		}
		try {
			SimpleDateFormat in = new SimpleDateFormat("yyyyMMddHHmmss");
			in.setLenient(false);
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(in.parse(serverDate));
		} catch (ParseException e) {
			return serverDate;
		}
	}

	public static int dpToPx(Context context, int dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
