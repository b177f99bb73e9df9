package cn.drabevo.tftpay.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.drabevo.tftpay.plugin.ipc.PayCallbackStub;
import cn.drabevo.tftpay.plugin.ipc.PaymentStub;
import payserver.PayServer;
import posstub.PosHost;

/**
 * The calling app (the host) for the README start command; not a test (surefire's default includes
 * leave it out): starts the stand-in servers (the payment server, its update server and the POS hosts) on loopback, points the plug-in at them, binds the
 * payment Service by its action, calls startPay with -Dmerchant, -Dorder and -Dreserve, runs the main
 * looper and prints each screen and dialog that opens with the texts it shows, each Intent for
 * another app, and the callback's code and message. -Dlatest and -Dminimum set the stand-in's
 * version table; -Dtap=id[,id...] taps the views with these ids in the dialog or screen shown, as the
 * user would (e.g. canceldialog or suredialog on the update dialog).
 */
@RunWith(RobolectricTestRunner.class)
public class StartHost {
	public static final String ACTION = "cn.drabevo.tftpay.plugin.PAY";
	PayServer server;
	PosHost pos;
	Integer code;
	String message;
	final List started = new ArrayList();
	final List taps = new ArrayList();
	final List shown = new ArrayList();
	Activity screen;

	@Test
	public void start() throws Exception {
		Assume.assumeTrue(System.getProperty("order") != null);
		server = new PayServer();
		server.start();
		pos = new PosHost();
		pos.start();
		if (System.getProperty("latest") != null) {
			server.setVersion(Integer.parseInt(System.getProperty("latest")),
					Integer.parseInt(System.getProperty("minimum", System.getProperty("latest"))));
		}
		try {
			String tap = System.getProperty("tap", "");
			pay(System.getProperty("merchant", ""), System.getProperty("order"), System.getProperty("reserve", ""),
					tap.length() == 0 ? new String[0] : tap.split(","));
		} finally {
			server.stop();
			pos.stop();
		}
	}

	/** Binds the Service, calls startPay and runs until the callback or 5 s without anything new. */
	void pay(String merchantId, String orderNumber, String reserveParam, String[] tapIds) throws Exception {
		String setting = server.clientSetting();
		if (pos != null) {
			// the POS gateway and the update server are both port 443 in the code: the POS pay mode takes the first
			String posPorts = pos.clientSetting().substring(pos.clientSetting().indexOf(','));
			setting = reserveParam.contains("merChantPaytype=6") ? setting.replaceFirst(",", posPorts + ",") : setting + posPorts;
			HttpsURLConnection.setDefaultSSLSocketFactory(pos.clientSocketFactory());
		}
		System.setProperty("tftpay.server", setting);
		for (int i = 0; i < tapIds.length; i++) {
			taps.add(tapIds[i]);
		}
		final Context app = RuntimeEnvironment.getApplication();
		Intent bind = new Intent(ACTION).setPackage(app.getPackageName());
		ServiceInfo si = app.getPackageManager().resolveService(bind, 0).serviceInfo;
		ComponentName name = new ComponentName(si.packageName, si.name);
		Service service = (Service) Robolectric.buildService((Class) Class.forName(si.name), bind).create().get();
		shadowOf((android.app.Application) app).setComponentNameAndServiceForBindServiceForIntent(bind, name,
				service.onBind(bind));
		final IBinder[] bound = new IBinder[1];
		app.bindService(bind, new ServiceConnection() {
			public void onServiceConnected(ComponentName n, IBinder b) {
				bound[0] = b;
			}

			public void onServiceDisconnected(ComponentName n) {
			}
		}, Context.BIND_AUTO_CREATE);
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("bound " + name.getClassName() + "; startPay(" + merchantId + ", " + orderNumber + ", "
				+ reserveParam + ")");
		PaymentStub.asInterface(bound[0]).startPay(merchantId, orderNumber, reserveParam, new PayCallbackStub() {
			public void onResult(int c, String m) {
				code = Integer.valueOf(c);
				message = m;
				print("callback: " + c + " " + m, null);
			}

			public IBinder asBinder() {
				return this;
			}
		});
		Dialog dialog = null;
		Toast toast = null;
		long quiet = System.currentTimeMillis() + 5000;
		while (code == null && System.currentTimeMillis() < quiet) {
			Intent next = shadowOf((android.app.Application) app).getNextStartedActivity();
			if (next != null) {
				started.add(next);
				if (next.getComponent() != null && app.getPackageName().equals(next.getComponent().getPackageName())) {
					screen = (Activity) Robolectric.buildActivity((Class) Class.forName(next.getComponent().getClassName()), next)
							.setup().get();
					print("screen " + next.getComponent().getShortClassName(), screen.getWindow().getDecorView());
				} else {
					print("intent " + next.getAction() + " " + next.getType() + " " + next.getDataString(), null);
				}
			} else if (ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing()) {
				dialog = ShadowDialog.getLatestDialog();
				print("dialog", dialog.getWindow().getDecorView());
			} else if (ShadowToast.getLatestToast() != toast) {
				toast = ShadowToast.getLatestToast();
				print("toast " + ShadowToast.getTextOfLatestToast(), null);
			} else if (shown(taps.isEmpty() ? 0 : app.getResources().getIdentifier((String) taps.get(0), "id",
					app.getPackageName()), dialog) != null) {
				print("tap " + taps.get(0), null);
				shown(app.getResources().getIdentifier((String) taps.remove(0), "id", app.getPackageName()), dialog)
						.performClick();
			} else {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				Thread.sleep(50);
				continue;
			}
			quiet = System.currentTimeMillis() + 5000;
		}
		shadowOf(Looper.getMainLooper()).idle();
		if (ShadowToast.getLatestToast() != toast) {
			print("toast " + ShadowToast.getTextOfLatestToast(), null);
		}
	}

	/** The view with this id shown in the dialog or else in the screen, or null. */
	View shown(int id, Dialog dialog) {
		View v = id == 0 || dialog == null || !dialog.isShowing() ? null : dialog.findViewById(id);
		v = v == null && id != 0 && screen != null ? screen.findViewById(id) : v;
		return v != null && v.isShown() ? v : null;
	}

	/** Prints a line (with the texts shown under root) and keeps it in shown. */
	void print(String what, View root) {
		StringBuilder s = new StringBuilder(what);
		if (root != null) {
			s.append(":");
			texts(root, s);
		}
		shown.add(s.toString());
		System.out.println(s);
	}

	static void texts(View v, StringBuilder s) {
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
			s.append(" [").append(((TextView) v).getText()).append("]");
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), s);
			}
		}
	}
}
