/*
 * Drives a card reader on the headset jack through one shared instance. Commands are framed into a
 * transmit ring that AudioPlayThread turns into audio. AudioRecordThread decodes microphone
 * samples into a receive ring and posts byte counts to ResponseHandler on LooperThread. The
 * handler parses each frame with isValidFrame, sets the response fields and wakes callers blocked
 * on responseLock in reset or the query methods, which then read the response as hex. Both rings
 * keep one slot empty to tell full from empty. encryptData and decryptData handle the DES and
 * triple-DES work on card data.
 */
package app.audio.reader;

import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.Message;

import java.security.SecureRandom;
import java.util.concurrent.TimeoutException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class AudioCardReader
{
	/**
	 * Created eagerly; start returns this one object, so all callers share the reader and its
	 * threads.
	 */
	private static AudioCardReader sInstance = new AudioCardReader();
	private int mode = 0;
	/**
	 * AudioPlayThread compares this with Build.MODEL; a match selects the slower waveform timing,
	 * as enabled does.
	 */
	public String readerModel;
	/**
	 * Query methods and reset wait on this monitor, and ResponseHandler notifies it after each
	 * frame or cancel.
	 */
	final Object responseLock = new Object();
	/**
	 * Written on the looper thread by isValidFrame or the handler, and read by waiting callers
	 * after they wake.
	 */
	int responseCode;
	int responseDetail = 0;
	int[] responseFrame = null;
	String statusText = "";
	/**
	 * Loop condition of both audio threads and a gate for postMessage; shutdown clears it.
	 */
	boolean running = false;
	/**
	 * While true, both audio threads sleep in 1 s steps instead of playing or decoding.
	 */
	boolean paused = false;
	public boolean enabled = false;
	/**
	 * Receive ring: the record thread pushes decoded bytes and the handler drains them through
	 * readReceived.
	 */
	private int[] rxBuffer = new int[4096];
	private int rxReadPos = 0;
	private int rxWritePos = 0;
	/**
	 * Transmit ring: writeTx fills it and AudioPlayThread takes bytes through pollTxByte; the
	 * positions are package-visible so that thread can compare them.
	 */
	private int[] txBuffer = new int[4096];
	int txReadPos = 0;
	int txWritePos = 0;
	/**
	 * Set by LooperThread once its looper is prepared, and null until then.
	 */
	ResponseHandler handler = null;
	private LooperThread looperThread = null;
	private AudioRecordThread recordThread = null;
	private AudioPlayThread playThread = null;
	/**
	 * Serves as the DES key (first 8 bytes) in desDecrypt and as the triple-DES key, and its last
	 * 8 bytes end the output of encryptData.
	 */
	private String cipherKey = "PLACEHOLDERKEY16";
	private String derivedKey = null;
	
	/**
	 * Parses a frame laid out as 28, a two-byte big-endian length, length-2 data bytes, sw1, sw2,
	 * end flag 0x3F and an LRC. The LRC is the XOR of the data, end flag, 28, sw1, sw2 and both
	 * length bytes. Example: {28,0,2,0x90,0,0x3F,0xB1} passes because
	 * 0x3F^0x1C^0x90^0x00^0x00^0x02 is 0xB1, and it leaves responseCode 0x90 with no data.
	 */
	static boolean isValidFrame(AudioCardReader reader, int[] inputFrame, int inputFrameLen)
	{
		int len = 0;
		// Cleared first, so a status-only frame or an early rejection reports no data.
		reader.responseFrame = null;
		if (inputFrameLen < 3)
			return false;
		if (inputFrame[0] != 28)
			return false; /* not a start frame */
		if ((len = ((inputFrame[1] & 0xFF) << 8) | (inputFrame[2] & 0xFF)) < 2)
			return false; /* invalid frame len */
		int lrc = 0;
		int endFlag = 0;
		int frameLrc = 0;
		int sw1 = 0;
		int sw2 = 0;
		/* check success only return 2 bytes sw1, sw2 */
		if (len == 2)
		{
			reader.responseCode = sw1 = inputFrame[3];
			reader.responseDetail = sw2 = inputFrame[4];
			if (inputFrameLen > 5)
			{
				endFlag = inputFrame[5];
				if (inputFrameLen > 6)
					frameLrc = inputFrame[6];
			}
		}
		else
		{
			/* check data len */
			if ((inputFrame.length - 3) < len)
				return false;
			// Data is copied before the end flag and LRC are checked, so a false return can leave
			// responseFrame set; ResponseHandler clears it on that path.
			reader.responseFrame = new int[len - 2];
			System.arraycopy(inputFrame, 3, reader.responseFrame, 0, len - 2);
			for (int i = 0; i < len - 2; i++)
				lrc ^= reader.responseFrame[i];
			// Data fills indices 3..len, so the status words sit at len+1 and len+2; for example,
			// len 5 gives data at 3..5 and the status words at 6 and 7.
			reader.responseCode = sw1 = inputFrame[len + 1];
			reader.responseDetail = sw2 = inputFrame[len + 2];
			if (inputFrameLen > len + 3)
			{
				endFlag = inputFrame[len + 3];
				if (inputFrameLen > len + 4)
					frameLrc = inputFrame[len + 4];
			}
		}
		/* check frame end flag */
		if (endFlag != 0x3F)
			return false;
		/* check lrc */
		lrc = (lrc ^ endFlag);
		// 0x1C is the start byte 28, so the header is covered by the check.
		lrc = (lrc ^ 0x1C);
		lrc = (lrc ^ sw1);
		lrc = (lrc ^ sw2);
		lrc = (lrc ^ inputFrame[1]);
		lrc = (lrc ^ inputFrame[2]);
		if (frameLrc != lrc)
			return false; /* invalid lrc */
		return true;
	}
	
	/**
	 * Writes two uppercase digits per byte, so {0x0A, 0xFF} becomes "0AFF".
	 */
	private static String bytesToHex(byte[] bytes)
	{
		StringBuffer hex = new StringBuffer();
		for (int i = 0; i < bytes.length; i++)
		{
			String cur = Integer.toHexString(bytes[i] & 0xFF);
			if (cur.length() == 1)
			{
				cur = '0' + cur;
			}
			hex.append(cur.toUpperCase());
		}
		return hex.toString();
	}
	
	/**
	 * Returns null for null or empty input. An odd trailing digit is dropped, and a non-hex digit
	 * throws NumberFormatException. "0A1F" gives {0x0A, 0x1F}.
	 */
	private static byte[] hexToBytes(String hexStr)
	{
		if (hexStr == null || hexStr.length() <= 0)
			return null;
		byte[] bytes = new byte[hexStr.length() / 2];
		for (int i = 0; i < hexStr.length() / 2; i++)
		{
			int bit_h = Integer.parseInt(hexStr.substring((i << 1), (i << 1) + 1), 16);
			int bit_l = Integer.parseInt(hexStr.substring((i << 1) + 1, (i << 1) + 2), 16);
			bytes[i] = (byte)((bit_h << 4) + bit_l);
		}
		return bytes;
	}
	
	public AudioCardReader()
	{
		this.responseDetail = 0x00;
		this.responseCode = 0x00;
	}
	
	/* starts the reader on the headset jack once: the looper for decoded frames, the record and play threads */
	public static AudioCardReader start()
	{
		// Locking the instance makes concurrent calls create the threads once; while isConnected
		// holds, later calls just return it.
		AudioCardReader reader = sInstance;
		synchronized (reader)
		{
			if (!reader.isConnected())
			{
				reader.running = true;
				// The looper thread installs handler asynchronously, so postMessage drops messages
				// until its loop is prepared.
				reader.looperThread = new LooperThread(reader);
				reader.recordThread = new AudioRecordThread(reader);
				reader.playThread = new AudioPlayThread(reader);
				reader.looperThread.start();
				reader.recordThread.start();
				reader.playThread.start();
			}
		}
		return reader;
	}
	
	void postMessage(int type)
	{
		// type becomes arg1 for the handler: a positive count of received bytes, or -1 from reset
		// to clear the response and wake every waiter.
		if (running && handler != null)
		{
			Message message = handler.obtainMessage(0, type, 0);
			handler.sendMessage(message);
		}
	}
	
	/**
	 * Cuts at the first 0xFF, so {0x12,0x34,0xFF,0x00} becomes {0x12,0x34}; an array without 0xFF
	 * is returned as is.
	 */
	private static byte[] trimAtTerminator(byte[] in)
	{
		int terminatorPos;
		for (terminatorPos = 0; terminatorPos < in.length; terminatorPos++)
		{
			if (in[terminatorPos] == (byte)0xFF)
			{
				break; /* found terminator character */
			}
		}
		/* check if we need to trim the data */
		if (terminatorPos != in.length)
		{
			byte[] out = new byte[terminatorPos];
			System.arraycopy(in, 0, out, 0, terminatorPos);
			in = out;
		}
		return in;
	}
	
	/**
	 * Triple-DES ECB without padding, so the data must be whole 8-byte blocks; on failure the
	 * exception is printed and null returned.
	 */
	private String tripleDesEncrypt(String key, String data)
	{
		String cipherText = null;
		
		// The key is the string's bytes in the platform charset, not decoded hex.
		byte[] keyBytes = key.getBytes();
		// A 16-byte key becomes the two-key form K1 K2 K1 of 24 bytes; other lengths reach
		// SecretKeySpec unchanged.
		if (keyBytes.length == 16)
		{
			/* copy 16-byte key to start of 24-byte key */
			byte[] key24 = new byte[24];
			System.arraycopy(keyBytes, 0, key24, 0, 16);
			/* copy first 8 bytes to end of 24-byte key */
			System.arraycopy(keyBytes, 0, key24, 16, 8);
			/* reassign 24-byte key to keyBytes */
			keyBytes = key24;
		}
		try
		{
			SecretKey secureKey = new SecretKeySpec(keyBytes, "DESede");
			Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, secureKey);
			byte encryptedData[] = cipher.doFinal(hexToBytes(data));
			cipherText = bytesToHex(encryptedData);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return cipherText;
	}
	
	/**
	 * DES ECB decryption without padding; DESKeySpec uses only the first 8 key bytes. Returns
	 * uppercase hex, or null after printing the exception on failure.
	 */
	private String desDecrypt(String key, String data)
	{
		String cipherText = null;
		
		byte[] keyBytes = key.getBytes();
		if (keyBytes != null)
		{
			try
			{
				SecureRandom sr = new SecureRandom();
				DESKeySpec dks = new DESKeySpec(keyBytes);
				SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
				SecretKey securekey = keyFactory.generateSecret(dks);
				Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
				cipher.init(Cipher.DECRYPT_MODE, securekey, sr);
				byte decryptedData[] = cipher.doFinal(hexToBytes(data));
				cipherText = bytesToHex(decryptedData);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return cipherText;
	}
	
	/**
	 * Maps responseCode and responseDetail to text and stores it in statusText; pairs not listed
	 * keep the fallback. For code 0x6F, detail bits 0x10, 0x20 and 0x40 mark empty tracks 1 to 3,
	 * and bits 0x01, 0x02 and 0x04 mark track errors, so 0x30 reads "T1,T2 Empty". Combinations
	 * not listed, such as 0x70, give "Data Error in Decode".
	 */
	final String resolveStatus()
	{
		statusText = "Unkown";
		/* set status text according to response code and detail */
		switch (this.responseCode)
		{
			case 0x50:
			{
				if (this.responseDetail == 0x00)
					statusText = "Response Timeout";
			}
				break;
			case 0x57:
			{
				if (this.responseDetail == 0x00)
					statusText = "Command EDC Error";
			}
				break;
			case 0x6D:
			{
				if (this.responseDetail == 0x00)
					statusText = "Command Instruction Error";
			}
				break;
			case 0x6E:
			{
				if (this.responseDetail == 0x00)
					statusText = "Command length Error";
			}
				break;
			case 0x6F:
			{
				if (this.responseDetail == 0x10)
					statusText = "T1 Empty";
				else if (this.responseDetail == 0x20)
					statusText = "T2 Empty";
				else if (this.responseDetail == 0x40)
					statusText = "T3 Empty";
				else if (this.responseDetail == 0x30)
					statusText = "T1,T2 Empty";
				else if (this.responseDetail == 0x60)
					statusText = "T2,T3 Empty";
				else if (this.responseDetail == 0x50)
					statusText = "T1,T3 Empty";
				else if (this.responseDetail == 0x01)
					statusText = "T1 Error";
				else if (this.responseDetail == 0x02)
					statusText = "T2 Error";
				else if (this.responseDetail == 0x04)
					statusText = "T3 Error";
				else if (this.responseDetail == 0x03)
					statusText = "T1,T2 Error";
				else if (this.responseDetail == 0x06)
					statusText = "T2,T3 Error";
				else if (this.responseDetail == 0x05)
					statusText = "T1,T3 Error";
				else if (this.responseDetail == 0x07)
					statusText = "T1,T2,T3 Error";
				else
					statusText = "Data Error in Decode";
			}
				break;
			case 0x90:
			{
				if (this.responseDetail == 0x00)
					statusText = "ACK";
				else if (this.responseDetail == 0x01)
					statusText = "Power On ACK";
				else if (this.responseDetail == 0x02)
					statusText = "Card Data ready ACK";
			}
				break;
			default:
				break;
		}
		return statusText;
	}
	
	/**
	 * Returns the data bytes as two lowercase digits each, or null when the last frame had only
	 * status words or was rejected.
	 */
	private String responseFrameHex()
	{
		String hexStr = null;
		if (this.responseFrame != null)
		{
			hexStr = "";
			for (int i = 0; i < this.responseFrame.length; i++)
			{
				// ORing with 0xFFFFFF00 forces eight digits, so the last two always exist: 0x0A
				// gives "ffffff0a", cut to "0a".
				String byteHex = Integer.toHexString(0xFFFFFF00 | (this.responseFrame[i] & 0xFF));
				byteHex = byteHex.substring(6);
				hexStr += byteHex;
			}
		}
		return hexStr;
	}
	
	/**
	 * Equal positions mean empty, so one slot stays unused. Read 10 with write 4090 gives 10 + 6 -
	 * 1 = 15; an empty ring gives 4095.
	 */
	public int freeTxSpace()
	{
		if (this.txWritePos < this.txReadPos)
			return (this.txReadPos - this.txWritePos - 1);
		else
			return ((this.txReadPos + (4096 - this.txWritePos)) - 1);
	}
	
	/**
	 * DES-decrypts xor under cipherKey into an 8-byte derived key kept in derivedKey, mixes it
	 * into the 8-byte tdes value, then triple-DES-encrypts the result. Returns 32 hex digits: 8
	 * encrypted bytes, then the last 8 bytes of cipherKey. Returns null when xor does not decrypt
	 * to 8 bytes or tdes is not 16 characters.
	 */
	public String encryptData(String xor, String tdes)
	{
		derivedKey = desDecrypt(cipherKey, xor);
		if (null == derivedKey || 16 != derivedKey.length() || 16 != tdes.length())
			return null;
		
		byte tdesBytes[] = hexToBytes(tdes);
		byte derivedBytes[] = hexToBytes(derivedKey);
		byte tdesXor[] = new byte[8];
		// Byte i below 4 is tdes[3-i] ^ derived[i+4], and the others are tdes[i] ^ derived[7-i]:
		// byte 0 = t3^d4, byte 3 = t0^d7, byte 4 = t4^d3, byte 7 = t7^d0.
		for (int i = 0; i < 8; i++)
		{
			if (i < 4)
			{
				tdesXor[i] = (byte)(tdesBytes[3 - i] ^ derivedBytes[i + 4]);
			}
			else
			{
				tdesXor[i] = (byte)(tdesBytes[i] ^ derivedBytes[7 - i]);
			}
		}
		String cipherText = tripleDesEncrypt(cipherKey, bytesToHex(tdesXor));
		byte cipherBytes[] = hexToBytes(cipherText);
		byte b[] = new byte[16];
		System.arraycopy(cipherBytes, 0, b, 0, 8);
		System.arraycopy(cipherKey.getBytes(), cipherKey.length() - 8, b, 8, 8);
		return bytesToHex(b);
	}
	
	/**
	 * Returns false and drops the byte when the ring is full, meaning write sits one behind read.
	 * This includes write 4095 with read 0, which only the second test catches.
	 */
	public boolean pushRxByte(int rxByte)
	{
		boolean success = false;
		int rxFreeSpace = ((this.rxReadPos + 4096) - 1);
		if (this.rxWritePos != this.rxReadPos - 1 && this.rxWritePos < rxFreeSpace)
		{
			this.rxBuffer[this.rxWritePos] = rxByte;
			this.rxWritePos = (this.rxWritePos < ((4096 - 1)) ? (this.rxWritePos + 1) : 0);
			success = true;
		}
		return success;
	}
	
	/**
	 * AudioPlayThread takes one byte per waveform; -1 means the ring is empty.
	 */
	public int pollTxByte()
	{
		int txByte = -1;
		if (this.txReadPos != this.txWritePos)
		{
			txByte = this.txBuffer[this.txReadPos];
			this.txReadPos = (this.txReadPos < (4096 - 1)) ? (this.txReadPos + 1) : 0;
		}
		return txByte;
	}
	
	/**
	 * All or nothing: when the command is empty or larger than freeTxSpace, nothing is copied and
	 * 0 is returned. A command crossing the end is split: write 4093 with length 6 puts 3 bytes at
	 * 4093..4095 and 3 at 0..2, leaving write at 3.
	 */
	public int writeTx(int[] outputCommand, int outputCommandLen)
	{
		if (outputCommandLen > 0 && outputCommandLen <= this.freeTxSpace())
		{
			int firstLen = Math.min(4096 - this.txWritePos, outputCommandLen);
			System.arraycopy(outputCommand, 0, this.txBuffer, this.txWritePos, firstLen);
			if (firstLen < outputCommandLen)
			{
				System.arraycopy(outputCommand, firstLen, this.txBuffer, 0, (outputCommandLen - firstLen));
			}
			this.txWritePos += outputCommandLen;
			if (this.txWritePos >= 4096)
			{
				this.txWritePos -= 4096;
			}
		}
		else
			outputCommandLen = 0;
		return outputCommandLen;
	}
	
	/**
	 * Reading rxWritePos once means bytes pushed during the copy wait for a later call; returns
	 * how many bytes were moved.
	 */
	public int readReceived(int[] inputCommand, int inputCommandLen)
	{
		int inputCommandPos = 0;
		int rxBufferReadEnd = this.rxWritePos;
		if (this.rxReadPos != rxBufferReadEnd)
		{
			int pos = this.rxReadPos;
			while (pos != rxBufferReadEnd && inputCommandPos < inputCommandLen)
			{
				inputCommand[inputCommandPos++] = this.rxBuffer[pos];
				pos = (pos < (4096 - 1)) ? (pos + 1) : 0;
			}
			this.rxReadPos = pos;
		}
		return inputCommandPos;
	}
	
	/**
	 * tdes is a hex key, with 16 bytes expanded as in tripleDesEncrypt. The clear bytes are cut at
	 * the first 0xFF and returned as hex, or null when the cipher fails.
	 */
	public String decryptData(String tdes, String data)
	{
		String clearText = null;
		
		byte[] keyBytes = hexToBytes(tdes);
		if (keyBytes.length == 16)
		{
			/* copy 16-byte key to start of 24-byte key */
			byte[] key24 = new byte[24];
			System.arraycopy(keyBytes, 0, key24, 0, 16);
			/* copy first 8 bytes to end of 24-byte key */
			System.arraycopy(keyBytes, 0, key24, 16, 8);
			/* reassign 24-byte key to keyBytes */
			keyBytes = key24;
		}
		try
		{
			SecretKey secureKey = new SecretKeySpec(keyBytes, "DESede");
			Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, secureKey);
			byte decryptedData[] = cipher.doFinal(hexToBytes(data));
			clearText = bytesToHex(trimAtTerminator(decryptedData));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return clearText;
	}
	
	public void reset()
	{
		if (!this.running)
			return;
		/* create power reboot command */
		int[] command = new int[6];
		// A command is 0x1B, the code, two zero bytes, 0x2F and an XOR check; the zero bytes leave
		// the XOR unchanged, so here 0x1B^0x81^0x2F = 0xB5.
		command[0] = 0x1B;
		command[1] = 0x81;
		command[4] = 0x2F;
		command[5] = (command[0] ^ command[1] ^ command[4]);
		// Locking the reader keeps concurrent commands from interleaving their bytes in the tx
		// ring.
		synchronized (this)
		{ /* wait for write access */
			/* write command to tx buffer */
			this.writeTx(command, command.length);
		}
		synchronized (this.responseLock)
		{ /* wait for write access */
			/* wait for response */
			try
			{
				long time = System.currentTimeMillis();
				// Waits up to 3 s for the handler; a timeout is thrown and swallowed at once, so
				// the reset goes ahead either way.
				this.responseLock.wait(3000L);
				if ((System.currentTimeMillis() - time) >= 3000L)
					throw new TimeoutException();
			}
			catch (Exception e)
			{
			}
		}
		// -1 makes the handler clear the response and wake all waiters; zeroing the positions then
		// drops any unsent or unread bytes.
		this.postMessage(-1);
		this.rxReadPos = 0;
		this.rxWritePos = 0;
		this.txReadPos = 0;
		this.txWritePos = 0;
	}
	
	public String queryInfo(long waitTimeout)
	{
		if (!this.running)
			return null;
		/* create query info command */
		int[] command = new int[6];
		command[0] = 0x1B;
		command[1] = 0x32;
		command[4] = 0x2F;
		// Checksum 0x1B^0x32^0x2F = 0x06.
		command[5] = (command[0] ^ command[1] ^ command[4]);
		synchronized (this)
		{ /* wait for write access */
			/* write command to tx buffer */
			this.writeTx(command, command.length);
		}
		synchronized (this.responseLock)
		{ /* wait for write access */
			/* wait response to query info */
			try
			{
				long time = System.currentTimeMillis();
				// The handler's notify ends the wait early; only an elapsed time of at least
				// waitTimeout counts as a timeout.
				this.responseLock.wait(waitTimeout);
				if ((System.currentTimeMillis() - time) >= waitTimeout)
					throw new TimeoutException();
			}
			catch (Exception e)
			{
				// rethrow lets a TimeoutException or InterruptedException reach the caller even
				// though neither is declared.
				throw AudioCardReader.<RuntimeException>rethrow(e);
			}
		}
		// The handler has already filled the response fields, so this returns null for a
		// status-only or rejected frame, and statusText explains it.
		return this.responseFrameHex();
	}
	
	public String queryStatus(long waitTimeout)
	{
		if (!this.running)
			return null;
		
		/* create query status command */
		int[] command = new int[6];
		command[0] = 0x1B;
		command[1] = 0x33;
		command[4] = 0x2F;
		// Checksum 0x1B^0x33^0x2F = 0x07.
		command[5] = (command[0] ^ command[1] ^ command[4]);
		synchronized (this)
		{ /* wait for write access */
			/* write command to tx buffer */
			this.writeTx(command, command.length);
		}
		synchronized (this.responseLock)
		{ /* wait for write access */
			/* wait response to query status */
			try
			{
				long time = System.currentTimeMillis();
				this.responseLock.wait(waitTimeout);
				if ((System.currentTimeMillis() - time) >= waitTimeout)
					throw new TimeoutException();
			}
			catch (Exception e)
			{
				throw AudioCardReader.<RuntimeException>rethrow(e);
			}
		}
		return this.responseFrameHex();
	}
	
	public String queryCard(long waitTimeout)
	{
		if (!this.running)
			return null;
		/* create command */
		int[] command = new int[6];
		command[0] = 0x1B;
		command[1] = 0x41;
		command[4] = 0x2F;
		// Checksum 0x1B^0x41^0x2F = 0x75.
		command[5] = (command[0] ^ command[1] ^ command[4]);
		synchronized (this)
		{ /* wait for write access */
			/* write command to tx buffer */
			this.writeTx(command, command.length);
		}
		synchronized (this.responseLock)
		{ /* wait for write access */
			/* wait response to poll for card */
			try
			{
				long time = System.currentTimeMillis();
				this.responseLock.wait(waitTimeout);
				if ((System.currentTimeMillis() - time) >= waitTimeout)
					throw new TimeoutException();
			}
			catch (Exception e)
			{
				throw AudioCardReader.<RuntimeException>rethrow(e);
			}
		}
		return this.responseFrameHex();
	}
	
	/**
	 * shutdown nulls both thread fields, which lets start build fresh threads.
	 */
	public boolean isConnected()
	{
		return (this.recordThread != null && this.playThread != null);
	}
	
	/**
	 * Clearing running ends both audio loops, interrupts break their pause sleeps, notifyAll frees
	 * blocked queries, and quitting the looper stops message handling.
	 */
	public void shutdown()
	{
		if (!this.isConnected() || !this.running)
			return;
		synchronized (this)
		{
			this.running = false;
		}
		/* interrupt threads */
		this.recordThread.interrupt();
		this.playThread.interrupt();
		synchronized (this.responseLock)
		{
			this.responseLock.notifyAll();
		}
		this.looperThread.quitLooper();
		try
		{
			// Each thread releases its own object at exit under the same lock, and both sides null
			// the field, so each object is released once.
			if (this.recordThread != null)
			{
				synchronized (this.recordThread.recorderLock)
				{
					if (this.recordThread != null && this.recordThread.recorder != null)
					{
						if (AudioRecord.RECORDSTATE_STOPPED != this.recordThread.recorder.getRecordingState())
							this.recordThread.recorder.stop();
						this.recordThread.recorder.release();
						this.recordThread.recorder = null;
					}
				}
			}
		}
		catch (final Exception e)
		{
		}
		finally
		{
			// finally clears the field even when release throws, so isConnected turns false.
			this.recordThread = null;
		}
		try
		{
			if (this.playThread != null)
			{
				synchronized (this.playThread.trackLock)
				{
					if (this.playThread != null && this.playThread.track != null)
					{
						if (AudioTrack.PLAYSTATE_STOPPED != this.playThread.track.getPlayState())
						{
							this.playThread.track.stop();
						}
						this.playThread.track.release();
						this.playThread.track = null;
					}
				}
			}
		}
		catch (final Exception e)
		{
		}
		finally
		{
			this.playThread = null;
		}
	}
	
	/**
	 * Text from the last resolveStatus, or the handler's "Invalid Response Frame" or "cancel all".
	 */
	public String getStatusText()
	{
		return statusText;
	}
	
	/* rethrows a checked exception without declaring it */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		// T is inferred as RuntimeException at each call site, so the compiler accepts the throw;
		// erasure makes the cast a no-op, and the original exception propagates.
		throw (T)thrown;
	}
}
