/*
 * Stand-in for the magstripe reader at the other end of the headset jack (app.audio.reader.AudioCardReader
 * talks to it), for tests under Robolectric: it hears what the reader plays (its shadow of AudioTrack takes
 * the 16-bit writes that Robolectric's own drops) and is the microphone the reader records (an
 * AudioRecordSource). It decodes the commands 1B cmd 00 00 2F lrc from the reader's bi-phase waveform and
 * answers 1C len data sw1 sw2 3F lrc in the code the reader's decoder reads: 33 status (90 00), 32 info
 * (random 8 + 8 bytes the session key is made from), 41 poll (held until a card is swiped, then its track 2
 * 3DES-encrypted under the session key, 90 02), else 6D 00. Not the real device.
 */
package audiostub;

import android.media.AudioTrack;

import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

public class ReaderJack implements ShadowAudioRecord.AudioRecordSource {
	/** the master key the reader shares (AudioCardReader.cipherKey) */
	static final byte[] MASTER = "PLACEHOLDERKEY16".getBytes();
	static ReaderJack plugged;

	final ByteArrayOutputStream burst = new ByteArrayOutputStream(), command = new ByteArrayOutputStream();
	short[] out = new short[0];
	int outPos, level = -20000, pulses;
	byte[] sessionKey;
	String track;
	boolean polled;

	/** Plugs a new reader into the jack. */
	public static ReaderJack plugIn() {
		plugged = new ReaderJack();
		ShadowAudioRecord.setSource(plugged);
		return plugged;
	}

	/** Swipes a card: its track 2 is PAN=YYMM + service code. */
	public synchronized void swipe(String pan, String yymm) {
		track = pan + "D" + yymm + "101";
		if (polled) {
			answerCard();
		}
	}

	/** The reader's AudioTrack: 16-bit samples go to the jack, in real time. */
	@Implements(AudioTrack.class)
	public static class Line extends ShadowAudioTrack {
		@Implementation
		protected int native_write_short(short[] data, int off, int size, int format, boolean blocking) {
			if (plugged != null) {
				plugged.hear(data, off, size);
			}
			pause(size);
			return size;
		}
	}

