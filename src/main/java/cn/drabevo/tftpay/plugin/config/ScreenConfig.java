package cn.drabevo.tftpay.plugin.config;

/**
 * Screen size in pixels, written by BaseActivity.onCreate.
 */
public class ScreenConfig {
	public static int screenWidth;
	public static int screenHeight;
}
