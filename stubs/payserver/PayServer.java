/*
 * Stand-in for the payment server (the backend the plug-in's message/* classes talk to), written
 * from the client's callers for tests and the start example; it is not the real server.
 * Mutual TLS on 127.0.0.1 with the keys in keys.p12, one JSON request per connection (read until
 * the object is complete), one signed JSON reply, then close. Accounts, sessions, bank cards, SMS
 * codes, orders and prepaid cards live in memory, seeded from seed.json.
 * A second listener speaks the certificate wallet's dialect (transport.BundleTransport: JSON with
 * MCODE, replies with Errorcode and returnMessage, unsigned): its codes clash in number with the
 * JSON codes above, so it has its own port, where the setting sends PluginConfig's BuyPort/PayPort1/2.
 * Opening the wallet signs the user's certificate request with the buyca key (raw/buycert on the
 * client); the pay requests BNK002/BNK022 and the card requests 561114/561118/561119 must be signed
 * with the key of the user's last certificate.
 */
package payserver;

import cn.drabevo.tftpay.plugin.common.ResultMessages;
import cn.drabevo.tftpay.plugin.pin.HashUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.crypto.Cipher;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.TrustManagerFactory;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayServer {
	static final char[] PW = "CHANGE_ME".toCharArray();
	static final String OK = "0000000000", PHONE = "1(3\\d|4[57]|5\\d|8\\d)\\d{8}";

	/** An answer other than success: the message is the Errorcode. */
	static class Fail extends RuntimeException {
		Fail(String code) {
			super(code);
		}
	}

	final KeyStore keys;
	final Map accounts = new HashMap(), cards = new HashMap(), meCards = new HashMap(), orders = new HashMap(),
			merchants = new HashMap(), banks = new HashMap(), sessions = new HashMap(), codes = new HashMap();
	final JSONObject rules, version;
	final Random random = new SecureRandom();
	int serial;
	SSLServerSocket server, wallet;
	HttpStub http;

	/** Loads keys.p12 and seed.json from stubs/payserver under the working directory. */
	public PayServer() throws Exception {
		File dir = new File("stubs/payserver");
		keys = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(new File(dir, "keys.p12"));
		keys.load(in, PW);
		in.close();
		JSONObject seed = new JSONObject(new String(Files.readAllBytes(new File(dir, "seed.json").toPath()), "UTF-8"));
		rules = seed.getJSONObject("fields");
		version = seed.getJSONObject("version");
		index(seed, "banks", "en", banks);
		index(seed, "merchants", "id", merchants);
		index(seed, "orders", "no", orders);
		index(seed, "accounts", "phone", accounts);
		index(seed, "cards", "no", cards);
		index(seed, "meCards", "no", meCards);
		for (Iterator it = accounts.values().iterator(); it.hasNext();) {
			JSONArray bound = ((JSONObject) it.next()).getJSONArray("cards");
			for (int i = 0; i < bound.length(); i++) {
				((JSONObject) cards.get(bound.getJSONObject(i).getString("no"))).put("remember", "1");
			}
		}
	}

	static void index(JSONObject seed, String list, String key, Map map) throws Exception {
		JSONArray a = seed.getJSONArray(list);
		for (int i = 0; i < a.length(); i++) {
			map.put(a.getJSONObject(i).getString(key), a.getJSONObject(i));
		}
	}

	/** Binds 127.0.0.1 on a free port, starts the HTTP update stand-in too, returns the TLS port. */
	public int start() throws Exception {
		KeyStore own = KeyStore.getInstance("PKCS12");
		own.load(null, null);
		own.setKeyEntry("tls", keys.getKey("tls", PW), PW, keys.getCertificateChain("tls"));
		KeyStore trust = KeyStore.getInstance("PKCS12");
		trust.load(null, null);
		trust.setCertificateEntry("client", keys.getCertificate("client"));
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
		kmf.init(own, PW);
		TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");
		tmf.init(trust);
		// the first TLS provider: the JDK's, or Conscrypt where Robolectric puts it first (the JDK's then fails)
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		server = (SSLServerSocket) ctx.getServerSocketFactory().createServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		server.setNeedClientAuth(true);
		wallet = (SSLServerSocket) ctx.getServerSocketFactory().createServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		wallet.setNeedClientAuth(true);
		http = new HttpStub(this);
		http.start();
		listen(server, false);
		listen(wallet, true);
		return server.getLocalPort();
	}

	void listen(final SSLServerSocket ss, final boolean walletDialect) {
		Thread t = new Thread("payserver") {
			public void run() {
				try {
					while (true) {
						serve(ss.accept(), walletDialect);
					}
				} catch (IOException e) {
					// closed by stop()
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	public void stop() {
		try {
			server.close();
			wallet.close();
		} catch (IOException e) {
		}
		http.stop();
	}

	/** The value of the tftpay.server property that points the plug-in here. */
	public String clientSetting() {
		int p = server.getLocalPort(), w = wallet.getLocalPort();
		return "127.0.0.1,6677=" + p + ",6678=" + p + ",1516=" + w + ",1618=" + w + ",1619=" + w + ",443="
				+ http.server.getAddress().getPort();
	}

	public String httpBase() {
		return http.base();
	}

	public synchronized long balance(String phone) {
		JSONObject a = (JSONObject) accounts.get(phone);
		return a == null ? -1 : num(a, "balance");
	}

	public synchronized String orderStatus(String orderNo) {
		JSONObject o = (JSONObject) orders.get(orderNo);
		return o == null ? null : o.optString("status");
	}

	/** The code last issued by 561130 for the phone and VerifyType, or null. */
	public synchronized String verifyCode(String phone, String type) {
		Object[] c = (Object[]) codes.get(phone + "/" + type);
		return c == null ? null : (String) c[0];
	}

	public synchronized void setVersion(int latest, int minimum) throws Exception {
		version.put("latest", String.valueOf(latest));
		version.put("minimum", String.valueOf(minimum));
	}

	synchronized int latestVersion() {
		return version.optInt("latest");
	}

	String apkUrl() {
		return http.base() + "/download/tftpay-" + latestVersion() + ".apk";
	}

	void serve(final Socket s, final boolean walletDialect) {
		Thread t = new Thread("payserver-conn") {
			public void run() {
				try {
					s.setSoTimeout(30000);
					String request = readObject(new BufferedInputStream(s.getInputStream()));
					String reply = walletDialect ? walletReply(request) : reply(request);
					OutputStream out = s.getOutputStream();
					out.write(reply.getBytes("US-ASCII"));
					out.flush();
				} catch (Exception e) {
					System.err.println("payserver: " + e);
				} finally {
					try {
						s.close();
					} catch (IOException e) {
					}
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	/** Reads one JSON object: up to the brace that closes the first one, outside strings. */
	static String readObject(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c, depth = 0;
		boolean str = false, esc = false;
		while ((c = in.read()) >= 0) {
			b.write(c);
			if (str) {
				if (esc) {
					esc = false;
				} else if (c == '\\') {
					esc = true;
				} else if (c == '"') {
					str = false;
				}
			} else if (c == '"') {
				str = true;
			} else if (c == '{') {
				depth++;
			} else if (c == '}' && --depth == 0) {
				break;
			}
		}
		return b.toString("UTF-8");
	}

	/** The signed reply to one request, non-ASCII escaped so any client charset reads it. */
	String reply(String request) throws Exception {
		JSONObject r = new JSONObject();
		String mcode = "", code = OK;
		try {
			JSONObject q;
			try {
				q = new JSONObject(request);
			} catch (JSONException e) {
				throw new Fail("0000008020");
			}
			mcode = q.optString("MCODE");
			synchronized (this) {
				handle(mcode, q, r);
			}
		} catch (Exception e) {
			code = e instanceof Fail ? e.getMessage() : "0000009998";
			if (!(e instanceof Fail)) {
				e.printStackTrace();
			}
			r = new JSONObject();
		}
		String text = message(code);
		r.put("Errorcode", code);
		r.put("Errormsg", text);
		r.put("ERRORMSG", text);
		if (Boolean.getBoolean("payserver.log")) {
			System.out.println("payserver " + mcode + " -> " + code);
		}
		sign(r);
		return ascii(r);
	}

	static String ascii(JSONObject r) {
		StringBuilder out = new StringBuilder();
		String json = r.toString();
		for (int i = 0; i < json.length(); i++) {
			char ch = json.charAt(i);
			out.append(ch < 0x80 ? String.valueOf(ch) : String.format("\\u%04x", (int) ch));
		}
		return out.toString();
	}

	/** The wallet listener's reply: the fields, Errorcode and returnMessage. */
	String walletReply(String request) throws Exception {
		JSONObject r = new JSONObject();
		String code = OK;
		try {
			JSONObject q = new JSONObject(request);
			synchronized (this) {
				wallet(q.optString("MCODE"), q, r);
			}
		} catch (Fail e) {
			code = e.getMessage();
			r = new JSONObject();
		} catch (JSONException e) {
			code = "0000008020";
		}
		return ascii(r.put("Errorcode", code).put("returnMessage", message(code)));
	}

	void wallet(String mcode, JSONObject q, JSONObject r) throws Exception {
		String phone = s(q, "PhoneNumber");
		if (mcode.matches("5611(40|14|18|19)")) {
			walletCard(mcode, find(accounts, phone, "0000002008"), q, r);
		} else if ("561120".equals(mcode)) {
			// a phone without a wallet: not active, not real-name, no cards
			JSONObject a = accounts.containsKey(phone) ? (JSONObject) accounts.get(phone) : new JSONObject().put("name", "")
					.put("idNo", "").put("email", "").put("accountTime", "").put("cards", new JSONArray());
			JSONArray bound = a.getJSONArray("cards");
			r.put("userName", a.getString("name")).put("engName", a.optString("engName")).put("userIdNo", a.getString("idNo"))
					.put("email", a.getString("email")).put("registTime", a.getString("accountTime"))
					.put("realTime", a.getString("accountTime")).put("activeTime", a.optString("walletTime"))
					// real name: the account names its holder; active: the wallet was opened (561110)
					.put("realState", a.getString("idNo").length() > 0 ? "1" : "0").put("activeState", a.optString("activeState", "0"));
			for (int i = 0; i < 6; i++) {
				// an empty slot is sent as 0000000000
				r.put("Cardno" + (i + 1), i < bound.length() ? bound.getJSONObject(i).getString("no") : OK);
			}
		} else if ("561602".equals(mcode)) {
			JSONObject o = find(orders, s(q, "Ordernumber"), "0000008001");
			JSONObject m = (JSONObject) merchants.get(o.getString("merchant"));
			// the wallet's Status: "1" paid, "2" cancelled, else payable
			r.put("PhoneNumber", phone).put("Ordernumber", o.getString("no")).put("Productname", o.getString("product"))
					.put("Merchant", m.getString("name")).put("Transamt", o.getString("amount")).put("Orderdate", o.getString("date"))
					.put("Status", "01".equals(o.getString("status")) ? "1" : "0").put("Productdes", o.getString("desc"));
		} else if ("561101".equals(mcode)) {
			check(phone.matches(PHONE), "0000002035");
			String c = String.valueOf(100000 + random.nextInt(900000));
			codes.put(phone + "/w", new Object[] { c, Long.valueOf(System.currentTimeMillis() + 300000) });
			r.put("Verifycode", c);
		} else if ("561102".equals(mcode)) {
			code(phone, s(q, "Verifycode"), "w");
			String id = accounts.containsKey(phone) ? ((JSONObject) accounts.get(phone)).getString("idNo") : "";
			// "0": the phone and the ID's last four match (a new phone, or one without an ID, gets them from 561110)
			r.put("signFlag", id.length() == 0 || HashUtil.hash("[" + phone + "|" + id.substring(id.length() - 4) + "]")
					.equals(s(q, "Password")) ? "0" : "1");
		} else if ("561110".equals(mcode)) {
			JSONObject c = find(cards, s(q, "Cardno"), "000000CS14");
			check(s(q, "userName").equals(c.getString("name")) && s(q, "userIdNo").equalsIgnoreCase(c.getString("idNo")), "000000CS45");
			if (!accounts.containsKey(phone)) {
				check(phone.matches(PHONE), "0000002035");
				accounts.put(phone, new JSONObject().put("phone", phone).put("password", "").put("payPassword", "").put("name", "")
						.put("idType", s(q, "idTypeCode")).put("idNo", "").put("email", s(q, "email")).put("balance", "0")
						.put("status", "1").put("activeTime", now()).put("accountTime", now()).put("cards", new JSONArray()));
			}
			JSONObject a = (JSONObject) accounts.get(phone);
			check(!"1".equals(a.optString("activeState")), "0000002066");
			check(a.getString("idNo").length() == 0 || a.getString("idNo").equalsIgnoreCase(s(q, "userIdNo")), "0000008007");
			csr(s(q, "publicKey"));
			// Pinflag "1": the card has a PIN, which 561116 must bring
			String pin = c.optString("pin").length() > 0 ? "1" : "0";
			a.put("walletReg", new JSONObject().put("csr", s(q, "publicKey")).put("card", c.getString("no")).put("pin", pin));
			r.put("Flag", boundIndex(a, c.getString("no")) != null ? "1" : "0").put("Pinflag", pin);
		} else if ("561116".equals(mcode)) {
			JSONObject a = find(accounts, phone, "0000002008"), g = a.optJSONObject("walletReg");
			check(g != null && g.getString("pin").equals(s(q, "Pinflag")), "0000002016");
			JSONObject c = (JSONObject) cards.get(g.getString("card"));
			check("0".equals(g.getString("pin")) || c.getString("pin").equals(pin(s(q, "Cardpin"))), "000000CS55");
			r.put("signCertPem", issue(a, g.getString("csr")));
			if (a.getString("idNo").length() == 0) {
				a.put("name", c.getString("name")).put("idNo", c.getString("idNo"));
			}
			if (boundIndex(a, c.getString("no")) == null) {
				JSONArray bound = a.getJSONArray("cards");
				bound.put(new JSONObject().put("index", String.valueOf(bound.length() + 1)).put("no", c.getString("no")));
			}
			a.remove("walletReg");
			a.put("activeState", "1").put("walletTime", now());
		} else if ("561121".equals(mcode)) {
			JSONObject a = active(phone), c = find(cards, s(q, "Cardno"), "000000CS14");
			check(boundIndex(a, c.getString("no")) != null, "0000002062");
			check(c.optString("pin").equals(pin(s(q, "Cardpin"))), "000000CS55");
			r.put("signCertPem", issue(a, s(q, "publicKey")));
		} else if ("561115".equals(mcode)) {
			r.put("signCertPem", issue(active(phone), s(q, "publicKey")));
		} else if ("561141".equals(mcode)) {
			active(phone);
			JSONObject o = find(orders, s(q, "Ordernumber"), "0000008001");
			check("00".equals(o.optString("status")) || "02".equals(o.optString("status")), "0000008022");
			check(o.getString("amount").equals(s(q, "Transamt")), "0000008016");
			o.put("payNumber", now() + (++serial)).put("payPhone", phone);
			r.put("PhoneNumber", phone).put("Paynumber", o.getString("payNumber")).put("Ordernumber", o.getString("no")).put("Payurl", "");
		} else if ("BNK002".equals(mcode) || "BNK022".equals(mcode)) {
			JSONObject a = active(phone);
			verify(a, q, "Paynumber,Cardno,Transamt");
			JSONObject o = find(orders, s(q, "Ordernumber"), "0000008001"), c = find(cards, s(q, "Cardno"), "000000CS14");
			check(s(q, "Paynumber").equals(o.optString("payNumber")) && phone.equals(o.optString("payPhone")), "0000008001");
			check("00".equals(o.optString("status")) || "02".equals(o.optString("status")), "0000008022");
			check(o.getString("amount").equals(s(q, "Transamt")), "0000008016");
			if ("BNK002".equals(mcode)) {
				check(boundIndex(a, c.getString("no")) != null, "0000002062");
			} else {
				check("1".equals(c.getString("type")), "000000GT14");
				check(c.getString("idNo").equalsIgnoreCase(a.getString("idNo")), "000000CS45");
				check(c.getString("cvn2").equals(s(q, "CVN2")) && c.getString("phone").equals(s(q, "BankPhoneNo")), "0000002052");
				check(c.getString("valDate").equals(s(q, "ValDate")), "000000CS54");
			}
			check(num(c, "balance") >= num(o, "amount"), "000000CS51");
			add(c, "balance", -num(o, "amount"));
			o.put("status", "01");
			r.put("Ordernumber", o.getString("no")).put("Transdate", now()).put("Payresult", "1");
		} else {
			throw new Fail("0000010101");
		}
	}

	/** An account whose wallet is open (561116 done). */
	JSONObject active(String phone) {
		JSONObject a = find(accounts, phone, "0000002008");
		check("1".equals(a.optString("activeState")), "0000002065");
		return a;
	}

	/** The certificate request a client sends as publicKey: Base64 of the PKCS#10, self-signed. */
	static PKCS10CertificationRequest csr(String text) {
		try {
			PKCS10CertificationRequest req = new PKCS10CertificationRequest(Base64.getMimeDecoder().decode(text));
			if (req.isSignatureValid(new JcaContentVerifierProviderBuilder().build(req.getSubjectPublicKeyInfo()))) {
				return req;
			}
		} catch (Exception e) {
		}
		throw new Fail("0000002034");
	}

	/** Signs the request with the buyca key for a year, keeps its key as the account's, gives the PEM. */
	String issue(JSONObject a, String text) throws Exception {
		PKCS10CertificationRequest req = csr(text);
		X509Certificate ca = (X509Certificate) keys.getCertificate("buyca");
		Date from = new Date();
		byte[] der = new X509v3CertificateBuilder(X500Name.getInstance(ca.getSubjectX500Principal().getEncoded()),
				new BigInteger(63, random), from, new Date(from.getTime() + 365L * 86400000L),
				new X500Name(req.getSubject() + ",CN=" + a.getString("phone")), req.getSubjectPublicKeyInfo())
				.build(new JcaContentSignerBuilder("SHA1withRSA").build((PrivateKey) keys.getKey("buyca", PW))).getEncoded();
		a.put("walletKey", Base64.getEncoder().encodeToString(req.getSubjectPublicKeyInfo().getEncoded()));
		return "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder(64, new byte[] { '\n' }).encodeToString(der)
				+ "\n-----END CERTIFICATE-----\n";
	}

	/** SignMessage: SHA1withRSA with the account's certificate key over the SignMessageKey fields' values, the required ones among them. */
	void verify(JSONObject a, JSONObject q, String required) throws Exception {
		String signed = "," + s(q, "SignMessageKey") + ",";
		for (int i = 0; i < required.split(",").length; i++) {
			check(signed.contains("," + required.split(",")[i] + ","), "0000016024");
		}
		String[] names = s(q, "SignMessageKey").split(",");
		StringBuilder values = new StringBuilder();
		for (int i = 0; i < names.length; i++) {
			values.append(q.optString(names[i]));
		}
		Signature sig = Signature.getInstance("SHA1withRSA");
		sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(a.getString("walletKey")))));
		sig.update(values.toString().getBytes("UTF-8"));
		check(sig.verify(Base64.getDecoder().decode(s(q, "SignMessage"))), "0000009995");
	}

	/**
	 * SignMessageKey names every string field but the two message texts (left out so the signed
	 * text stays ASCII, whatever charset the client verifies in); SignMessage is SHA1withRSA over
	 * the UTF-8 of their values joined.
	 */
	void sign(JSONObject r) throws Exception {
		StringBuilder names = new StringBuilder(), values = new StringBuilder();
		for (Iterator it = r.keys(); it.hasNext();) {
			String k = (String) it.next();
			if (r.get(k) instanceof String && !k.equalsIgnoreCase("Errormsg")) {
				names.append(names.length() > 0 ? "," : "").append(k);
				values.append(r.getString(k));
			}
		}
		Signature s = Signature.getInstance("SHA1withRSA");
		s.initSign((PrivateKey) keys.getKey("sign", PW));
		s.update(values.toString().getBytes("UTF-8"));
		r.put("SignMessage", Base64.getEncoder().encodeToString(s.sign()));
		r.put("SignMessageKey", names.toString());
	}

	static String message(String code) {
		for (int i = 0; i < ResultMessages.codeMessages.length; i++) {
			if (ResultMessages.codeMessages[i][0].equals(code)) {
				return ResultMessages.codeMessages[i][1].trim();
			}
		}
		return "";
	}

	void handle(String mcode, JSONObject q, JSONObject r) throws Exception {
		String phone = s(q, "PhoneNumber");
		JSONObject a;
		if ("561130".equals(mcode)) {
			String type = s(q, "VerifyType");
			check(phone.matches(PHONE), phone.length() == 0 ? "0000002035" : "0000008020");
			check(!"0".equals(type) || !accounts.containsKey(phone), "0000002001");
			check(!"1".equals(type) || accounts.containsKey(phone), "0000002008");
			String c = String.valueOf(100000 + random.nextInt(900000));
			codes.put(phone + "/" + type, new Object[] { c, Long.valueOf(System.currentTimeMillis() + 300000) });
			r.put("Verifycode", c);
		} else if ("561102".equals(mcode)) {
			check(phone.matches(PHONE), "0000002035");
			check(!accounts.containsKey(phone), "0000002001");
			check(s(q, "Password").length() > 0 && s(q, "PayPassword").length() > 0, "0000002058");
			code(phone, s(q, "Verifycode"), "0");
			String t = now();
			// UserStatus "1" is real-name verified; a new account has no name or ID yet: "0"
			a = new JSONObject().put("phone", phone).put("password", s(q, "Password")).put("payPassword", s(q, "PayPassword"))
					.put("name", "").put("idType", "0").put("idNo", "").put("email", "").put("balance", "0").put("status", "0")
					.put("activeTime", t).put("accountTime", t).put("cards", new JSONArray());
			accounts.put(phone, a);
			r.put("LoginToken", login(phone));
		} else if ("561103".equals(mcode)) {
			a = find(accounts, s(q, "Username"), "0000002008");
			check(!"2".equals(a.optString("status")), "0000002014");
			check(a.getString("password").equalsIgnoreCase(s(q, "Password")), "0000002018");
			r.put("LoginToken", login(a.getString("phone")));
			profile(a, r);
		} else if ("561109".equals(mcode) || "561112".equals(mcode)) {
			String pw = "561109".equals(mcode) ? "password" : "payPassword";
			a = pw.equals("password") ? find(accounts, phone, "0000002008") : user(q);
			check(a.getString(pw).equalsIgnoreCase(s(q, "oldPassword")), "0000002017");
			check(s(q, "newPassword").length() > 0, "0000002058");
			a.put(pw, s(q, "newPassword"));
		} else if ("561111".equals(mcode) || "561114".equals(mcode)) {
			a = find(accounts, phone, "0000002008");
			check(s(q, "Password").length() > 0, "0000002058");
			code(phone, s(q, "Signcode"), "1");
			a.put("561111".equals(mcode) ? "password" : "payPassword", s(q, "Password"));
		} else if ("561115".equals(mcode)) {
			a = find(accounts, phone, "0000002008");
			String id = s(q, "Useridnu").toUpperCase();
			check(id.length() >= 6 && a.getString("idNo").toUpperCase().startsWith(id), "0000002051");
			check(boundIndex(a, s(q, "Cardno")) != null, "0000002062");
			check(s(q, "Password").length() > 0, "0000002058");
			code(phone, s(q, "Verifycode"), "1");
			a.put("payPassword", s(q, "Password"));
		} else if ("561107".equals(mcode)) {
			JSONObject m = find(merchants, s(q, "MerchantID"), "0000013006");
			JSONObject o = find(orders, s(q, "Ordernumber"), "0000008001");
			check(o.getString("merchant").equals(m.getString("id")), "0000008001");
			r.put("Ordernumber", o.getString("no")).put("Productname", o.getString("product")).put("Merchant", m.getString("name"))
					.put("Transamt", o.getString("amount")).put("Orderdate", o.getString("date")).put("Status", o.getString("status"))
					.put("Productdes", o.getString("desc")).put("RiskGrade", o.getString("risk"));
			JSONArray list = new JSONArray();
			for (int t = 0; t < 2; t++) {
				String[] en = m.getJSONObject("banks").optString(String.valueOf(t)).split(",");
				for (int i = 0; i < en.length; i++) {
					JSONObject b = (JSONObject) banks.get(en[i]);
					if (b != null) {
						list.put(new JSONObject().put("CardType", String.valueOf(t)).put("CardBankName", b.getString("name"))
								.put("CardBankEn", en[i]));
					}
				}
			}
			r.put("SupportCardList", list);
			version(q, r);
		} else if ("561170".equals(mcode)) {
			version(q, r);
		} else if ("561166".equals(mcode)) {
			JSONObject m = find(merchants, s(q, "MerchantID"), "0000013006");
			String bank = s(q, "CardBankEn"), type = s(q, "CardType");
			JSONObject c = (JSONObject) cards.get(s(q, "RiskGrade"));
			if (c != null) {
				bank = c.getString("bank");
				type = c.getString("type");
			}
			check(("," + m.getJSONObject("banks").optString(type) + ",").contains("," + bank + ","), "000000GT14");
			r.put("Payparameters", fields(bank, type));
		} else if ("561151".equals(mcode)) {
			JSONObject c = find(cards, s(q, "BankCardNo"), "000000CS14");
			r.put("CardType", c.getString("type")).put("IsAuthentication", c.optString("idNo").length() > 0 ? "1" : "0")
					.put("IsPay", banks.containsKey(c.getString("bank")) ? "1" : "0")
					.put("IsRemberUserInfo", "1".equals(c.optString("remember")) ? "1" : "0");
		} else if ("561179".equals(mcode)) {
			JSONObject c = find(cards, s(q, "PayeeBankNo"), "000000CS14");
			check("1".equals(c.getString("type")), "000000GT14");
			boolean used = "1".equals(c.optString("used"));
			r.put("CardType", "1").put("CardBankEn", c.getString("bank")).put("CardBankName", bankName(c))
					.put("UseState", used ? "1" : "0").put("UserName", used ? c.getString("name") : "")
					.put("UserID", used ? c.getString("idNo") : "").put("CardValidity", used ? mmyy(c.getString("valDate")) : "")
					.put("BankPhoneNo", used ? c.getString("phone") : "");
		} else if (mcode.matches("56115[2-5]")) {
			long amt = money(q);
			JSONObject o = order(q, amt);
			JSONObject c = find(cards, s(q, "BankCardNo"), "000000CS14");
			check(c.getString("type").equals(mcode.compareTo("561154") < 0 ? "0" : "1"), "000000GT14");
			charge(c, q, amt);
			if ("1".equals(s(q, "IsRemberUserInfo"))) {
				c.put("remember", "1");
			}
			paid(o, r);
		} else if ("BNK0011".equals(mcode) || "BNK0012".equals(mcode)) {
			long amt = money(q);
			JSONObject o = order(q, amt);
			JSONObject c = find(cards, s(q, "Cardno"), "000000CS14");
			check("1".equals(c.getString("type")), "000000GT14");
			if ("BNK0011".equals(mcode)) {
				check(s(q, "UserName").length() > 0 && s(q, "UserIdNo").length() > 0, "0000002045");
			} else {
				check("1".equals(c.optString("used")), "000000CSG3");
			}
			charge(c, q, amt);
			c.put("used", "1");
			paid(o, r);
		} else if ("BNK001".equals(mcode)) {
			a = user(q);
			long amt = money(q);
			JSONObject o = order(q, amt);
			payPassword(a, q);
			check(num(a, "balance") >= amt, "0000016027");
			add(a, "balance", -amt);
			paid(o, r);
			r.put("AccountRemain", a.getString("balance"));
		} else if ("BNK0005".equals(mcode) || "BNK0006".equals(mcode) || "BNK0007".equals(mcode)) {
			a = s(q, "LoginToken").length() > 0 ? user(q) : null;
			long amt = money(q), rest = amt;
			JSONObject o = order(q, amt);
			if (s(q, "PayPassWord").length() > 0) {
				check(a != null, "0000001001");
				payPassword(a, q);
			}
			// prepaid cards first, then a bank card for the rest (BNK0006: prepaid cards only)
			JSONArray list = q.optJSONArray("MeCardList");
			List take = new ArrayList();
			for (int i = 0; list != null && i < list.length() && rest > 0; i++) {
				JSONObject mc = meCard(list.getJSONObject(i));
				long t = Math.min(rest, num(mc, "balance"));
				if (t > 0) {
					take.add(new Object[] { mc, Long.valueOf(t) });
					rest -= t;
				}
			}
			check(rest == 0 || !"BNK0006".equals(mcode), "000000CS51");
			if (rest > 0) {
				JSONObject c = card(a, q);
				check(s(q, "CardType").length() == 0 || s(q, "CardType").equals(c.getString("type")), "000000GT14");
				charge(c, q, rest);
				if (a != null && "1".equals(s(q, "RemberPayInfo")) && boundIndex(a, c.getString("no")) == null) {
					JSONArray bound = a.getJSONArray("cards");
					bound.put(new JSONObject().put("index", String.valueOf(bound.length() + 1)).put("no", c.getString("no")));
					c.put("remember", "1");
				}
			}
			for (int i = 0; i < take.size(); i++) {
				Object[] t = (Object[]) take.get(i);
				add((JSONObject) t[0], "balance", -((Long) t[1]).longValue());
			}
			paid(o, r);
			r.put("MeCardCount", String.valueOf(take.size()));
		} else if ("580001".equals(mcode)) {
			if (s(q, "LoginToken").length() > 0) {
				user(q);
			}
			JSONArray list = q.optJSONArray("MeCardList"), out = new JSONArray();
			for (int i = 0; list != null && i < list.length(); i++) {
				JSONObject mc = meCard(list.getJSONObject(i));
				out.put(new JSONObject().put("MeCardNo", mc.getString("no")).put("MeCardCount", mc.getString("balance")));
			}
			check(out.length() > 0, "000000CS14");
			r.put("MeCardCountList", out);
		} else if ("BNK004".equals(mcode) || "BNK009".equals(mcode)) {
			a = user(q);
			long amt = money(q);
			payPassword(a, q);
			JSONObject c = card(a, q);
			check(boundIndex(a, c.getString("no")) != null, "0000002062");
			boolean in = "BNK004".equals(mcode);
			check(num(in ? c : a, "balance") >= amt, in ? "000000CS51" : "0000016027");
			add(c, "balance", in ? -amt : amt);
			add(a, "balance", in ? amt : -amt);
			r.put(in ? "RechargeDate" : "DepositDate", now()).put("Transamt", String.valueOf(amt))
					.put("AccountRemain", a.getString("balance"));
			if (!in) {
				r.put("Ordernumber", now() + (++serial));
			}
		} else if ("BNK010".equals(mcode)) {
			a = user(q);
			long amt = money(q);
			if (s(q, "PayPassWord").length() > 0) {
				payPassword(a, q);
			}
			JSONObject payee = find(accounts, s(q, "Account"), "0000016007");
			check(s(q, "Contant").length() == 0 || s(q, "Contant").equals(payee.getString("name")), "0000008005");
			charge(card(a, q), q, amt);
			add(payee, "balance", amt);
			r.put("Transdate", now()).put("Transamt", String.valueOf(amt));
		} else {
			throw new Fail("0000010101");
		}
	}

	/**
	 * The wallet's bank cards: 561140 checks the PIN of a card of the holder's; 561114 binds that card,
	 * 561118 tells whether a card is bound ("1"), 561119 unbinds it, each signed with the key of the
	 * account's certificate (PhoneNumber and Cardno among the signed fields).
	 */
	void walletCard(String mcode, JSONObject a, JSONObject q, JSONObject r) throws Exception {
		check("1".equals(a.optString("activeState")), "0000002065");
		String no = find(cards, s(q, "Cardno"), "000000CS14").getString("no");
		JSONArray bound = a.getJSONArray("cards"), kept = new JSONArray();
		if ("561140".equals(mcode)) {
			JSONObject c = (JSONObject) cards.get(no);
			check(boundIndex(a, no) == null, "0000002060");
			check(bound.length() < 6, "0000002061");
			check(c.getString("idNo").equalsIgnoreCase(a.getString("idNo")), "000000CS45");
			check(c.optString("pin").equals(pin(s(q, "Cardpin"))), "000000CS55");
			a.put("pinCard", no);
			return;
		}
		verify(a, q, "PhoneNumber,Cardno");
		check(!"561114".equals(mcode) || no.equals(a.optString("pinCard")), "0000002041");
		check(!"561119".equals(mcode) || boundIndex(a, no) != null, "0000002062");
		r.put("Editflag", "561118".equals(mcode) && boundIndex(a, no) == null ? "0" : "1");
		if ("561118".equals(mcode)) {
			return;
		}
		// 561114 adds the card under the next index, 561119 leaves it out
		int next = 1;
		for (int i = 0; i < bound.length(); i++) {
			next = Math.max(next, Integer.parseInt(bound.getJSONObject(i).getString("index")) + 1);
			if (!bound.getJSONObject(i).getString("no").equals(no)) {
				kept.put(bound.getJSONObject(i));
			}
		}
		a.put("cards", "561114".equals(mcode) ? kept.put(new JSONObject().put("index", String.valueOf(next)).put("no", no)) : kept);
		a.remove("pinCard");
	}

	static String s(JSONObject q, String key) {
		return q.optString(key, "").trim();
	}

	static void check(boolean ok, String code) {
		if (!ok) {
			throw new Fail(code);
		}
	}

	static JSONObject find(Map map, String key, String code) {
		JSONObject o = (JSONObject) map.get(key);
		check(o != null, code);
		return o;
	}

	static long num(JSONObject o, String key) {
		return Long.parseLong(o.optString(key, "0"));
	}

	static void add(JSONObject o, String key, long d) throws Exception {
		o.put(key, String.valueOf(num(o, key) + d));
	}

	static long money(JSONObject q) {
		check(s(q, "Transamt").matches("\\d{1,12}"), "0000008020");
		return Long.parseLong(s(q, "Transamt"));
	}

	static String now() {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}

	String login(String phone) {
		String token = phone + Long.toHexString(random.nextLong());
		sessions.put(token, phone);
		return token;
	}

	/** The account of the request's login token, which must belong to its PhoneNumber if one is sent. */
	JSONObject user(JSONObject q) {
		String phone = (String) sessions.get(s(q, "LoginToken"));
		check(phone != null && (s(q, "PhoneNumber").length() == 0 || phone.equals(s(q, "PhoneNumber"))), "0000001001");
		return (JSONObject) accounts.get(phone);
	}

	void payPassword(JSONObject a, JSONObject q) throws Exception {
		check(a.getString("payPassword").equalsIgnoreCase(s(q, "PayPassWord")), "000000CSE7");
	}

	void profile(JSONObject a, JSONObject r) throws Exception {
		r.put("AccountBalance", a.getString("balance")).put("userName", a.getString("name")).put("userIdNo", a.getString("idNo"))
				.put("idTypeCode", a.getString("idType")).put("email", a.getString("email")).put("UserStatus", a.getString("status"))
				.put("activeTime", a.getString("activeTime")).put("AccountTime", a.getString("accountTime"));
		JSONArray bound = a.getJSONArray("cards"), list = new JSONArray();
		for (int i = 0; i < bound.length(); i++) {
			JSONObject c = (JSONObject) cards.get(bound.getJSONObject(i).getString("no"));
			list.put(new JSONObject().put("CardType", c.getString("type")).put("CardBankName", bankName(c))
					.put("CardBankEn", c.getString("bank")).put("CardIndex", bound.getJSONObject(i).getString("index"))
					.put("CardNo", c.getString("no"))
					.put("isIdentifyCard", c.getString("idNo").equalsIgnoreCase(a.getString("idNo")) ? "1" : "0"));
		}
		r.put("UserCardList", list);
	}

	void version(JSONObject q, JSONObject r) throws Exception {
		int client = s(q, "ClientVerson").matches("\\d{1,9}") ? Integer.parseInt(s(q, "ClientVerson")) : 0;
		r.put("IsNewVerson", client < version.getInt("latest") ? "1" : "0");
		r.put("IsForceUpdate", client < version.getInt("minimum") ? "1" : "0");
		r.put("NewClientURL", apkUrl());
	}

	/** Checks the SMS code 561130 issued to the phone for one of the VerifyTypes, and uses it up. */
	void code(String phone, String given, String types) {
		String err = "0000002004";
		for (int i = 0; i < types.length(); i++) {
			String key = phone + "/" + types.charAt(i);
			Object[] c = (Object[]) codes.get(key);
			if (c == null) {
				continue;
			} else if (((Long) c[1]).longValue() < System.currentTimeMillis()) {
				err = "0000002005";
			} else if (c[0].equals(given)) {
				codes.remove(key);
				return;
			} else {
				err = "0000002006";
			}
		}
		throw new Fail(err);
	}

	/** The order named by OrderNumber (or MerchantID, where the credit-card page puts it), payable, of this amount. */
	JSONObject order(JSONObject q, long amount) {
		JSONObject o = (JSONObject) orders.get(s(q, "OrderNumber"));
		o = o != null ? o : (JSONObject) orders.get(s(q, "MerchantID"));
		check(o != null, "0000008001");
		check("00".equals(o.optString("status")) || "02".equals(o.optString("status")), "0000008022");
		check(num(o, "amount") == amount, "0000008016");
		return o;
	}

	/** The page reads 561179's CardValidity as MMYY; cards keep yyMM, as ValDate comes. */
	static String mmyy(String yymm) {
		return yymm.substring(2) + yymm.substring(0, 2);
	}

	void paid(JSONObject o, JSONObject r) throws Exception {
		o.put("status", "01");
		r.put("Transdate", now()).put("Ordernumber", o.getString("no")).put("Status", "01");
	}

	String bankName(JSONObject c) throws Exception {
		JSONObject b = (JSONObject) banks.get(c.getString("bank"));
		return b == null ? "" : b.getString("name");
	}

	/** The fields to collect for a bank and card type ("0" debit, "1" credit): the bank's own rule or the default. */
	String fields(String bank, String type) {
		JSONObject b = (JSONObject) banks.get(bank);
		String f = b == null ? "" : b.optString(type);
		return f.length() > 0 ? f : rules.optString(type);
	}

	String boundIndex(JSONObject a, String no) throws Exception {
		JSONArray bound = a.getJSONArray("cards");
		for (int i = 0; i < bound.length(); i++) {
			if (bound.getJSONObject(i).getString("no").equals(no)) {
				return bound.getJSONObject(i).getString("index");
			}
		}
		return null;
	}

	/** The bank card of the request: the account's bound card CardIndex, else the card Cardno. */
	JSONObject card(JSONObject a, JSONObject q) throws Exception {
		String no = s(q, "Cardno");
		if (s(q, "CardIndex").length() > 0) {
			check(a != null, "0000001001");
			JSONArray bound = a.getJSONArray("cards");
			no = null;
			for (int i = 0; i < bound.length(); i++) {
				if (bound.getJSONObject(i).getString("index").equals(s(q, "CardIndex"))) {
					no = bound.getJSONObject(i).getString("no");
				}
			}
			check(no != null, "0000002062");
		}
		return find(cards, no, "000000CS14");
	}

	JSONObject meCard(JSONObject item) throws Exception {
		JSONObject mc = find(meCards, s(item, "MeCardNo"), "000000CS14");
		check(mc.getString("pin").equalsIgnoreCase(s(item, "MeCardPin")), "000000CS55");
		return mc;
	}

	/** What the bank checks before it debits a card: the fields 561166 asks for, the holder if named, the funds. */
	void charge(JSONObject c, JSONObject q, long amount) throws Exception {
		String f = fields(c.getString("bank"), c.getString("type"));
		if (f.contains("Cardpin")) {
			check(c.optString("pin").equals(pin(s(q, "Cardpin"))), "000000CS55");
		}
		check(!f.contains("CVN2") || c.optString("cvn2").equals(s(q, "CVN2")), "0000002052");
		check(!f.contains("ValDate") || c.optString("valDate").equals(s(q, "ValDate")), "000000CS54");
		check(!f.contains("BankPhoneNo") || c.getString("phone").equals(s(q, "BankPhoneNo")), "0000002052");
		check(s(q, "UserName").length() == 0 || s(q, "UserName").equals(c.getString("name")), "0000008005");
		check(s(q, "UserIdNo").length() == 0 || s(q, "UserIdNo").equalsIgnoreCase(c.getString("idNo")), "000000CS45");
		check(num(c, "balance") >= amount, "000000CS51");
		if (f.contains("Verifycode")) {
			code(c.getString("phone"), s(q, "Verifycode"), "356");
		}
		add(c, "balance", -amount);
	}

	/** A bank-card PIN: Base64 of RSA/ECB/PKCS1Padding with raw/srcert's key, decrypted with its private half. */
	String pin(String sent) {
		try {
			Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			rsa.init(Cipher.DECRYPT_MODE, keys.getKey("pin", PW));
			return new String(rsa.doFinal(Base64.getMimeDecoder().decode(sent)), "UTF-8");
		} catch (Exception e) {
			throw new Fail("000000CS99");
		}
	}

	/** Starts the stand-ins and prints the setting for -Dtftpay.server. */
	public static void main(String[] args) throws Exception {
		PayServer s = new PayServer();
		s.start();
		System.out.println("tftpay.server=" + s.clientSetting());
		System.out.println("update server: " + s.httpBase());
		Thread.sleep(Long.MAX_VALUE);
	}
}
