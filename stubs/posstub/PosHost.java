package posstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Stand-in for the POS host (ISO 8583 over TCP, used by PaymentManager) and the POS gateway's
 * terminal sign-in (Login4Pos, XML over HTTPS, read by pos.response.LoginResponse), both on
 * 127.0.0.1. It shares the terminal master key TMK with the card module (stand-in
 * android_serialport_api.SerialPort), hands out work keys under it, and checks every sale's MAC,
 * PIN block and track against the keys it handed out and the card's account.
 */
public class PosHost {
	public static final byte[] TMK = hex("0123456789ABCDEFFEDCBA9876543210");
	// PAN -> PIN, PAN -> balance in cents; sales "PAN amount"
	public final Map pins = new HashMap(), balances = new HashMap();
	public final List sales = new ArrayList();
	public byte[] loginPinKey, loginMacKey;
	byte[] pik, mak;
	int batch;
	ServerSocket iso;
	HttpsServer https;
	SSLContext client;
	static final int[] SPEC = new int[65];
	static {
		int[] s = { 2, -1, 3, 3, 4, 6, 11, 3, 12, 3, 13, 2, 22, 2, 25, 1, 26, 1, 35, -1, 37, 12, 38, 6, 39, 2, 41, 8, 42, 15,
				48, -2, 49, 3, 52, 8, 53, 8, 54, -3, 56, -3, 60, -2, 62, -3, 63, -3, 64, 8 };
		for (int i = 0; i < s.length; i += 2)
			SPEC[s[i]] = s[i + 1];
	}

	public void account(String pan, String pin, long balance) {
		pins.put(pan, pin);
		balances.put(pan, Long.valueOf(balance));
	}

	public String clientSetting() {
		return "127.0.0.1,6667=" + iso.getLocalPort() + ",443=" + https.getAddress().getPort();
	}

	// trusts the gateway's certificate
	public SSLSocketFactory clientSocketFactory() {
		return client.getSocketFactory();
	}

