/*
 * Shows the user agreement by loading a bundled HTML asset into a WebView and stretching the
 * padding layout to at least the screen width.
 */
package cn.drabevo.tftpay.plugin;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.LinearLayout;

/**
 * 注册协议界面
 * 
 */
public class TFT_RegisterProl extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tft_registerprol);
		WebView webView = (WebView) findViewById(R.id.webview);
		String url = "file:///android_asset/TFT_userAgreement.html";
		webView.loadUrl(url);
		LinearLayout layout = (LinearLayout) findViewById(R.id.padding_layout_linear);
		layout.setMinimumWidth(screenWidth);
	}
}
