package cn.drabevo.tftpay.plugin.api.result;

import android.net.Uri;

/** The update check against upgrade.xml. */
public class CertiQueryResult extends BaseResult {
	public boolean hasUpdate;
	public Uri updateUrl;
}
