/*
 * Drives a card-reader module over a serial port. Each send method builds a command, stores a
 * numeric code in moduleStatus and hands the bytes to SerialPort. onDataReceived reassembles the
 * reply frame, decodes it through SerialPort.anlysisReturnData and switches on that code. Some
 * replies trigger the next command of a chain: the two-part key loads, the four-step card-number
 * read, the key-card read/clear/reset sequence and the MAC fetch. The rest store a field and call
 * wakeUp, and public getters send a command, block in waitForResponse on this object's monitor,
 * then return the field the handler filled or its cleared value. Only one command can be in
 * flight, since a single moduleStatus decides how the next reply is read.
 */
package android_serialport_api.card;

import android.text.TextUtils;
import android.util.Log;

import android_serialport_api.SerialPort;
import android_serialport_api.card.support.SecureInfo;
import android_serialport_api.card.util.DebugLog;
import android_serialport_api.card.support.TrackData;
import android_serialport_api.codec.BcdUtils;
import android_serialport_api.card.support.TrackFormatter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidParameterException;
import java.util.Timer;

public class CardReader {
	static final String TAG = CardReader.class.getSimpleName();
	private String merchantId;// 商户号
	private String psamNum = "";
	private byte[] encPinData;
	private byte[] encMacData;
	private byte[] encTrackData;
	private String termSeqId;
	private SerialPort serialPort = null;
	/**
	 * Set only after a magnetic read yields a non-empty second track; getTrackData clears it
	 * before each read.
	 */
	boolean trackReady;
	private String bankCardNum;
	private String cardNum;
	private String keySerial;
	/**
	 * Holds the hex key value read from a key card, or the literal text "null" once the card
	 * reports its key index as "10".
	 */
	private String keyValue = "";
	private SecureInfo secureInfo;
	private String appMd5;
	private byte[] md5Bytes;
	private boolean workKeyUpdated;
	private byte[] workKey;
	private byte[] pendingKey;
	private boolean tftKeyUpdated = false;
	private TrackData trackData;
	private byte[] trackBcd;
	/**
	 * Reassembly area for one incoming frame of up to 10000 bytes; resultBuffer receives the
	 * payload that anlysisReturnData extracts from it.
	 */
	byte[] frameBuffer;
	byte[] resultBuffer;

	/**
	 * Frame-assembly state kept across onDataReceived calls: bytes gathered so far, expected total
	 * frame length, and readState 1 while a frame is open or 0 while waiting for a header.
	 */
	int receivedBytes;
	int dataLength ;
	int readState ;	

	InputStream inputStream;
	protected OutputStream outputStream;
	protected boolean connected = false;
	protected boolean started = false;
	protected static boolean running = false;
	private ReceiveThread receiveThread;
	private boolean entered = false;
	private byte keyIndex;
	private boolean keyWritten = false;

	/**
	 * Code of the command last sent; every send sets it before writing, and onDataReceived reads
	 * it to pick the handler for the next reply.
	 */
	private int moduleStatus = 0;

	
	Timer timer;

	public CardReader() {
		frameBuffer = new byte[10000];
		resultBuffer = new byte[10000];
		receivedBytes = 0;
		dataLength = 0;
		readState = 0;
	}
	
	/**
	 * Walks a BER-style TLV stream for the first tag byte equal to tag and returns its length byte
	 * followed by the value. For example, with data 5A 02 11 22 88 01 03 and tag 88, tag 5A is
	 * skipped to index 3 and the loop step moves to 4. There 88 matches and the result is 01 03.
	 * Returns null when the tag is absent or its value would run past min(len, data.length).
	 */
	private byte[] findTlv(byte[] data, int len, byte tag) {
		int limit = Math.min(len, data.length);
		int i;
		for (i = 0; i < limit; i++) {
			if (data[i] == tag) {
				break;
			}
			// Low five bits of 1F mark a two-byte tag: the length sits at i+2, and i moves to the
			// last value byte so the loop's i++ lands on the next tag.
			if ((data[i] & 0x1F) == 0x1F) {
				if (i + 2 >= limit) {
					return null;
				}
				i = i + 2 + (data[i + 2] & 0xFF);
			} else if ((data[i] & 0x20) == 0x20) {
				// A constructed tag is not skipped: i moves to its length byte and the loop's i++
				// steps into its contents, so nested tags are searched too.
				i = i + 1;
			} else {
				if (i + 1 >= limit) {
					return null;
				}
				// Single-byte primitive tag: skip the length byte and the whole value.
				i = i + 1 + (data[i + 1] & 0xFF);
			}
		}
		byte[] result = null;
		// Also reached when the loop ran off the end without a match; i is then at or past limit
		// and the result stays null.
		if (i + 1 < limit) {
			int tlvLen = (data[i + 1] & 0xFF) + 1;
			if (i + 1 + tlvLen <= limit) {
				result = new byte[tlvLen];
				for (int j = 0; j < tlvLen; j++) {
					result[j] = data[i + 1 + j];
				}
			}
		}
		return result;
	}

	/**
	 * Blocks on this object's monitor until wakeUp or the timeout; a timeout of 0 follows
	 * Object.wait and waits with no limit, and a negative one waits 60 s. Interruption is only
	 * logged, so the caller reads whatever the result fields hold. Callers declared synchronized
	 * hold the monitor while sending, so a wakeUp from the receiving side cannot run until wait
	 * releases it.
	 */
	private void waitForResponse(long timeOut) {
		Log.e(TAG, "--waitCurThread-- timeout=" + timeOut);
		synchronized (this) {
			try {
				if (timeOut >= 0) {
					this.wait(timeOut);
				} else {
					this.wait(60 * 1000);
				}
			} catch (InterruptedException e) {
				DebugLog.log(TAG, "# getTrackData interrupted");
				e.printStackTrace();
			}
		}
	}

