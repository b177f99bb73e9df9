/*
 * Performs one blocking request and response exchange over a TLS socket that presents a client key
 * and checks the server against a bundled trust store. The constructor stores host, port and
 * request text and then calls connect. connect loads both key stores from raw resources, opens the
 * socket, writes the request, and reads until the stream ends. It keeps the decoded text for
 * getResponse. Any exception in that sequence replaces the response with a fixed JSON error
 * object, so failures reach the caller as the response string rather than as exceptions.
 */
package cn.drabevo.tftpay.plugin.api2;

import android.content.Context;
import android.util.Log;

import cn.drabevo.tftpay.plugin.R;
import cn.drabevo.tftpay.plugin.util.Logger;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

public class SecureSocketClient {
	// Private Attributes
	protected static final Logger logger = new Logger();
	private String serverHost;
	private int serverPort;
	/**
	 * Used both to load the stores and, in kmf.init, to unlock the private key, so it has to match
	 * the password the bundled key resource was written with.
	 */
	private String keyStorePassword = "CHANGE_ME";
	private String trustStorePassword = "CHANGE_ME";
	private String sslProtocol = "TLS";
	private String keyManagerAlgorithm = "X509";
	private String trustManagerAlgorithm = "X509";
	/**
	 * Both raw resources must be in this key store format, or load throws and the error response
	 * is produced.
	 */
	private String keyStoreType = "BKS";
	private String trustStoreType = "BKS";
	private String requestData = "";
	private String response = "";
	/**
	 * Read timeout in milliseconds, applied with setSoTimeout. A read that waits 30000 ms throws,
	 * which discards any partial data and yields the error response.
	 */
	private int timeout = 30000;

	// Public Attributes
	public SSLSocket socket;
	public DataInputStream input;

	// Constructor
	// Param: serverHost - host name
	// serverPort - host port
	// context - context of calling activity
	// requestData - json request

	public SecureSocketClient(String serverHost, int serverPort,
			Context context, String requestData) {
		this.serverHost = serverHost;
		this.serverPort = serverPort;

		Log.i("SERVER_IP----"+this.serverHost, "SERVER_PORT----"+this.serverPort);
		this.requestData = requestData;
		// The whole network exchange runs here on the calling thread, so the response is final
		// once the constructor returns.
		connect(context);
	}

	// private functions
	// get additional data
	private static byte[] appendBytes(byte[] buff, byte[] buff2,
			int buff2_length) {
		// Returns a new array holding all of buff followed by the first buff2_length bytes of
		// buff2, with the length clamped to buff2's size. For example, 1000 accumulated bytes plus
		// len 200 gives 1200. With buff null, only the buff2 prefix is copied, and with both null
		// the result is null. Each call copies everything accumulated so far again.
		byte[] rslt = null;

		if (buff != null) {
			if (buff2 == null)
				buff2_length = 0;
			else if (buff2.length < buff2_length)
				buff2_length = buff2.length;
			rslt = new byte[buff.length + buff2_length];
			System.arraycopy(buff, 0, rslt, 0, buff.length);
			System.arraycopy(buff2, 0, rslt, buff.length, buff2_length);
		} else if (buff2 != null) {
			if (buff2.length < buff2_length)
				buff2_length = buff2.length;
			rslt = new byte[buff2_length];
			System.arraycopy(buff2, 0, rslt, 0, buff2_length);
		}
		return rslt;
	}

	// public functions
	// get Response
	public String getResponse() {
		// Holds the server text, the fixed error JSON, or an empty string if the server sent
		// nothing.
		return this.response;
	}

	// connect to host sever
	public void connect(Context context) {
		SSLContext sslContext;
		KeyManagerFactory kmf;
		TrustManagerFactory tmf;
		KeyStore keyStore;
		KeyStore trustStore;
		try {
			byte[] serverData = null;
			byte[] buffer = new byte[1000];
			// Uses the platform default charset. A null requestData throws here and leads to the
			// error response.
			byte[] requestBytes = requestData.getBytes();

			// setup SSL stuff
			sslContext = SSLContext.getInstance(sslProtocol);
			kmf = KeyManagerFactory.getInstance(keyManagerAlgorithm);
			tmf = TrustManagerFactory.getInstance(trustManagerAlgorithm);
			keyStore = KeyStore.getInstance(keyStoreType);
			trustStore = KeyStore.getInstance(trustStoreType);

			keyStore.load(context.getResources().openRawResource(
					R.raw.kclient), keyStorePassword.toCharArray());
			trustStore.load(context.getResources().openRawResource(
					R.raw.tclient), trustStorePassword.toCharArray());

			kmf.init(keyStore, keyStorePassword.toCharArray()); // init with our
																// k-store
			tmf.init(trustStore); // init with our trust store

			// A null SecureRandom lets the context use its default source.
			sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
			socket = (SSLSocket) sslContext.getSocketFactory().createSocket(
					serverHost, serverPort);

			input = new DataInputStream(socket.getInputStream());
			DataOutputStream output = new DataOutputStream(
					socket.getOutputStream());

			// Set before any read, so both the drain and the response loop are bound by the
			// timeout.
			socket.setSoTimeout(this.timeout);

			// clear all data in input stream
			int avail = input.available(); // retrieve then number of bytes
											// available
			if (avail > 0) {
				// Discards bytes that are already waiting before the request is sent, so they are
				// not mixed into the response.
				buffer = new byte[avail];
				input.readFully(buffer); // read all existing data
			}

			// write json data to output stream
			if (requestBytes != null) {
				output.write(requestBytes);
				output.flush();
			}

			// retrieve server response
			buffer = new byte[1000];
			int len;
			// Reads chunks of up to 1000 bytes until read returns -1, meaning the server closed
			// its side, and appends each chunk with its actual length.
			while ((len = input.read(buffer)) > 0) {
				serverData = SecureSocketClient.appendBytes(serverData, buffer,
						len);
			}
			if (serverData != null)
				this.response = new String(serverData);

			// close the socket
			output.close();
			input.close();
			socket.close();
		} catch (Exception e) {
			// Builds {"Errorcode":"9000000001","Errormsg":...}, which overwrites anything read
			// earlier in this call.
			response = new StringBuilder().append("{\"")
					.append("Errorcode").append("\":").append("\"")
					
					.append("9000000001")
					.append("\",\"").append("Errormsg").append("\":")
					.append("\"").
					append("网络异常").append("\"}").toString();
			e.printStackTrace();
		}
	}
}
