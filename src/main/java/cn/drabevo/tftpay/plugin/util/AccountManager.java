/*
 * Holds the process-wide account session and certificate handler in static fields and builds them
 * once from the phone number saved in the "data" preferences. init and initWithHandler run the
 * same steps; the second also sends message 701 to the handler on every path, so a caller can wait
 * for it. initAccount replaces both objects for a given phone without reading preferences. Other
 * code reads AccountManager.account directly, so one of these methods must run first.
 */
package cn.drabevo.tftpay.plugin.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import cn.drabevo.tftpay.plugin.card.CardSession;
import cn.drabevo.tftpay.plugin.card.CertHandler;

public final class AccountManager {

    public static CardSession account;
    public static CertHandler serialStore;
    private static final Logger logger = new Logger();

    public static boolean init(Context context) {
        boolean initialized;
        // A second call keeps the existing session and reports true without reading preferences
        // again.
        if (account != null) {
            logger.warn("Account already init");
            initialized = true;
        } else {
            // Both objects are created before preferences are read, so account is non-null
            // afterwards even when false is returned; later calls then take the early path and
            // return true.
            account = new CardSession(context);
            serialStore = new CertHandler(context);
            SharedPreferences prefs = context.getSharedPreferences("data", Context.MODE_PRIVATE);
            if (prefs != null) {
                String phone = prefs.getString("ACCOUNT", null);
                if (phone != null) {
                    account.phoneNumber = phone;
                    // The saved certificate serial and default card are applied only when
                    // queryAccount succeeds and resultCode is 0; otherwise the phone number is
                    // still set and true is still returned.
                    if (account.queryAccount(phone)
                            && account.resultCode == 0) {
                        String serial = prefs.getString("MD5Serial", null);
                        serialStore.verifyCertSerial(serial);
                        account.defaultCardNo = prefs.getString("DEFAULTCARD", null);
                        // A missing or empty saved default card makes the session fetch it with
                        // refreshDefaultCard instead.
                        if (account.defaultCardNo == null || "".equals(account.defaultCardNo)) {
                            account.refreshDefaultCard();
                        }
                    }
                    initialized = true;
                } else {
                    // No saved ACCOUNT entry means no known user, so false is returned.
                    initialized = false;
                }
            } else {
                logger.info("no account information left on this phone");
                initialized = false;
            }
        }
        return initialized;
    }

    public static boolean initWithHandler(Context context, Handler handler) {
        boolean initialized;
        if (account != null) {
            logger.warn("Account already init");
            handler.sendEmptyMessage(701);
            initialized = true;
        } else {
            account = new CardSession(context);
            serialStore = new CertHandler(context);
            SharedPreferences prefs = context.getSharedPreferences("data", Context.MODE_PRIVATE);
            if (prefs != null) {
                String phone = prefs.getString("ACCOUNT", null);
                if (phone != null) {
                    account.phoneNumber = phone;
                    if (account.queryAccount(phone)
                            && account.resultCode == 0) {
                        String serial = prefs.getString("MD5Serial", null);
                        serialStore.verifyCertSerial(serial);
                        account.defaultCardNo = prefs.getString("DEFAULTCARD", null);
                        if (account.defaultCardNo == null || "".equals(account.defaultCardNo)) {
                            account.refreshDefaultCard();
                        }
                    }
                    handler.sendEmptyMessage(701);
                    initialized = true;
                } else {
                    handler.sendEmptyMessage(701);
                    initialized = false;
                }
            } else {
                logger.info("no account information left on this phone");
                handler.sendEmptyMessage(701);
                initialized = false;
            }
        }
        return initialized;
    }

    // Returns true only when the account for this phone was already initialised
    public static boolean initAccount(Context context, String phone) {
        boolean initialized;
        // Reuses the session only when it already belongs to this phone number.
        if (account != null && account.phoneNumber.equals(phone)) {
            logger.warn("Account already init");
            initialized = true;
        } else {
            account = new CardSession(context);
            serialStore = new CertHandler(context);
            // The result of queryAccount is ignored: a freshly built session always returns false,
            // whether or not the query succeeded.
            account.queryAccount(phone);
            initialized = false;
        }
        return initialized;
    }

}