	/**
	 * Handles the magnetic-read reply (status 1): parses it into TrackData and, only when the
	 * second track is non-empty, builds its BCD form and releases the caller. An empty second
	 * track clears trackData without calling wakeUp, so getTrackData waits until its timeout or
	 * another wakeUp.
	 */
	private void handleTrackData(byte[] dat, int len) {
		// 设置磁道缓存数据
		trackData = new TrackData(BcdUtils.hexToBytes(BcdUtils.toHexRange(dat, 0, len)));
		DebugLog.log(TAG + " #handleTrackData org data = ", BcdUtils
				.toHexRange(dat, 0, len));
		DebugLog.log(TAG + " #handleTrackData track Data = ", trackData.getTrackInfo());

		// 验证第二磁道信息
		String trackStr = trackData.getSecondTrack();
		DebugLog.log(TAG, "twoTrack=" + trackStr);
		if (TextUtils.isEmpty(trackStr)) {
			DebugLog.log(TAG, "第二磁道信息错误");
			trackData = null;
		} else {
			String format = trackData.getFormat();
			// trackBcd is kept in a field; finalTrack is only logged.
			trackBcd = new TrackFormatter(trackStr, format).toBcd();
			String finalTrack = new TrackFormatter(trackStr, format).getFormattedTrack();

			DebugLog.log(TAG, "trackBCD =" + BcdUtils.bytesToHex(trackBcd));
			DebugLog.log(TAG, "getFormatTrackData =" + finalTrack);
			trackReady = true;
			wakeUp();
		}

	}

	/**
	 * IC 工作密钥下载，mindex 为 6 时 P2 为 1，否则为 0
	 */
	private void sendWorkKeyIc(byte[] newkey, int mindex) {
		// mindex doubles as the reply code: 5 for the first key of updateWorkKeyPair, 6 for the
		// second, which onDataReceived treats as the end of the pair.
		moduleStatus = mindex;
		DebugLog.log(TAG, "#updateWorkKey -- update work key=" + BcdUtils.bytesToHex(newkey));
		int tmp_state = (6 == mindex) ? 1 : 0;
		// The command is five header bytes followed by the key, with the key length in the fifth
		// byte, so keys longer than 255 bytes do not fit that field.
		byte[] tmp_send = new byte[newkey.length + 5];
		tmp_send[0] = (byte) 0x80;
		tmp_send[1] = (byte) 0xd1;
		tmp_send[2] = (byte) 0x00;
		tmp_send[3] = (byte) tmp_state;
		tmp_send[4] = (byte) newkey.length;
		System.arraycopy(newkey, 0, tmp_send, 5, newkey.length);
		if (0 != serialPort.SendcmdtoICcard((byte) 0x0d, tmp_send,
				(byte) tmp_send.length)) {
			DebugLog.log(TAG, "更新工作密钥失败");
		}
	}

	/**
	 * Turns one ASCII hex digit into its value, e.g. 'B' (0x42) minus 0x37 gives 11 and 'b' (0x62)
	 * minus 0x57 also gives 11. Any other byte yields 0, so a malformed header length character
	 * counts as a zero digit.
	 */
	private byte hexCharToByte(byte data) {
		byte result = 0x00;
		if ((data <= '9') && (data >= '0')) {
			result = (byte) (data - 0x30);
		} else if ((data >= 'A') && (data <= 'F')) {

			result = (byte) (data - 0x37);
		} else if ((data <= 'f') && (data >= 'a')) {
			result = (byte) (data - 0x57);
		}
		return result;
	}

	/**
	 * 获取IC卡帐号 命令
	 */
	private void sendGetIcCardNumStep1() {
		DebugLog.log(TAG, "sendCMD_getICCardNum_step1----");
		byte[] tmp_send = { (byte) 0x00, (byte) 0xA4, (byte) 0x04,
				(byte) 0x00, (byte) 0x0E, (byte) 0x31, (byte) 0x50,
				(byte) 0x41, (byte) 0x59, (byte) 0x2E, (byte) 0x53,
				(byte) 0x59, (byte) 0x53, (byte) 0x2E, (byte) 0x44,
				(byte) 0x44, (byte) 0x46, (byte) 0x30, (byte) 0x31 };
		// Step 1 of the card-number chain; each step's handler sends the next command (302, 303,
		// 304) until handleSecureInfo parses the last reply.
		moduleStatus = 301;
		if (0 != serialPort.SendcmdtoICcard((byte) 0x0C, tmp_send,
				(byte) tmp_send.length)) {
			DebugLog.log(TAG, "读取IC银行卡失败");
		}
	}

	/**
	 * Takes the step 1 reply; on a trailing 9000 it looks up tag 88 and reads a record from the
	 * file it names. A non-9000 reply or a missing tag ends the chain without wakeUp.
	 */
	private void handleStep2Response(byte[] dat, int len) {
		DebugLog.log(TAG, "sendCMD_getICCardNum_step2----");
		String result = BcdUtils.toHexRange(dat, 0, len);
		DebugLog.log("xx", "resp data = " + result);
		String temp;
		if (result.endsWith("9000")) {
			byte[] buf = findTlv(dat, len, (byte) 0x88);
			if (buf == null || buf.length < 2) {
				DebugLog.log("xx", "step 1 return invalid data!");
				return;
			}
			byte[] tmp_send = new byte[5];
			tmp_send[0] = 0;
			tmp_send[1] = (byte) 0xb2;
			tmp_send[2] = 0x01;
			tmp_send[3] = 0x04;
			tmp_send[4] = 0;
			// The value byte of tag 88, shifted left three bits and plus 4, forms P2, e.g. a value
			// of 1 gives 0x08 + 0x04 = 0x0C.
			tmp_send[3] = (byte) ((buf[1] << 3) + tmp_send[3]);
			moduleStatus = 302;
			if (0 != serialPort.SendcmdtoICcard((byte) 0x0C, tmp_send,
					(byte) tmp_send.length)) {
				DebugLog.log(TAG, "读取IC银行卡失败 step2");
			}
		} else {
			temp = result.substring(result.length() - 4, result.length());
			DebugLog.log("xx", "step 1 return error! ErrCode[" + temp + "]");
		}
	}