	public void start() throws Exception {
		iso = new ServerSocket(0, 5, java.net.InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread() {
			public void run() {
				try {
					while (true) {
						serve(iso.accept());
					}
				} catch (Exception e) {
				}
			}
		};
		t.setDaemon(true);
		t.start();
		KeyPair kp = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		X500Name name = new X500Name("CN=127.0.0.1");
		X509Certificate cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name,
				BigInteger.ONE, new Date(0), new Date(4102444800000L), name, kp.getPublic())
				.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName(GeneralName.iPAddress, "127.0.0.1")))
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate())));
		char[] pw = "stub".toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(null, null);
		ks.setKeyEntry("k", kp.getPrivate(), pw, new Certificate[] { cert });
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pw);
		SSLContext server = SSLContext.getInstance("TLS");
		server.init(kmf.getKeyManagers(), null, null);
		KeyStore ts = KeyStore.getInstance("PKCS12");
		ts.load(null, null);
		ts.setCertificateEntry("c", cert);
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(ts);
		client = SSLContext.getInstance("TLS");
		client.init(null, tmf.getTrustManagers(), null);
		https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(server));
		https.createContext("/gar/Entry4Pos.do", new HttpHandler() {
			public void handle(HttpExchange ex) {
				try {
					byte[] out = login(new String(read(ex.getRequestBody()), "UTF-8")).getBytes("UTF-8");
					ex.sendResponseHeaders(200, out.length);
					ex.getResponseBody().write(out);
				} catch (Exception e) {
					e.printStackTrace();
				}
				ex.close();
			}
		});
		https.start();
	}

	public void stop() throws Exception {
		iso.close();
		https.stop(0);
	}

	// Login4Pos of a known terminal: two single-length work keys under TMK with their check values
	String login(String form) throws Exception {
		Map p = new HashMap();
		String[] kv = form.split("&");
		for (int i = 0; i < kv.length; i++) {
			String[] a = kv[i].split("=", 2);
			p.put(a[0], URLDecoder.decode(a.length > 1 ? a[1] : "", "UTF-8"));
		}
		StringBuffer x = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?><POS><CmdId>Login4Pos</CmdId>");
		if (!"Login4Pos".equals(p.get("CmdId")) || !android_serialport_api.SerialPort.terminal.equals(p.get("TermNo"))) {
			return x.append("<RespCode>97</RespCode><ErrorMsg>终端未登记</ErrorMsg></POS>").toString();
		}
		loginPinKey = random(8);
		loginMacKey = random(8);
		return x.append("<RespCode>00</RespCode><TermNo>").append(p.get("TermNo")).append("</TermNo><OperId>")
				.append(p.get("OperId")).append("</OperId><WorkKey1>").append(hex(des(Cipher.ENCRYPT_MODE, TMK, loginPinKey)))
				.append(hex(kcv(loginPinKey))).append("00</WorkKey1><WorkKey2>")
				.append(hex(des(Cipher.ENCRYPT_MODE, TMK, loginMacKey))).append(hex(kcv(loginMacKey))).append("00</WorkKey2></POS>")
				.toString();
	}

	void serve(Socket s) {
		try {
			DataInputStream in = new DataInputStream(s.getInputStream());
			DataOutputStream out = new DataOutputStream(s.getOutputStream());
			while (true) {
				byte[] body = new byte[in.readUnsignedShort()];
				in.readFully(body);
				byte[] r = answer(body);
				out.writeShort(r.length);
				out.write(r);
			}
		} catch (Exception e) {
		}
	}

	// body: 11 header bytes, message type, bitmap, fields
	synchronized byte[] answer(byte[] body) throws Exception {
		byte[][] f = new byte[65][];
		int[] digits = new int[65];
		int p = 21;
		for (int i = 2; i <= 64; i++) {
			if ((body[13 + (i - 1) / 8] & (0x80 >> ((i - 1) % 8))) == 0)
				continue;
			int n = SPEC[i];
			if (n < 0) {
				int w = n == -1 ? 1 : 2;
				digits[i] = Integer.parseInt(hex(Arrays.copyOfRange(body, p, p + w)));
				p += w;
				n = n == -3 ? digits[i] : (digits[i] + 1) / 2;
			}
			f[i] = Arrays.copyOfRange(body, p, p + n);
			p += n;
		}
		Map r = new HashMap();
		r.put(Integer.valueOf(41), f[41]);
		r.put(Integer.valueOf(42), f[42]);
		String code = "00";
		if (body[11] == 0x08) {
			pik = random(16);
			mak = random(16);
			r.put(Integer.valueOf(60), hex("00" + String.format("%06d", ++batch)));
			ByteArrayOutputStream keys = new ByteArrayOutputStream();
			keys.write(des(Cipher.ENCRYPT_MODE, TMK, pik));
			keys.write(kcv(pik));
			keys.write(des(Cipher.ENCRYPT_MODE, TMK, mak));
			keys.write(kcv(mak));
			r.put(Integer.valueOf(62), keys.toByteArray());
		} else {
			String pan = hex(f[2]).substring(0, digits[2]);
			Long balance = (Long) balances.get(pan);
			byte[] x = new byte[8];
			for (int i = 11; i < body.length - 8; i++)
				x[(i - 11) % 8] ^= body[i];
			if (!new String(f[64]).equals(hex(des(Cipher.ENCRYPT_MODE, mak, x)).substring(0, 8).toLowerCase())) {
				code = "A0";
			} else if (balance == null || f[35] != null && !hex(des(Cipher.DECRYPT_MODE,
					des(Cipher.DECRYPT_MODE, mak, f[62]), f[35])).startsWith(pan + "D")) {
				code = "14";
			} else if (f[52] != null && !pinOf(pan, f[52]).equals(pins.get(pan))) {
				code = "55";
			} else if (hex(f[3]).startsWith("31")) {
				r.put(Integer.valueOf(54), ("1002156C" + String.format("%012d", balance)).getBytes());
			} else {
				long amount = Long.parseLong(hex(f[4]));
				if (amount > balance.longValue()) {
					code = "51";
				} else {
					balances.put(pan, Long.valueOf(balance.longValue() - amount));
					sales.add(pan + " " + amount);
				}
			}
		}
		r.put(Integer.valueOf(39), code.getBytes());
		if (!code.equals("00"))
			r.put(Integer.valueOf(56), ("A0".equals(code) ? "MAC校验错" : "14".equals(code) ? "无效卡号"
					: "55".equals(code) ? "密码错误" : "余额不足").getBytes("GBK"));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(body, 0, 11);
		out.write(body[11]);
		out.write(body[12] + 0x10);
		byte[] bitmap = new byte[8];
		ByteArrayOutputStream fields = new ByteArrayOutputStream();
		for (int i = 2; i <= 64; i++) {
			byte[] v = (byte[]) r.get(Integer.valueOf(i));
			if (v == null)
				continue;
			bitmap[(i - 1) / 8] |= 0x80 >> ((i - 1) % 8);
			int n = SPEC[i] == -3 ? v.length : v.length * 2;
			if (SPEC[i] == -1)
				fields.write(hex(String.format("%02d", n)));
			else if (SPEC[i] < -1)
				fields.write(hex(String.format("%04d", n)));
			fields.write(v);
		}
		out.write(bitmap);
		fields.writeTo(out);
		return out.toByteArray();
	}

	// PIN block "06" + PIN + "FFFFFFFF" XOR "0000" + 12 PAN digits before the check digit
	String pinOf(String pan, byte[] block) throws Exception {
		byte[] b = des(Cipher.DECRYPT_MODE, pik, block), c = hex("0000" + pan.substring(pan.length() - 13, pan.length() - 1));
		for (int i = 0; i < 8; i++)
			b[i] ^= c[i];
		String s = hex(b);
		return s.startsWith("06") ? s.substring(2, 8) : "";
	}

	// 3DES ECB under a single-, double- or triple-length key
	public static byte[] des(int mode, byte[] key, byte[] data) throws Exception {
		byte[] k = new byte[24];
		for (int i = 0; i < 24; i++)
			k[i] = key[key.length == 16 && i >= 16 ? i - 16 : i % key.length];
		Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
		c.init(mode, new SecretKeySpec(k, "DESede"));
		return c.doFinal(data);
	}

	public static byte[] kcv(byte[] key) throws Exception {
		return Arrays.copyOf(des(Cipher.ENCRYPT_MODE, key, new byte[8]), 3);
	}

	public static byte[] random(int n) {
		byte[] b = new byte[n];
		new SecureRandom().nextBytes(b);
		return b;
	}

	public static byte[] hex(String s) {
		return Arrays.copyOfRange(new BigInteger("10" + s, 16).toByteArray(), 1, 1 + s.length() / 2);
	}

	public static String hex(byte[] b) {
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < b.length; i++)
			s.append(String.format("%02X", b[i] & 0xff));
		return s.toString();
	}

	static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		return out.toByteArray();
	}
}
