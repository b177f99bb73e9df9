/*
 * Sends one request string over a TLS socket built from a client key store and a trust store, and
 * keeps the whole reply as a string. The constructor resolves host and port, stores the request
 * and runs connect at once, so the exchange ends before construction returns and getResponse only
 * reads the stored result. connect writes the request, reads until the server closes the stream,
 * then closes everything. With no network, or on any exception, the response instead becomes a
 * JSON object with Errorcode 9000000001 and a Chinese message.
 */
package cn.drabevo.tftpay.plugin.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import cn.drabevo.tftpay.plugin.R;
import cn.drabevo.tftpay.plugin.api.HostResolver;
import cn.drabevo.tftpay.plugin.security.PluginConfig;
import cn.drabevo.tftpay.plugin.util.Logger;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

@SuppressWarnings("unused")
public class TlsSocketClient {

	public SSLSocket socket;
	private String host;
	private int port;
	private String keyPassword = "CHANGE_ME";
	private String trustPassword = "CHANGE_ME";
	private String protocol = "TLS";
	private String keyManagerAlgorithm = "X509";
	private String trustManagerAlgorithm = "X509";
	private String keyStoreType = "BKS";
	private String trustStoreType = "BKS";
	
	private String request = "";
	private String response = "";

	/**
	 * Read timeout in milliseconds (60 s). It is set only after createSocket has connected, so it
	 * bounds each blocking read but not the connect.
	 */
	private int timeout = 60 * 1000;
	protected static final Logger logger =new Logger();
 
	public DataInputStream input;  

	// The wallet server's address
	public TlsSocketClient(Context context, String request){
		// Host and port come from the BuyIP and BuyPort settings. A missing or non-numeric port
		// makes Integer.parseInt throw before any connection is tried.
		this(PluginConfig.getSetting("BuyIP"), Integer.parseInt(PluginConfig.getSetting("BuyPort")), context, request);
	}

	public TlsSocketClient(String host, int port, Context context, String request){
		this.host = HostResolver.host(host);
		this.port = HostResolver.port(port);
		Log.i("SERVER_IP----" + this.host, "SERVER_PORT----" + this.port);
		this.request = request;

		connect(context);

	}

	public String getResponse() {
		return response;
	}

	// Appends at most length bytes of source to result
	private static byte[] appendBytes(byte[] result, byte[] source, int length) {

		// Returns a new array rather than growing result in place. Example: a 1000-byte result
		// plus length 200 from a 1000-byte buffer gives a 1200-byte array; a null result copies
		// only the first min(length, source.length) bytes.
		if (null != result) {
			int rl = result.length;
			int sl = (null == source) ? 0 : (source.length < length) ? source.length : length;
			byte[] temp = new byte[rl + sl];
			System.arraycopy(result, 0, temp, 0, rl);
			System.arraycopy(source, 0, temp, rl, sl);
			result = temp;
		} else {
			if (null != source) {
				int sl = source.length < length ? source.length
						: length;
				result = new byte[sl];
				System.arraycopy(source, 0, result, 0, sl);
			}
		}
		return result;
	}

	public void connect(Context context) {
		NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// With no active or available network, no socket is opened and the response is a
		// network-unavailable error in the same JSON shape as a failure.
		if (network == null || !network.isAvailable()) {
			String ErrMsgIP = "当前网络无法使用，请检查后重试";
			response=
					"{\"" + "Errorcode" + "\":\"9000000001\",\"" + "returnMessage" + "\":\""
							+ ErrMsgIP + "\"}";
			
		} else {
			try {
				byte[] requestBytes = null;
				// getBytes uses the platform default charset, and the reply is decoded with that
				// same default further down.
				requestBytes = request.getBytes();

				SSLContext sslContext = SSLContext.getInstance(protocol);
				KeyManagerFactory keyManagerFactory = KeyManagerFactory
						.getInstance(keyManagerAlgorithm);
				TrustManagerFactory trustManagerFactory = TrustManagerFactory
						.getInstance(trustManagerAlgorithm);
				KeyStore keyStore = KeyStore.getInstance(keyStoreType);
				KeyStore trustStore = KeyStore.getInstance(trustStoreType);
				// Both BKS stores are loaded from the raw resources kclient and tclient. The key
				// password also unlocks the private key in keyManagerFactory.init.
				keyStore.load(context.getResources().openRawResource(
						R.raw.kclient), keyPassword.toCharArray());
				trustStore.load(context.getResources().openRawResource(
						R.raw.tclient), trustPassword.toCharArray());
				keyManagerFactory.init(keyStore, keyPassword.toCharArray());
				trustManagerFactory.init(trustStore);
				sslContext.init(keyManagerFactory.getKeyManagers(),
						trustManagerFactory.getTrustManagers(), null);

				socket = (SSLSocket) sslContext.getSocketFactory()
						.createSocket(host, port);
				input = new DataInputStream(socket.getInputStream());
				OutputStream output = socket.getOutputStream();
				DataOutputStream socketDataOutputStream = new DataOutputStream(
						output); 

				socket.setSoTimeout(timeout);
				// Bytes the server sent before the request are read and thrown away. available()
				// can report 0 while data is still on its way, so this drain only catches what has
				// already arrived.
				int length = input.available();
				if (0 < length) {
					byte[] buf = new byte[length];
					input.readFully(buf);
				}
				if (requestBytes != null) {
					socketDataOutputStream.write(requestBytes);
					socketDataOutputStream.flush();
				}
				byte[] buffer = new byte[1000];

				byte[] data = null;
				// The loop ends only when read returns -1 at end of stream, that is, when the
				// server closes its side. A server that stays silent trips the 60 s timeout, and
				// the catch then replaces any partial data with the timeout error.
				while (true) {
					int len = input.read(buffer);
					if (len <= 0) {
						break;
					} else {
						data = appendBytes(data, buffer, len);
					}

				}

				if (null != data)
					response = new String(data);


				// The output closes first: closing the input closes the TLS socket, and the output's
				// flush would then throw and replace the reply with the error below.
				socketDataOutputStream.close();
				input.close();
				socket.close();

			} catch (Exception e) {
				response="{\"" + "Errorcode" + "\":\"9000000001\",\"" + "returnMessage" + "\":\""
						+ "链接超时" + "\"}";
				e.printStackTrace();

			}
		}

	}
}