	/**
	 * TFT 加密PIN 指令
	 */
	private void sendEncPinTft(byte[] pin) {
		DebugLog.log(TAG, "#sendCMD_ENC_PIN_TFT-- pinData =" + BcdUtils.bytesToHex(pin));
		int datalen = pin.length;
		byte[] writeBuf = new byte[5 + datalen];
		writeBuf[0] = (byte) 0x80;
		writeBuf[1] = (byte) 0x42;
		writeBuf[2] = (byte) 0x14;
		writeBuf[3] = (byte) 0x01;
		writeBuf[4] = (byte) datalen;
		System.arraycopy(pin, 0, writeBuf, 5, pin.length);
		moduleStatus = 403;
		if (0 != serialPort.SendcmdtoICcard((byte) 0x0D, writeBuf,
				(byte) writeBuf.length)) {
			DebugLog.log(TAG, "加密Pin指令失败 TFT");
		}
	}

	/**
	 * Takes the step 2 reply, finds tag 4F and selects by the identifier it holds; as in step 2, a
	 * failure ends the chain without wakeUp.
	 */
	private void handleStep3Response(byte[] dat, int len) {
		DebugLog.log(TAG, "sendCMD_getICCardNum_step3----");
		String result = BcdUtils.toHexRange(dat, 0, len);
		DebugLog.log("xx", "resp data = " + result);
		String temp;
		if (result.endsWith("9000")) {

			byte[] buf = findTlv(dat, len, (byte) 0x4F);
			if (buf == null) {
				DebugLog.log("xx", "step 2 return invalid data!");
				return;
			}
			// Four header bytes plus the length byte plus the value, e.g. a 7-byte value gives 12
			// bytes; copying the length byte to index 4 makes it the Lc field.
			int tmp_length = 1 + 3 + 1 + (buf[0] & 0xFF);
			byte[] tmp_send = new byte[tmp_length];
			tmp_send[0] = 0;
			tmp_send[1] = (byte) 0xa4;
			tmp_send[2] = 0x04;
			tmp_send[3] = 0x00;

			System.arraycopy(buf, 0, tmp_send, 4, (buf[0] & 0xFF) + 1);
			moduleStatus = 303;
			if (0 != (serialPort.SendcmdtoICcard((byte) 0x0C, tmp_send,
					(byte) tmp_send.length))) {
				DebugLog.log(TAG, "读取IC银行卡失败  step3");
			}
		} else {
			temp = result.substring(result.length() - 4, result.length());
			DebugLog.log("xx", "step 2 return error! ErrCode[" + temp + "]");
		}
	}

	/**
	 * TFT 加密Track 指令
	 */
	private void sendEncTrackTft(byte[] track) {
		DebugLog.log(TAG, "#sendCMD_ENC_TRACK_TFT-- trackData =" + BcdUtils.bytesToHex(track));
		int datalen = track.length;
		byte[] writeBuf = new byte[5 + datalen];
		writeBuf[0] = (byte) 0x80;
		writeBuf[1] = (byte) 0x42;
		writeBuf[2] = (byte) 0x16;
		writeBuf[3] = (byte) 0x01;
		writeBuf[4] = (byte) datalen;
		System.arraycopy(track, 0, writeBuf, 5, track.length);
		moduleStatus = 406;
		if (0 != serialPort.SendcmdtoICcard((byte) 0x0D, writeBuf,
				(byte) writeBuf.length)) {
			DebugLog.log(TAG, "加密磁道信息指令失败 TFT");
		}
	}

	/**
	 * Sends the step 4 read whatever the step 3 reply held; that reply is only logged.
	 */
	private void handleStep4Response(byte[] dat, int len) {
		DebugLog.log(TAG, "sendCMD_getICCardNum_step4----");
		String result = BcdUtils.toHexRange(dat, 0, len);
		DebugLog.log("xx", "resp data = " + result);
		byte[] tmp_send = new byte[] { 0x00, (byte) 0xB2, 0x01, 0x0C, 0x00 };
		moduleStatus = 304;
		if (0 != serialPort.SendcmdtoICcard((byte) 0x0C, tmp_send,
				(byte) tmp_send.length)) {
			DebugLog.log(TAG, "读取IC银行卡失败  step4");
		}
	}

	/**
	 * TFT 加密MAC 指令
	 */
	private void sendEncMacTft(byte[] data) {
		DebugLog.log(TAG, "#sendCMD_ENC_MAC_TFT-- data =" + BcdUtils.bytesToHex(data));
		int datalen = data.length;
		byte[] writeBuf = new byte[5 + datalen];
		writeBuf[0] = (byte) 0x80;
		writeBuf[1] = (byte) 0x42;
		writeBuf[2] = (byte) 0x15;
		writeBuf[3] = (byte) 0x01;
		writeBuf[4] = (byte) datalen;
		for (int i = 0; i < datalen; i++)
			writeBuf[5 + i] = data[i];
		moduleStatus = 404;
		if (0 != serialPort.SendcmdtoICcard((byte) 0x0D, writeBuf,
				(byte) writeBuf.length)) {
			DebugLog.log(TAG, "加密MAC指令失败 TFT");
		}
	}

	/**
	 * Last step of the card-number chain: a 9000 reply is handed whole to SecureInfo, status word
	 * included, and the caller is woken either way.
	 */
	private void handleSecureInfo(byte[] dat, int len) {
		String result = BcdUtils.toHexRange(dat, 0, len);
		DebugLog.log("xx", "resp data = " + result);
		String temp;
		if (result.endsWith("9000")) {
			secureInfo = new SecureInfo(result);
		} else {
			temp = result.substring(result.length() - 4, result.length());
			DebugLog.log("xx", "step 2 return error! ErrCode[" + temp + "]");
		}
		wakeUp();
	}

