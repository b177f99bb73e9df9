package cn.drabevo.tftpay.plugin.config;

import cn.drabevo.tftpay.plugin.model.ExtendedAccountType;

import java.util.ArrayList;
import java.util.List;

/**
 * The logged-in user and the pay settings, shared by the screens. Filled from the 561103 reply by
 * TFT_LoginTFT and TFT_LoadingTFT, emptied by reset() on login and on leaving the plug-in.
 */
public class AppConfig {
	public static String phoneNumber;
	public static String loginToken;
	/** Account balance in yuan, "#0.00". */
	public static String balance;
	public static String accountTime;
	public static String activeTime;
	public static String userIdNo;
	public static String userName;
	public static String idTypeCode;
	public static String payAmount;
	public static String merchantNo;
	public static String cardNo;
	/** UserStatus "1": activated and real-name verified. */
	public static boolean userActive;
	public static boolean infoRemembered;
	/** Account (balance) pay is offered on the cashier. */
	public static boolean countPayEnabled = true;
	/** The user's bound cards (ExtendedAccountType), in the server's order. */
	public static List bankCards = new ArrayList();

	public static void reset() {
		phoneNumber = null;
		loginToken = null;
		balance = null;
		accountTime = null;
		activeTime = null;
		userIdNo = null;
		userName = null;
		idTypeCode = null;
		payAmount = null;
		userActive = false;
		infoRemembered = false;
		bankCards.clear();
	}

	public static boolean isLoggedIn() {
		return loginToken != null && !"".equals(loginToken);
	}

	/** The pay screens offer to remember the payer's name, ID and card: only for a logged-in account. */
	public static boolean isRememberEnabled() {
		return isLoggedIn();
	}

	/** Payments ask for the pay password: only a logged-in account has one. */
	public static boolean isPayPasswordEnabled() {
		return isLoggedIn();
	}

	/** The first bound card, or null when there is none. */
	public static ExtendedAccountType getBankCard() {
		return bankCards.isEmpty() ? null : (ExtendedAccountType) bankCards.get(0);
	}
}
