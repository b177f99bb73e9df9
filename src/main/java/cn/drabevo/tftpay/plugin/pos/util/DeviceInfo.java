package cn.drabevo.tftpay.plugin.pos.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.UUID;

public class DeviceInfo {
	// Stable id of this device, made from its model and Android id
	public static String getGuid(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return UUID.nameUUIDFromBytes((Build.MODEL + id).getBytes()).toString();
	}
}