	/**
	 * 写入MD5
	 */
	private void sendWriteMd5(byte[] md5) {
		DebugLog.log(TAG, "#sendCMD_writeMD5-- md5 =" + BcdUtils.bytesToHex(md5));
		int mlen = md5.length;
		byte[] writeBuf = new byte[5 + mlen];
		writeBuf[0] = (byte) 0x80;
		writeBuf[1] = (byte) 0xF3;
		writeBuf[2] = (byte) 0x00;
		writeBuf[3] = (byte) 0x00;
		writeBuf[4] = (byte) mlen;
		System.arraycopy(md5, 0, writeBuf, 5, md5.length);
		moduleStatus = 11;
		if (0 != serialPort.SendcmdtoICcard((byte) 0x0D, writeBuf,
				(byte) writeBuf.length)) {
			DebugLog.log(TAG, "写入MD5失败");
		}
	}

	/**
	 * Called with each chunk read from the port. While readState is 0 a chunk must start with the
	 * frame header, and later chunks are appended until receivedBytes equals the announced length.
	 * Any chunk that does not fit resets the state and is dropped. A complete frame is decoded and
	 * dispatched by moduleStatus to the handler of the command last sent.
	 */
	final void onDataReceived(byte[] buffer, int size) {
		DebugLog.trace(TAG, "#onDataReceived  buffer=" + BcdUtils.bytesToHex(buffer) + " buffer.length="
				+ buffer.length + " size=" + size);
		DebugLog.log(TAG, "data_len=" + dataLength + " cur size=" + size
				+ " recpt_byte_num=" + receivedBytes + " is_reading_data="
				+ readState);

		// 帧头 "D&C"，其后 4 个十六进制字符为数据长度
		if (0 == readState && (buffer[0] == 0x44) && (buffer[1] == 0x26)
				&& (buffer[2] == 0x43)) {
			// The four length characters are ASCII hex digits, highest first, each masked into its
			// own nibble.
			int data_len_high = ((hexCharToByte(buffer[3])) << 12) & 0x0000f000;
			int data_len_midhigh = ((hexCharToByte(buffer[4])) << 8) & 0x00000f00;
			int data_len_midlow = ((hexCharToByte(buffer[5])) << 4) & 0x000000f0;
			int data_len_low = ((hexCharToByte(buffer[6]))) & 0x0000000f;

			// Adding 7 counts the three header bytes and the four length characters, e.g.
			// "D&C000B" announces 11 bytes, giving a full frame of 18.
			dataLength = data_len_high + data_len_midhigh + data_len_midlow
					+ data_len_low + 7;
			// The first chunk is accepted only if the whole frame fits frameBuffer and the chunk
			// is no longer than the frame; otherwise everything is reset and the chunk discarded.
			if (dataLength <= frameBuffer.length && size <= dataLength) {
				receivedBytes = 0;
				readState = 1;
				for (int i = 0; i < size; i++) {
					frameBuffer[receivedBytes + i] = buffer[i];
				}
				receivedBytes += size;
			} else {
				dataLength = 0;
				receivedBytes = 0;
				readState = 0;
			}
		} else if ((1 == readState) && dataLength >= receivedBytes + size) {
			// Continuation chunk, accepted only while it still fits within the announced length.
			for (int i = 0; i < size; i++) {
				frameBuffer[receivedBytes + i] = buffer[i];
			}
			receivedBytes += size;
		} else {
			// A chunk with no header while idle, or one that would overrun the frame, resets
			// assembly; the next frame must begin with a fresh header.
			dataLength = 0;
			receivedBytes = 0;
			readState = 0;
		}

		DebugLog.log(TAG, "step-------------------------------");
		DebugLog.log(TAG, "data_len=" + dataLength + " recpt_byte_num="
				+ receivedBytes + " is_reading_data=" + readState);

		// Frames shorter than 11 bytes are never decoded; after a reset dataLength is 0, so this
		// test fails too.
		if (receivedBytes == dataLength && dataLength >= 11) {
			DebugLog.log(TAG, "------anlysisReturnData-------------");
			int analysis_result = serialPort.anlysisReturnData(resultBuffer,
					frameBuffer, dataLength);
			// State is cleared before dispatch, so a command sent from a handler below starts with
			// an empty frame.
			dataLength = 0;
			receivedBytes = 0;
			readState = 0;

			// A negative result is a failed decode and zero means no payload; neither calls
			// wakeUp, so a waiting caller runs to its timeout.
			if (0 <= analysis_result) {
				if (analysis_result > 0) {
					String result = BcdUtils.toHexRange(resultBuffer,
							0, analysis_result);
					DebugLog.log(TAG, "MODULE_STATUS =" + moduleStatus
							+ " \n result =" + result);
					// The reply text is the payload in hex, its last four characters the status
					// word; most cases act only on 9000 and use the text before it as data.
					switch (moduleStatus) {
					case 1:// 读取磁道
						handleTrackData(resultBuffer, analysis_result);
						break;
					case 2:// 获取PSAM
						// The PSAM number arrives as hex; it is turned back into bytes and then
						// into a String with the platform charset. On failure psamNum keeps its
						// earlier value.
						if (result.endsWith("9000")) {
							psamNum = result
									.subSequence(0, result.length() - 4)
									.toString();
							psamNum = new String(BcdUtils.hexToBytes(psamNum));
							DebugLog.log("psamNum=", psamNum);
						}
						wakeUp();
						break;
					// Status 3 and 4 form a pair: the first success resends the same workKey
					// through updateWorkKey with mindex 4 (P2 0x81). Only the second success sets
					// workKeyUpdated and clears both keys.
					case 3:
						if (result.endsWith("9000")) {
							DebugLog.log(TAG, "更新工作密钥1成功");
							updateWorkKey(workKey, 4);
						} else {
							wakeUp();
							DebugLog.log(TAG, "更新工作密钥1失败");
						}
						break;
					case 4:
						if (result.endsWith("9000")) {
							workKeyUpdated = true;
							pendingKey = null;
							workKey = null;

							DebugLog.log(TAG, "更新工作密钥2成功");
						} else {
							DebugLog.log(TAG, "更新工作密钥2失败");
						}
						wakeUp();
						break;
					// Status 5 and 6 are the pair started by updateWorkKeyPair: after the first
					// key succeeds, the second key held in workKey is sent with mindex 6.
					case 5:
						if (result.endsWith("9000")) {
							DebugLog.log(TAG, "更新工作密钥1成功-old");
							sendWorkKeyIc(workKey, 6);
						} else {
							wakeUp();
							DebugLog.log(TAG, "更新工作密钥1失败");
						}
						break;
					case 6:
						if (result.endsWith("9000")) {
							workKeyUpdated = true;
							DebugLog.log(TAG, "更新工作密钥2成功-old");
						} else {
							DebugLog.log(TAG, "更新工作密钥2失败");
						}
						wakeUp();
						break;
					// Cases 7 to 9 store the hex text before the status word; on failure the field
					// keeps its earlier value.
					case 7:// 读取IC银行卡卡号
						if (result.endsWith("9000")) {
							bankCardNum = result.subSequence(0,
									result.length() - 4).toString();
						}
						wakeUp();
						break;
					case 8: // 读取IC卡号
						if (result.endsWith("9000")) {
							cardNum = result.subSequence(0, result.length() - 4)
									.toString();
						}
						wakeUp();
						break;
					case 9: // 获取密钥序号
						if (result.endsWith("9000")) {
							keySerial = result
									.subSequence(0, result.length() - 4)
									.toString();
						}
						wakeUp();
						break;
					case 11:
						if (result.endsWith("9000")) {
							keyWritten = true;
						} else {
							DebugLog.log(TAG, "写入初始密钥失败 code=" + result);
						}
						wakeUp();
						break;
					case 12:
						if (result.endsWith("9000")) {
							appMd5 = result.subSequence(0, result.length() - 4)
									.toString();
						} else {
							DebugLog.log(TAG, "读取MD5值失败 code=" + result);
						}
						wakeUp();
						break;
					// On 9000 the MD5 in md5Bytes is written next, and its reply arrives as status
					// 11; a failure clears keyWritten and wakes the caller.
					case 13:
						if (result.endsWith("9000")) {
							sendWriteMd5(md5Bytes);
						} else {
							keyWritten = false;
							wakeUp();
							DebugLog.log(TAG, "写入初始密钥失败 code=" + result);
						}
						break;
					// After the reset reply, whatever it says, this waits 500 ms on the receiving
					// thread and then enters the directory, whose 9000 reply (401) sets entered.
					case 20:
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						sendEnter();
						break;
					// Key-card sequence: 200 reads the index (201), which reads the value (202),
					// which zeroes that record (203), which writes the index back (204). A failure
					// from 201 on wakes the caller, but a failure at 200 does not.
					case 200:
						if (result.endsWith("9000")) {
							sendReadKeyNum();
						}
						break;
					case 201:
						if (result.endsWith("9000")) {
							String keyserial = result.subSequence(0,
									result.length() - 4).toString();
							if ("10".equals(keyserial)) {
								keyValue = "null";
								DebugLog.log(TAG, "密钥已经读取完，请换一张密钥卡 code="
										+ result);
								wakeUp();
							} else {
								// The index is hex and is advanced by one before use, e.g. "05"
								// reads, clears and finally stores record 6.
								keyIndex = (byte) Integer.parseInt(keyserial,
										16);
								keyIndex++;
								sendReadKeyValue(keyIndex);
							}
						} else {
							DebugLog.log(TAG, "读取IC卡密钥索引失败 code=" + result);
							wakeUp();
						}
						break;
					case 202:
						if (result.endsWith("9000")) {
							keyValue = result.subSequence(0,
									result.length() - 4).toString();
							sendDeleteKeyByIndex(keyIndex);
						} else {
							DebugLog.log(TAG, "读取IC卡密值引失败 code=" + result);
							wakeUp();
						}
						break;
					case 203:
						if (result.endsWith("9000")) {
							sendResetKeyIndex(keyIndex);
						} else {
							DebugLog.log(TAG, "重置IC密钥值失败 code=" + result);
							wakeUp();
						}
						break;
					case 204:
						if (!result.endsWith("9000")) {
							DebugLog.log(TAG, "重置IC密钥索引失败 code=" + result);
						}
						wakeUp();
						break;
					case 300: // 获取IC银行卡卡号
						sendGetIcCardNumStep1();
						break;
					case 301:// 步骤1
						handleStep2Response(resultBuffer, analysis_result);
						break;
					case 302:// 步骤2
						handleStep3Response(resultBuffer, analysis_result);
						break;
					case 303:// 步骤3
						handleStep4Response(resultBuffer, analysis_result);
						break;
					case 304:// 步骤4
						handleSecureInfo(resultBuffer, analysis_result);
						break;
					case 401:// 进入目录
						if (result.endsWith("9000")) {
							this.entered = true;
							DebugLog.log(TAG, "enter OK");
						}
						wakeUp();
						break;
					case 402:// TFT 更新工作密钥
						if (result.endsWith("9000")) {
							tftKeyUpdated = true;
							DebugLog.log(TAG, "更新工作密钥成功 tft");
						}
						wakeUp();
						break;
					case 403:// TFT 加密PIN
						if (result.endsWith("9000")) {
							String temp = result.subSequence(0,
									result.length() - 4).toString();
							encPinData = BcdUtils.hexToBytes(temp);
							DebugLog.log(TAG, "enc pin data result:" + temp);
						}
						wakeUp();
						break;
					case 404:// TFT 加密MAC
						if (result.length() == 4 && result.contains("61")) {// 当包含
																			// 61xx
																			// 返回时
																			// xx
																			// 为剩余字节数
							sendGetMacTft();
						} else {
							if (result.endsWith("9000")) {
								String temp = result.subSequence(0,
										result.length() - 4).toString();
								// Unlike the PIN and track replies, the MAC is stored as the bytes
								// of its hex text rather than decoded from hex; case 405 does the
								// same.
								encMacData = temp.getBytes();
								DebugLog.log(TAG, "enc mac data result:" + temp);
							}
							wakeUp();
						}
						break;
					// The last four hex characters are the status word; only 9000 gives the MAC.
					case 405:// TFT 獲取MAC數據
						if (result.endsWith("9000")) {
							String temp = result.subSequence(0,
									result.length() - 4).toString();
							encMacData = temp.getBytes();
							DebugLog.log(TAG, "enc mac data result:" + temp);
						}
						wakeUp();
						break;
					case 406:// TFT 磁道信息加密
						if (result.endsWith("9000")) {
							String temp3 = result.subSequence(0,
									result.length() - 4).toString();
							DebugLog.log(TAG, "enc track data result:" + temp3);
							encTrackData = BcdUtils.hexToBytes(temp3);
						}
						wakeUp();
						break;
					case 407:// TFT 获取终端序列号
						if (result.endsWith("9000")) {
							termSeqId = result.subSequence(0,
									result.length() - 4).toString();
							// The first two hex characters give the byte count of the identifier
							// that follows. For example, "03313233..." keeps the next six
							// characters, which become three bytes and then a String in the
							// platform charset. Case 408 reads the merchant number the same way.
							int len=Integer.valueOf(termSeqId.substring(0,2),16);
							termSeqId = termSeqId.substring(2, len*2+2);
							termSeqId = new String(BcdUtils.hexToBytes(termSeqId));
							DebugLog.log(TAG, "termSeqId_tft=" + termSeqId);
						}
						wakeUp();
						break;
					case 408:// TFT 获取商户号
						if (result.endsWith("9000")) {
							merchantId = result.subSequence(
									0,result.length() - 4).toString();
							int len=Integer.valueOf(merchantId.substring(0, 2),16);
							merchantId = merchantId.substring(2,len*2+2);
							merchantId = new String(BcdUtils.hexToBytes(merchantId));
							DebugLog.log(TAG, "merId_tft=" + merchantId);
						}
						wakeUp();
						break;
					default:
						break;
					}

				}
			} else {
				DebugLog.log(TAG, "读卡信息失败");
			}

			dataLength = 0;
			receivedBytes = 0;
			readState = 0;
		}

	}

