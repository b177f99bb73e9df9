package cn.drabevo.tftpay.plugin.config;

/**
 * Screen size in pixels, written by BaseActivity.onCreate, and the safe keyboard's labels:
 * keyLabels five per row (the POS screen shuffles its digits), the symbol layers in rows that
 * break at 10, 19 and 28.
 */
public class ScreenConfig {
	public static int screenWidth;
	public static int screenHeight;
	public static String[] keyLabels = { ".", "1", "2", "3", "del", "-", "4", "5", "6", "*", "+", "7", "8", "9", "/", "0",
			"keyboard", "done" };
	public static String[] symbolLabels = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "-", "/", ":", ";", "(", ")",
			"$", "&", "@", "shift", ".", ",", "?", "!", "'", "\"", "_", "del", "mode", "keyboard", "done" };
	public static String[] shiftSymbolLabels = { "[", "]", "{", "}", "#", "%", "^", "*", "+", "=", "\\", "|", "~", "<",
			">", "`", "€", "£", "¥", "shift", ".", ",", "?", "!", "'", "\"", "_", "del", "mode", "keyboard", "done" };
}
