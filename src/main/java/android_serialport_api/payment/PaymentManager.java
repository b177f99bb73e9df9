/*
 * Drives card payment exchanges with a host over a socket: sign-in to load keys, balance query and
 * purchase, each built as an ISO 8583 style bitmap message. performTransaction opens a connection
 * and fills message fields from the configured terminal and merchant ids and from card data in a
 * Bundle. It then sends the request, reads the reply and reports through the TransactionCallback.
 * configure must run first, because the ids and the Context used for stored preferences come from
 * it. Sign-in stores a BITCHNO value that later field 60 values embed, and track encryption leaves
 * a key cipher in shared state that the same request places in field 62.
 */
package android_serialport_api.payment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import android_serialport_api.security.CipherHelper;
import android_serialport_api.card.util.DebugLog;
import android_serialport_api.codec.BcdUtils;
import android_serialport_api.iso8583.BitmapMessage;
import android_serialport_api.iso8583.HexDumpLogger;
import android_serialport_api.iso8583.Iso8583FieldCodec;
import android_serialport_api.iso8583.SocketConnection;

import cn.drabevo.tftpay.plugin.api.HostResolver;
import cn.drabevo.tftpay.plugin.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Process-wide singleton, so every getInstance caller shares the same configuration, key state and
 * callback.
 */
public class PaymentManager {
	private static PaymentManager instance;
	private Context context;
	private TransactionCallback listener;
	private String terminalId, merchantId, shopCode, operatorCode;
	private static final String TAG = PaymentManager.class.getSimpleName();
	/**
	 * Holds the first 16 bytes of the latest track encryption result longer than 16 bytes;
	 * encryptTrack sets it and field 62 of the same request reads it, so encryptTrack must run
	 * before field 62 is filled.
	 */
	private byte[] randomKeyCipher;
	
	protected Logger logger = new Logger();
	
	private PaymentManager() {

	}

	/**
	 * Lazily creates the single instance together with the static CipherHelper; each call replaces
	 * the listener, so the most recent caller's callback receives all later progress, results and
	 * errors.
	 */
	public static synchronized PaymentManager getInstance(TransactionCallback listener) {
		if (instance == null) {
			instance = new PaymentManager();
			cipher = new CipherHelper();
			
		}
		instance.listener = listener;

		return instance;
	}

	/**
	 * Static and assigned only in getInstance, so getCipher returns null until the first
	 * getInstance call.
	 */
	private static CipherHelper cipher;

	/**
	 * Decodes the reply amount as BCD and divides it by 100 for two decimals; e.g. a decoded value
	 * of 12345 becomes "123.45".
	 */
	private String formatAmount(String origAmount) {
		float amount = BcdUtils.bcdToInt(BcdUtils.hexToBytes(origAmount), 4, 6);

		return String.format("%.2f", amount / 100.0F);
	}

	/**
	 * Joins type, the stored BITCHNO ("000000" before any sign-in) and the suffix into one hex
	 * string, then converts it to bytes; e.g. "01" + "000000" + "00000f" is 14 hex characters,
	 * which gives 7 bytes.
	 */
	private byte[] buildHexField(String type, String current) {
		StringBuffer sb = new StringBuffer(type);
		String bitch_no = new PrefStore(context, "BITCHNO").getString("BITCHNO", "000000");
		return BcdUtils.hexToBytes(sb.append(bitch_no).append(current).toString());
	}

	public CipherHelper getCipher() {
		return cipher;
	}

	/**
	 * Must be called before performTransaction, which dereferences terminalId and merchantId and
	 * passes context to PrefStore.
	 */
	public void configure(Context context, String terminal_id, String merchant_id, String shop_code, String operator_code) {
		this.context = context;
		this.shopCode = shop_code;
		this.operatorCode = operator_code;
		this.terminalId = terminal_id;
		this.merchantId = merchant_id;
	}