	/**
	 * Creates the port object on first use only; later calls reuse that instance.
	 */
	private SerialPort getSerialPort() throws IOException {
		if (serialPort == null) {
			serialPort = new SerialPort(1);
		}
		return serialPort;
	}

	/**
	 * Status 1 routes the reply to handleTrackData.
	 */
	final void sendReadMagneticCard() {
		DebugLog.log(TAG, "#sendCMD4ReadMagneticCard");
		moduleStatus = 1;
		if (0 != serialPort.readMagnetic((byte) 0x78)) {
			DebugLog.log(TAG, "读取银行卡号失败");
		}
	}

	/**
	 * MAC指令
	 */
	private void sendGetMacTft() {
		// Fetches the remaining MAC bytes after a 61xx reply; the answer is handled as status 405.
		DebugLog.log(TAG, "#sendCMD_GET_MAC_TFT-- ");
		byte[] data = new byte[5];
		data[0] = (byte) 0x00;
		data[1] = (byte) 0xC0;
		data[2] = (byte) 0x00;
		data[3] = (byte) 0x00;
		data[4] = (byte) 0x04;
		moduleStatus = 405;
		if (0 != serialPort.SendcmdtoICcard((byte) 0x0D, data,
				(byte) data.length)) {
			DebugLog.log(TAG, "获取MAC指令失败 TFT");
		}
	}

