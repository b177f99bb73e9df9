package android_serialport_api.card.support;

/**
 * Stripe reply of the module: the ASCII of track 2 ("PAN=YYMM..." or with "D" as separator)
 * followed by the status word.
 */
public class TrackData {
	private String info;

	public TrackData(byte[] raw) {
		info = raw.length > 2 ? new String(raw, 0, raw.length - 2) : "";
	}

	public String getTrackInfo() {
		return info;
	}

	// "" unless the reply is a track 2: 12 to 19 digits, separator, digits
	public String getSecondTrack() {
		return info.matches("\\d{12,19}[=D]\\d*") ? info : "";
	}

	public String getFormat() {
		return info.indexOf('D') > 0 ? "D" : "=";
	}
}
