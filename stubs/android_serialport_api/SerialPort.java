package android_serialport_api;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;

import javax.crypto.Cipher;

import posstub.PosHost;

/**
 * Stand-in for the terminal's card module behind its native serial driver: power, port, IC slot
 * 0x0C, PSAM 0x0D and stripe reader. Every command is answered at once with a module frame: "D&C",
 * four hex digits of length, then slot, payload length, payload ending in the status word and an
 * XOR check byte. The PSAM holds the terminal master key (PosHost.TMK), the terminal and merchant
 * numbers, and does 3DES with the work keys installed under the master key. card is the track 2
 * of the card swiped next; it is read once.
 */
public class SerialPort {
	public static String card;
	public static String terminal = "12345678", merchant = "123456789012345";
	public static byte[] icPinKey, icMacKey, pinKey, dataKey;
	static final String OK = "9000";
	final LinkedBlockingQueue frames = new LinkedBlockingQueue();

	public SerialPort(int port) throws IOException {
	}

	public static void openpower() {
	}

	public InputStream getInputStream() {
		return new InputStream() {
			public int read() {
				return -1;
			}

			public int read(byte[] b, int off, int len) throws IOException {
				try {
					byte[] f = (byte[]) frames.take();
					// the line's transfer time: the reader waits for a reply only after sending
					Thread.sleep(30);
					System.arraycopy(f, 0, b, off, f.length);
					return f.length;
				} catch (InterruptedException e) {
					throw new InterruptedIOException();
				}
			}
		};
	}

	public OutputStream getOutputStream() {
		return new ByteArrayOutputStream();
	}

	public int ICcardReset(byte a, byte b, byte c) {
		return reply(0x0D, "3B00" + OK);
	}

	public int readMagnetic(byte mode) {
		String c = card;
		card = null;
		return c == null ? 0 : reply(0, PosHost.hex(c.getBytes()) + OK);
	}

	public int SendcmdtoICcard(byte slot, byte[] apdu, byte len) {
		try {
			return reply(slot, answer(apdu));
		} catch (Exception e) {
			return reply(slot, "6F00");
		}
	}

	public int anlysisReturnData(byte[] out, byte[] frame, int len) {
		int x = 0;
		for (int i = 7; i < len; i++)
			x ^= frame[i];
		if (x != 0)
			return -1;
		System.arraycopy(frame, 9, out, 0, frame[8] & 0xff);
		return frame[8] & 0xff;
	}

	String answer(byte[] a) throws Exception {
		String cmd = PosHost.hex(Arrays.copyOf(a, 4));
		byte[] data = Arrays.copyOfRange(a, 5, a.length);
		if (cmd.equals("00A40000"))
			return OK;
		if (cmd.equals("00B08200") || cmd.equals("00B08300")) {
			String s = a[2] == (byte) 0x82 ? terminal : merchant;
			return String.format("%02X", s.length()) + PosHost.hex(s.getBytes()) + OK;
		}
		if (cmd.startsWith("80D100")) {
			byte[] k = PosHost.des(Cipher.DECRYPT_MODE, PosHost.TMK, data);
			if (a[3] == 0)
				icPinKey = k;
			else
				icMacKey = k;
			return OK;
		}
		if (cmd.equals("80400000")) {
			byte[] p = key(data, 0), d = key(data, 19);
			if (p == null || d == null)
				return "6988";
			pinKey = p;
			dataKey = d;
			return OK;
		}
		if (cmd.equals("80421401"))
			return PosHost.hex(PosHost.des(Cipher.ENCRYPT_MODE, pinKey, data)) + OK;
		if (cmd.equals("80421501"))
			return PosHost.hex(PosHost.des(Cipher.ENCRYPT_MODE, dataKey, data)) + OK;
		if (cmd.equals("80421601")) {
			byte[] r = PosHost.random(16);
			return PosHost.hex(PosHost.des(Cipher.ENCRYPT_MODE, dataKey, r)) + PosHost.hex(PosHost.des(Cipher.ENCRYPT_MODE, r, data)) + OK;
		}
		return "6D00";
	}

	// work key at off under the master key, checked against the 3 check-value bytes after it
	byte[] key(byte[] d, int off) throws Exception {
		byte[] k = PosHost.des(Cipher.DECRYPT_MODE, PosHost.TMK, Arrays.copyOfRange(d, off, off + 16));
		return Arrays.equals(PosHost.kcv(k), Arrays.copyOfRange(d, off + 16, off + 19)) ? k : null;
	}

	int reply(int slot, String payload) {
		byte[] p = PosHost.hex(payload);
		byte[] f = new byte[p.length + 10];
		System.arraycopy(String.format("D&C%04X", p.length + 3).getBytes(), 0, f, 0, 7);
		f[7] = (byte) slot;
		f[8] = (byte) p.length;
		System.arraycopy(p, 0, f, 9, p.length);
		for (int i = 7; i < f.length - 1; i++)
			f[f.length - 1] ^= f[i];
		frames.add(f);
		return 0;
	}
}