	// 获取MD5
	private void sendReadMd5() {
		// The reply, status 12, stores the text before the status word in appMd5.
		DebugLog.log(TAG, "#sendCMD_readMD5-- ");
		byte[] data = new byte[5];
		data[0] = (byte) 0x80;
		data[1] = (byte) 0xF2;
		data[2] = (byte) 0x00;
		data[3] = (byte) 0x00;
		data[4] = (byte) 0x20;
		moduleStatus = 12;
		if (0 != serialPort.SendcmdtoICcard((byte) 0x0D, data,
				(byte) data.length)) {
			DebugLog.log(TAG, "读取MD5失败");
		}
	}

	/**
	 * Releases every thread waiting in waitForResponse; notifyAll needs the monitor, hence the
	 * synchronized block.
	 */
	private void wakeUp() {
		Log.e(TAG, "--wakeUp--");
		synchronized (this) {
			this.notifyAll();
		}
	}

	/**
	 * 获取磁道信息
	 */
	public synchronized TrackData getTrackData(long timeOut) {
		DebugLog.log(TAG, " #getTrackData ---- start");
		// Cleared first so a track from an earlier read is never returned.
		trackReady = false;
		trackData = null;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		
		// Any earlier poll timer was cancelled above, so only one MagneticPollTask runs; it starts
		// at once and repeats every 800 ms until the wait ends.
		timer = new Timer();
		timer.schedule(new MagneticPollTask(this), 0, 800);//启动更新磁道信息任务
		
		sendReadMagneticCard();
		waitForResponse(timeOut);

		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		// Null when the wait timed out or the second track was empty.
		return trackData;
	}


	/**
	 * P1 carries the record index; the reply, status 202, stores keyValue and then clears that
	 * record.
	 */
	public void sendReadKeyValue(byte index) {
		DebugLog.log(TAG, "#sendCMD_IC_readKeyValue index=" + BcdUtils.byteToHex(index));
		byte[] data = new byte[5];
		data[0] = (byte) 0x00;
		data[1] = (byte) 0xB2;
		data[2] = (byte) index;
		data[3] = (byte) 0x24;
		data[4] = (byte) 0x10;
		moduleStatus = 202;
		if (0 != serialPort.SendcmdtoICcard((byte) 0x0C, data,
				(byte) data.length)) {
			DebugLog.log(TAG, "读取IC 密钥值失败");
		}
	}