	/**
	 * Runs one request and reply on a new connection. Every exception, including a missing card
	 * number, is passed to onError, and the connection is closed in finally whatever the outcome.
	 */
	public void performTransaction(TransactionType type, Bundle bundle) {
		SocketConnection connection = new SocketConnection();
		try {
			this.listener.onProgress("正在连接服务器...");
			connection.connect(HostResolver.host("203.0.113.10"), String.valueOf(HostResolver.port(6667)));
			BitmapMessage message = BitmapMessage.getInstance();
			

			switch (type) {
			case CHECKIN:
				this.listener.onProgress("签到...");
				//签到
				message.setMessageType(Iso8583FieldCodec.PREFIX_INDEX_10);
				message.putField(11, new byte[3]);
				message.putField(41, terminalId.getBytes());
				message.putField(42, merchantId.getBytes());
				message.putField(48, new byte[62]);
				message.putField(49, "000".getBytes());
				message.putField(60, buildHexField("00", "201f"));
				message.putField(63, "000".getBytes());
				connection.send(message.pack());
				// The reply is read into the same message object, which is then reused for the
				// second sign-in request.
				message.receive(connection.getInputStream());
				
				message.setMessageType(Iso8583FieldCodec.PREFIX_INDEX_10);
				message.putField(11, new byte[3]);
				message.putField(41, terminalId.getBytes());
				message.putField(42, merchantId.getBytes());
				message.putField(60, buildHexField("00", "004f"));
				message.putField(63, "000".getBytes());
				connection.send(message.pack());
				message.receive(connection.getInputStream());
				// Saves bytes 1 to 3 of reply field 60 as hex under BITCHNO, so later
				// buildHexField calls embed the value from this sign-in.
				new PrefStore(context, "BITCHNO").putString("BITCHNO", BcdUtils.toHexRange(message.getField(60), 1, 3));
				
				byte[] field62 = message.getField(62);
				
				cipher.init();				
				
				// copyOf pads with zeros if field 62 is shorter than 38 bytes; the installKeys
				// result alone decides which message is reported.
				byte[] check_value = Arrays.copyOf(field62, 38);
				byte[] ENPIK=Arrays.copyOf(field62, 16);
				DebugLog.info("payment_debug", " ENPIK.length ="+ENPIK.length);
				
				byte[] DEPAK=Arrays.copyOfRange(field62,19,35);
				DebugLog.info("payment_debug", " DEPAK.length ="+DEPAK.length);
				if (cipher.installKeys(check_value)) {
					listener.onResult("签到成功！");
				} else {
					listener.onResult("签到失败！");
				}									
				
				break;
			case QUERY_BALANCE:
				this.listener.onProgress("查询余额...");
				

				String track_2 = bundle.getString("com.cking.tftdemo.EXTRA_TRACK");
				String pin = bundle.getString("com.cking.tftdemo.EXTRA_PIN");
				String account = bundle.getString("com.cking.tftdemo.EXTRA_CARDNO");
				
				message.setMessageType(Iso8583FieldCodec.PREFIX_INDEX_2);

				PrefStore ps2 = new PrefStore(context, "KEYS");
				ps2.load();
				
				
				// 卡号取自磁道数据（"="之前），无磁道时使用传入的卡号
				if (TextUtils.isEmpty(track_2)) {
					if (TextUtils.isEmpty(account)) {
						throw new Exception("卡号解析错误");
					}
				} else {
					account = track_2.split("=")[0];
				}

				message.putField(2, BcdUtils.hexToBytes(account));
				message.putField(3, new byte[] { 49, 0, 0 });
				message.putField(11, new byte[3]);

				// Field 22 is chosen from two inputs. A track sets the first byte to 0x02,
				// otherwise 0x01, and a PIN sets the second byte to 0x1f, otherwise 0x2f; e.g. a
				// track with no PIN sends {0x02, 0x2f}.
				if (TextUtils.isEmpty(track_2)) {
					if (TextUtils.isEmpty(pin)) {
						message.putField(22, new byte[] { 0x01, 0x2f });
					} else {
						message.putField(22, new byte[] { 0x01, 0x1f });
					}
				} else {
					if (TextUtils.isEmpty(pin)) {
						message.putField(22, new byte[] { 0x02, 0x2f });
					} else {
						message.putField(22, new byte[] { 0x02, 0x1f });
					}
				}

				message.putField(25, new byte[1]);
				
				if (!TextUtils.isEmpty(pin)) {
					message.putField(26, new byte[] { 0x12 });
				}

				if (!TextUtils.isEmpty(track_2)) {
					// Besides returning the field 35 value, encryptTrack refreshes
					// randomKeyCipher, which field 62 uses below.
					message.putField(35, encryptTrack(track_2));
				}

				message.putField(41, terminalId.getBytes());
				message.putField(42, merchantId.getBytes());
				
				message.putField(49, "156".getBytes());
				
				if (!TextUtils.isEmpty(pin)) {
					// encryptPin needs an account of at least 13 characters.
					message.putField(52, encryptPin(pin, account));
				}						
				
				message.putField(53, BcdUtils.hexToBytes("1610000000000000"));						
				message.putField(60, buildHexField("01", "00000f"));

				if (!TextUtils.isEmpty(track_2)) {
					message.putField(62, randomKeyCipher);
				}

				// Eight zero bytes reserve the MAC slot; computeMac overwrites them in the packed
				// bytes, not in the message object.
				message.putField(64, new byte[8]);

				byte[] calc_bt = computeMac(message.pack());
				
				connection.send(calc_bt);

				message.receive(connection.getInputStream());

				// Field 54 bytes are turned into a string that formatAmount reads as hex digits.
				listener.onResult(formatAmount(new String(message.getField(54))));
				
				break;
			case CONSUME:
				this.listener.onProgress("消费...");	
				
				String track = bundle.getString("com.cking.tftdemo.EXTRA_TRACK");
				String pin1 = bundle.getString("com.cking.tftdemo.EXTRA_PIN");
				String account1 = bundle.getString("com.cking.tftdemo.EXTRA_CARDNO");
				int money = bundle.getInt("com.cking.tftdemo.EXTRA_MONEY");
				
				message.setMessageType(Iso8583FieldCodec.PREFIX_INDEX_2);

				PrefStore ps = new PrefStore(context, "KEYS");
				ps.load();
				
				
				if (TextUtils.isEmpty(track)) {
					if (TextUtils.isEmpty(account1)) {
						throw new Exception("卡号解析错误");
					}
				} else {
					account1 = track.split("=")[0];
				}

				message.putField(2, BcdUtils.hexToBytes(account1));
				message.putField(3, new byte[] { 0, 0, 0 });
				// The amount comes from the Bundle as an int, which is 0 when absent, and is
				// encoded as 6 BCD bytes.
				message.putField(4, BcdUtils.intToBcd(money, 6));	
				
				message.putField(11, new byte[3]);

				if (TextUtils.isEmpty(track)) {
					if (TextUtils.isEmpty(pin1)) {
						message.putField(22, new byte[] { 0x01, 0x2f });
					} else {
						message.putField(22, new byte[] { 0x01, 0x1f });
					}
				} else {
					if (TextUtils.isEmpty(pin1)) {
						message.putField(22, new byte[] { 0x02, 0x2f });
					} else {
						message.putField(22, new byte[] { 0x02, 0x1f });
					}
				}

				message.putField(25, new byte[1]);
				
				if (!TextUtils.isEmpty(pin1)) {
					message.putField(26, new byte[] { 0x12 });
				}

				if (!TextUtils.isEmpty(track)) {		
					byte[] trackData = encryptTrack(track);
					logger.log("track---"+BcdUtils.bytesToHex(trackData));
					message.putField(35,trackData);
				}

				message.putField(41, terminalId.getBytes());
				message.putField(42, merchantId.getBytes());
				
				message.putField(49, "156".getBytes());
				
				if (!TextUtils.isEmpty(pin1)) {		
					logger.log("pin---"+BcdUtils.bytesToHex(encryptPin(pin1, account1)));
					message.putField(52, encryptPin(pin1, account1));
				}		
						
				message.putField(60, buildHexField("01", "00050f"));
				
				if (!TextUtils.isEmpty(track)) {
					logger.log("random_key_cipher---"+BcdUtils.bytesToHex(randomKeyCipher));
					message.putField(62, randomKeyCipher);
				}
				
				message.putField(64, new byte[8]);		
				
				byte[] calc_bt1 = computeMac(message.pack());
				
				logger.log("bt---"+BcdUtils.bytesToHex(calc_bt1));
				
				connection.send(calc_bt1);
				
				message.receive(connection.getInputStream());
				
				// A purchase reports an empty string once a reply is read; no reply field is
				// checked.
				listener.onResult("");
				
				break;
			default:
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
			listener.onError(e);
		} finally {
			connection.close();
		}

	}

	public void setDebugEnabled(boolean enabled) {
		// The flag is static, so it switches DebugLog output everywhere, not only in this class.
		DebugLog.enabled = enabled;
	}

	/**
	 * Replaces "=" with "D", then pads with "f" to an even length and on to a multiple of 16 hex
	 * characters, that is whole 8-byte blocks. For example, 37 characters become 38 and then 48,
	 * which gives 24 bytes to encrypt.
	 */
	public byte[] encryptTrack(String track2) {
		// 帐号D过期时间服务码，注意补齐16的倍数
		// 如果该数据域的字符串的HEX字符串的字符长度为奇数，请在最后补字母"F"，而不是补零
		DebugLog.debug(TAG, "track1 length:" + track2.length());
		track2 = track2.replaceAll("=", "D");
		DebugLog.debug(TAG, "track2 length:" + track2.length());

		if (track2.length() % 2 != 0) {
			track2 = track2 + "f";
		}

		if (track2.length() % 16 != 0) {
			int x = 16 - (track2.length() % 16);
			for (int i = 0; i < x; i++) {
				track2 = track2 + "f";
			}
		}

		DebugLog.debug(TAG, "track3 length:" + track2.length());

		byte[] trackData = BcdUtils.hexToBytes(track2);
		byte[] trackDataResult = cipher.encryptTrackData(trackData);
		
		
		DebugLog.debug("payment_debug","trackDataResult="+BcdUtils.bytesToHex(trackDataResult));
		Log.e("trackDataResult--", "trackDataResult--"+BcdUtils.bytesToHex(trackDataResult));

		// Stays null when the encrypted result is 16 bytes or shorter; randomKeyCipher then keeps
		// its earlier value.
		byte[] trackDatacipher = null;

		// 前16字节为随机密钥密文，其余为磁道数据密文
		if (trackDataResult.length > 16) {
			
			randomKeyCipher = Arrays.copyOf(trackDataResult, 16);
			trackDatacipher = Arrays.copyOfRange(trackDataResult, 16, trackDataResult.length);
			
			DebugLog.debug("payment_debug","random_key_cipher="+BcdUtils.bytesToHex(randomKeyCipher));
			DebugLog.debug("payment_debug","trackDatacipher="+BcdUtils.bytesToHex(trackDatacipher));
			
			Log.e("random_key_cipher--"+BcdUtils.bytesToHex(randomKeyCipher), "trackDatacipher--"+BcdUtils.bytesToHex(trackDatacipher));
			
		}

		return trackDatacipher;
	}

	/**
	 * For a 6-digit PIN the PIN block is "06" + PIN + "FFFFFFFF", 16 hex characters or 8 bytes.
	 * The card block is "0000" plus the 12 account digits before the last one, also 8 bytes. The
	 * blocks are XORed byte by byte and encrypted, and the loop follows the PIN block length, so
	 * that block must not be longer than 8 bytes.
	 */
	public byte[] encryptPin(String pin, String account) {

		StringBuffer sbpinblock = new StringBuffer();
		StringBuffer sbcardnoblock = new StringBuffer();
		
		sbpinblock.append("06").append(pin).append("FFFFFFFF");//06:为PIN加密密码时固定的标志
		sbcardnoblock.append("0000").append(account.substring(account.length()-13, account.length()-1));//0000：同样是固定格式
		
		byte[] pinblock = BcdUtils.hexToBytes(sbpinblock.toString());
		byte[] cardnoblock = BcdUtils.hexToBytes(sbcardnoblock.toString());
				
		byte[] xorBuf = new byte[pinblock.length];	
		for (int i = 0; i < pinblock.length; i++) {
			xorBuf[i] = (byte) (pinblock[i] ^ cardnoblock[i]);
		}
		
		
		return cipher.encryptPinBlock(xorBuf);
	}

	/**
	 * The MAC input is the packed bytes without the first 13 and the last 8 (the field 64 slot),
	 * zero-padded to a multiple of 8. Its 8-byte blocks are XORed into one block, encrypted by
	 * encryptMac and written into the last 8 bytes of data, which is changed in place and
	 * returned. For example, 60 bytes give 39, padded to 40, five blocks. Data must hold at least
	 * 21 bytes.
	 */
	public byte[] computeMac(byte[] data) {
		// 计算BT
		byte[] td = new byte[data.length - 13 - 8];
		System.arraycopy(data, 13, td, 0, td.length);
		DebugLog.debug(TAG, "data:" + BcdUtils.bytesToHex(td));

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			baos.write(td);
			if (td.length % 8 != 0) {
				int x = (td.length % 8);
				baos.write(new byte[8 - x]);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		td = baos.toByteArray();
		byte[] bt = new byte[8];

		for (int i = 0; i < td.length; i += 8) {
			for (int j = 0; j < 8; j++) {
				bt[j] ^= td[i + j];
			}
		}

		byte[] bt2 = cipher.encryptMac(bt);
		System.arraycopy(bt2, 0, data, data.length - 8, 8);
		
		return data;
	}
	
	/**
	 * 设置是否监听报文
	 */
	public void setNetLogEnabled(boolean is_enabled){
		// The flag is static, so it switches hex dumps for every HexDumpLogger use.
		HexDumpLogger.enabled = is_enabled;
	}
	
}
