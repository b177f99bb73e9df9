package android_serialport_api.security;

import android_serialport_api.card.CardReader;
import android_serialport_api.codec.BcdUtils;

import cn.drabevo.tftpay.plugin.TFT_Application;
import cn.drabevo.tftpay.plugin.pos.util.DeviceInfo;

/**
 * The terminal's secure module: keys and 3DES stay in the card module, reached through the
 * CardReader, which is started on first use.
 */
public class CipherHelper {
	private CardReader reader;
	private String key = "";

	// Powers up and selects the module; null when it does not answer
	public synchronized CardReader init() {
		if (reader == null) {
			CardReader r = new CardReader();
			if (r.start()) {
				reader = r;
			}
		}
		return reader;
	}

	// check value: ENPIK (bytes 0-15) and DEPAK (19-34), each followed by its check value
	public boolean installKeys(byte[] keys) {
		return keep(init().updateWorkKeyTft(keys), keys);
	}

	public boolean updateWorkKeys(byte[] pinKey, byte[] macKey) {
		return keep(init().updateWorkKeyPair(pinKey, macKey), pinKey);
	}

	private boolean keep(boolean ok, byte[] keys) {
		if (ok) {
			key = BcdUtils.bytesToHex(keys);
		}
		return ok;
	}

	// 16 bytes random-key cipher, then the track cipher
	public byte[] encryptTrackData(byte[] track) {
		return init().encTrackDataTft(track);
	}

	public byte[] encryptPinBlock(byte[] pinBlock) {
		return init().encPinTft(pinBlock);
	}

	// The MAC as ASCII hex text, of which the message carries the first 8 characters
	public byte[] encryptMac(byte[] block) {
		return init().encMacTft(block);
	}

	public String getKey() {
		return key;
	}

	public String getGuid() {
		return DeviceInfo.getGuid(TFT_Application.getInstance());
	}

	public void release() {
		if (reader != null) {
			reader.stop();
		}
	}
}