	/**
	 * 下载工作密钥，mindex 为 4 时 P2 为 0x81，否则为 0x80
	 */
	public void updateWorkKey(byte[] newkey, int mindex) {
		// Reply code 3 for the first send and 4 for the second. Status 3's success handler calls
		// back here with mindex 4, using the key stored in workKey.
		moduleStatus = 3;
		workKey = newkey;
		DebugLog.log(TAG, "#updateWorkKey -- update work key=" + BcdUtils.bytesToHex(newkey));
		int tmp_state = (4 == mindex) ? 0x81 : 0x80;
		if (4 == mindex) {
			moduleStatus = 4;
		}
		byte[] tmp_send = new byte[newkey.length + 5];
		tmp_send[0] = (byte) 0x80;
		tmp_send[1] = (byte) 0xd1;
		tmp_send[2] = (byte) 0x00;
		tmp_send[3] = (byte) tmp_state;
		tmp_send[4] = (byte) newkey.length;
		System.arraycopy(newkey, 0, tmp_send, 5, newkey.length);
		if (0 != serialPort.SendcmdtoICcard((byte) 0x0d, tmp_send,
				(byte) tmp_send.length)) {
			DebugLog.log(TAG, "更新工作密钥失败");
		}
	}

	public synchronized boolean start() {
		DebugLog.log(TAG, "# start----------");
		// Powers the module before opening the port; exceptions while opening are only logged, and
		// the method still schedules InitTask and waits.
		SerialPort.openpower();
		try {
			serialPort = getSerialPort();
			outputStream = serialPort.getOutputStream();

			inputStream = serialPort.getInputStream();
			receiveThread = new ReceiveThread(this);
			receiveThread.start();
		} catch (SecurityException e) {
			DebugLog.log(TAG, "没有安全权限");
		} catch (IOException e) {
			DebugLog.log(TAG, "未知错误");
		} catch (InvalidParameterException e) {
			DebugLog.log(TAG, "请选择正确设备");
		}
		// InitTask runs after 3 s; start waits up to 5 s in total and returns entered, which only
		// a 9000 reply to sendEnter (status 401) sets.
		timer = new Timer();
		timer.schedule(new InitTask(this), 3000);

		waitForResponse(5000);
		DebugLog.log(TAG, "#start end");
		return entered;
	}

	/**
	 * TFT 下载工作密钥
	 * 
	 * @return true-下载成功，false-下载失败
	 */
	public boolean updateWorkKeyTft(byte[] key) {
		DebugLog.log(TAG, "#updateWorkKey_tft -- key=" + BcdUtils.bytesToHex(key));

		byte[] writeBuf = new byte[5 + key.length];
		writeBuf[0] = (byte) 0x80;
		writeBuf[1] = (byte) 0x40;
		writeBuf[2] = (byte) 0x00;
		writeBuf[3] = (byte) 0x00;
		writeBuf[4] = (byte) key.length;
		System.arraycopy(key, 0, writeBuf, 5, key.length);
		// Cleared before sending so a timeout or failed reply returns false.
		tftKeyUpdated = false;
		moduleStatus = 402;
		if (0 != serialPort.SendcmdtoICcard((byte) 0x0D, writeBuf,
				(byte) writeBuf.length)) {
			DebugLog.log(TAG, "更新工作密钥失败");
		}
		waitForResponse(5000);
		return tftKeyUpdated;
	}

	/**
	 * 更新工作密钥
	 * 
	 * @return true更新成功
	 */
	public boolean updateWorkKeyPair(byte[] keyFirst, byte[] keySecond) {
		// pendingKey is not sent here: the first key goes out with status 5, and the second
		// follows from the reply handler, so the 10 s wait spans both round trips.
		workKeyUpdated = false;
		pendingKey = keyFirst;
		workKey = keySecond;
		sendWorkKeyIc(keyFirst, 5);
		waitForResponse(10000);
		return workKeyUpdated;
	}

	/**
	 * Only cancels the timer; the receive thread and the port are left as they are.
	 */
	public synchronized void stop() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * 清除指定索引的 IC卡 密钥
	 */
	public void sendDeleteKeyByIndex(byte index) {
		DebugLog.log(TAG, "#sendCMD_IC_deleteKeyByIndex index=" + BcdUtils.byteToHex(index));
		// Lc 0x10 with 16 zero bytes overwrites the record at index; the reply, status 203, then
		// writes index back via sendResetKeyIndex.
		byte[] data = new byte[21];
		data[0] = (byte) 0x00;// Cla
		data[1] = (byte) 0xDC;// ins
		data[2] = (byte) index;// p1 密钥索引
		data[3] = (byte) 0x24;// p2
		data[4] = (byte) 0x10;// Lc
		for (int i = 5; i < data.length; i++) {
			data[i] = (byte) 0x00;
		}
		moduleStatus = 203;
		if (0 != serialPort.SendcmdtoICcard((byte) 0x0C, data,
				(byte) data.length)) {
			DebugLog.log(TAG, "重置IC密钥失败");
		}
	}

	/**
	 * TFT 磁道信息加密
	 */
	public byte[] encTrackDataTft(byte[] trackinfo) {
		DebugLog.log(TAG, "#encTrackData_tft -- data=" + BcdUtils.bytesToHex(trackinfo));
		// Each enc method clears its result first, so a timeout or a non-9000 reply returns null.
		this.encTrackData = null;
		sendEncTrackTft(trackinfo);
		waitForResponse(5000);
		return this.encTrackData;
	}

	public synchronized String getPsamNum() {
		sendGetPsam();
		waitForResponse(3000);
		return psamNum;
	}

	/**
	 * 写入 IC卡 密钥索引
	 */
	public void sendResetKeyIndex(byte index) {
		DebugLog.log(TAG, "#sendCMD_IC_deleteKeyByIndex index=" + BcdUtils.byteToHex(index));
		// Writes the single byte index with P1 0x85, the same P1 that sendReadKeyNum reads; the
		// reply, status 204, ends the key-card sequence.
		byte[] data = new byte[6];
		data[0] = (byte) 0x00;// Cla
		data[1] = (byte) 0xD6;// ins
		data[2] = (byte) 0x85;// p1
		data[3] = (byte) 0x00;// p2
		data[4] = (byte) 0x01;// Lc
		data[5] = (byte) index;
		moduleStatus = 204;
		if (0 != serialPort.SendcmdtoICcard((byte) 0x0C, data,
				(byte) data.length)) {
			DebugLog.log(TAG, "重置IC密钥索引失败");
		}
	}