	static void pause(int samples) {
		try {
			Thread.sleep(samples * 1000L / 44100);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** The microphone: the pending answer, then silence (10 ms a read, whatever the size). */
	public int readInShortArray(short[] data, int off, int size, boolean blocking) {
		synchronized (this) {
			Arrays.fill(data, off, off + size, (short) 0);
			int n = Math.min(size, out.length - outPos);
			System.arraycopy(out, outPos, data, off, n);
			outPos += n;
		}
		pause(441);
		return size;
	}

	/** Collects one burst of signal (the reader's output is 0 between commands). */
	synchronized void hear(short[] data, int off, int size) {
		for (int i = off; i < off + size; i++) {
			if (data[i] != 0) {
				burst.write(data[i] > 0 ? 1 : 0);
			} else if (burst.size() > 0) {
				decode(burst.toByteArray());
				burst.reset();
			}
		}
	}

	/** Bytes of one burst: [preamble] start pulse (2g high), 9 cells of 2g (a 1 flips mid-cell), stop, gap. */
	void decode(byte[] s) {
		int g = s.length, run = 1, start = -1;
		for (int i = 1; i <= s.length; i++, run++) {
			if (i == s.length || s[i] != s[i - 1]) {
				g = Math.min(g, run);
				run = 0;
			}
		}
		for (int i = 0; i + 2 * g < s.length && start < 0; i++) {
			if ((i == 0 || s[i - 1] == 0) && s[i] == 1 && s[i + 2 * g - 1] == 1 && s[i + 2 * g] == 0) {
				start = i;
			}
		}
		for (int i = start; start >= 0 && i + 24 * g <= s.length; i += 24 * g) {
			int b = 0;
			for (int c = 0; c < 8; c++) {
				int q = i + 2 * g + 2 * g * c;
				b |= (s[q + g / 2] != s[q + g + g / 2] ? 1 : 0) << c;
			}
			command.write(b);
		}
		byte[] c = command.toByteArray();
		if (c.length >= 6) {
			command.reset();
			if (c[0] == 0x1B && (c[0] ^ c[1] ^ c[4]) == c[5]) {
				answer(c[1] & 0xFF);
			}
		}
	}

	void answer(int cmd) {
		if (cmd == 0x33) {
			send(new byte[0], 0x90, 0x00);
		} else if (cmd == 0x32) {
			byte[] info = new byte[16];
			new SecureRandom().nextBytes(info);
			sessionKey = sessionKey(Arrays.copyOf(info, 8), Arrays.copyOfRange(info, 8, 16));
			send(info, 0x90, 0x00);
		} else if (cmd == 0x41) {
			polled = true;
			if (track != null) {
				answerCard();
			}
		} else {
			send(new byte[0], 0x6D, 0x00);
		}
	}

	void answerCard() {
		String hex = track + (track.length() % 2 == 1 ? "F" : "");
		byte[] clear = new byte[(hex.length() / 2 + 7) / 8 * 8];
		Arrays.fill(clear, (byte) 0xFF);
		for (int i = 0; i < hex.length() / 2; i++) {
			clear[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		send(des("DESede", Cipher.ENCRYPT_MODE, key24(sessionKey), clear), 0x90, 0x02);
		track = null;
		polled = false;
	}

	/** The session key from the info bytes: DES-decrypt xor, mix it with tdes, 3DES under the master key. */
	static byte[] sessionKey(byte[] xor, byte[] tdes) {
		byte[] d = des("DES", Cipher.DECRYPT_MODE, Arrays.copyOf(MASTER, 8), xor), x = new byte[8];
		for (int i = 0; i < 8; i++) {
			x[i] = (byte) (i < 4 ? tdes[3 - i] ^ d[i + 4] : tdes[i] ^ d[7 - i]);
		}
		byte[] k = Arrays.copyOf(des("DESede", Cipher.ENCRYPT_MODE, key24(MASTER), x), 16);
		System.arraycopy(MASTER, 8, k, 8, 8);
		return k;
	}

	static byte[] key24(byte[] k16) {
		byte[] k = Arrays.copyOf(k16, 24);
		System.arraycopy(k16, 0, k, 16, 8);
		return k;
	}

	static byte[] des(String alg, int mode, byte[] key, byte[] data) {
		try {
			Cipher c = Cipher.getInstance(alg + "/ECB/NoPadding");
			c.init(mode, new SecretKeySpec(key, alg));
			return c.doFinal(data);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Plays 1C lenHi lenLo data sw1 sw2 3F lrc: per byte 0 (start), 8 bits LSB first, odd parity, 1 (stop), one more bit. */
	void send(byte[] data, int sw1, int sw2) {
		int len = data.length + 2, lrc = 0x3F ^ 0x1C ^ sw1 ^ sw2 ^ (len >> 8) ^ (len & 0xFF);
		ByteArrayOutputStream f = new ByteArrayOutputStream();
		f.write(0x1C);
		f.write(len >> 8);
		f.write(len);
		for (int i = 0; i < data.length; i++) {
			f.write(data[i]);
			lrc ^= data[i] & 0xFF;
		}
		f.write(sw1);
		f.write(sw2);
		f.write(0x3F);
		f.write(lrc);
		byte[] frame = f.toByteArray();
		ByteArrayOutputStream w = new ByteArrayOutputStream();
		level = -20000;
		pulses = 0;
		for (int i = 0; i < frame.length; i++) {
			int ones = Integer.bitCount(frame[i] & 0xFF);
			bit(w, 0);
			for (int b = 0; b < 8; b++) {
				bit(w, (frame[i] >> b) & 1);
			}
			bit(w, 1 - ones % 2);
			bit(w, 1);
			// the bit after the stop bit is skipped; the frame's last pulse must be low to be measured
			bit(w, i < frame.length - 1 || pulses % 2 == 1 ? 1 : 0);
		}
		byte[] b = w.toByteArray();
		short[] samples = new short[b.length / 2 + 100];
		for (int i = 0; i < b.length / 2; i++) {
			samples[i] = (short) ((b[2 * i] << 8) | (b[2 * i + 1] & 0xFF));
		}
		out = samples;
		outPos = 0;
	}

	/** A 0 is one pulse of 20 samples, a 1 two pulses of 10 (the reader's shortPulse/longPulse). */
	void bit(ByteArrayOutputStream w, int bit) {
		for (int p = 0; p < 2 - (bit ^ 1); p++, pulses++, level = -level) {
			for (int i = 0; i < (bit == 1 ? 10 : 20); i++) {
				w.write(level >> 8);
				w.write(level);
			}
		}
	}
}