	/**
	 * TFT 加密PIN
	 */
	public byte[] encPinTft(byte[] pin) {
		DebugLog.log(TAG, "#encPIN_tft -- data=" + BcdUtils.bytesToHex(pin));
		this.encPinData = null;
		sendEncPinTft(pin);
		waitForResponse(5000);
		return this.encPinData;
	}

	public synchronized String getAppMd5() {
		DebugLog.log(TAG, "#getAppMD5 ---");
		// appMd5 is not cleared first, so a failed or late reply returns the value from an earlier
		// call.
		sendReadMd5();
		waitForResponse(5000);
		return appMd5;
	}

	/**
	 * TFT 加密MAC
	 */
	public byte[] encMacTft(byte[] macData) {
		DebugLog.log(TAG, "#encMac_tft -- data=" + BcdUtils.bytesToHex(macData));
		// The 10 s wait also covers the second round trip through sendGetMacTft when the first
		// reply is 61xx.
		this.encMacData = null;
		sendEncMacTft(macData);
		waitForResponse(10000);
		return this.encMacData;
	}

	/**
	 * 获取商户号
	 */
	public String getMerchantId() {
		// Null unless a 9000 reply arrives in time; the text is decoded from its length-prefixed
		// form in case 408.
		this.merchantId = null;
		sendGetMerchantId();
		waitForResponse(5000);
		return this.merchantId;
	}
	/**
	 * 获取终端序列号
	 */
	public String getTermSeqId() {
		this.termSeqId = null;
		sendGetKsn();
		waitForResponse(5000);
		return this.termSeqId;
	}

	/**
	 * 复位
	 */
	public void sendReset() {
		DebugLog.log(TAG, "#sendCMD4Reset----mSerialPort=" + serialPort);
		moduleStatus = 20;
		// Reply code 20 makes onDataReceived call sendEnter after 500 ms, regardless of what the
		// reset reply says.
		if (0 != serialPort.ICcardReset((byte) 0x1, (byte) 0x1, (byte) 0x1)) {
			DebugLog.log(TAG, "模块复位失败");
		}
	}

	/**
	 * 进入目录
	 */
	public void sendEnter() {
		DebugLog.log(TAG, "#sendCMD_enter----mSerialPort=" + serialPort);
		// Selects by a two-byte file identifier; Lc is fixed at 2 to match.
		byte[] fileId = BcdUtils.hexToBytes("5F01");
		byte[] enterdata = new byte[5 + fileId.length];
		enterdata[0] = (byte) 0x00;
		enterdata[1] = (byte) 0xA4;
		enterdata[2] = (byte) 0x00;
		enterdata[3] = (byte) 0x00;
		enterdata[4] = (byte) 0x02;

		System.arraycopy(fileId, 0, enterdata, 5, fileId.length);

		moduleStatus = 401;
		if (0 != serialPort.SendcmdtoICcard((byte) 0x0D, enterdata,
				(byte) enterdata.length)) {
			DebugLog.log(TAG, "进入目录失败");
		}
	}

	/**
	 * 获取PSAM
	 */
	public void sendGetPsam() {
		DebugLog.log(TAG, "#sendCMD_GetPSAM");
		byte[] data = new byte[5];
		data[0] = (byte) 0x80;
		data[1] = (byte) 0xF0;
		data[2] = (byte) 0x00;
		data[3] = (byte) 0x00;
		data[4] = (byte) 0x08;
		// The reply, status 2, is read by getPsamNum, which returns the previous psamNum unchanged
		// unless the reply ends in 9000.
		moduleStatus = 2;
		if (0 != serialPort.SendcmdtoICcard((byte) 0x0D, data,
				(byte) data.length)) {
			DebugLog.log(TAG, "读取PSAM卡号失败");
		}
	}

	/**
	 * 读取IC卡密钥序号
	 */
	public void sendReadKeyNum() {
		DebugLog.log(TAG, "#sendCMD_IC_readKeynum");
		byte[] data = new byte[5];
		data[0] = (byte) 0x00;// Cla
		data[1] = (byte) 0xB0;// ins
		data[2] = (byte) 0x85;// p1
		data[3] = (byte) 0x00;// p2
		data[4] = (byte) 0x01;// Lc
		// The reply, status 201: "10" means no keys are left; otherwise the next index is read.
		moduleStatus = 201;
		if (0 != serialPort.SendcmdtoICcard((byte) 0x0C, data,
				(byte) data.length)) {
			DebugLog.log(TAG, "读取IC 密钥序号失败");
		}
	}
	
	/**
	 * 获取终端序列号
	 */
	public void sendGetKsn() {
		DebugLog.log(TAG, "#sendCMD_Get_KSN");
		// P1 0x82 here and 0x83 in sendGetMerchantId select what is read; both replies are a
		// length byte followed by that many bytes.
		byte[] data = new byte[] { 0x00, (byte) 0xB0, (byte) 0x82, 0x00, 0x10 };
		moduleStatus = 407;
		if (0 != serialPort.SendcmdtoICcard((byte) 0x0D, data,
				(byte) data.length)) {
			DebugLog.log(TAG, "读取KSN号失败 TFT");
		}
	}
	
	/**
	 * 获取商户号
	 */
	public void sendGetMerchantId() {
		DebugLog.log(TAG, "#sendCMD_GetMerchantID");
		byte[] data = new byte[] { 0x00, (byte) 0xB0, (byte) 0x83, 0x00, 0x10 };
		moduleStatus = 408;
		if (0 != serialPort.SendcmdtoICcard((byte) 0x0D, data,
				(byte) data.length)) {
			DebugLog.log(TAG, "读取商户号失败 TFT");
		}
	}
}
