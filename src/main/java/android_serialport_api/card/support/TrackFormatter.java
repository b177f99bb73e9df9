package android_serialport_api.card.support;

import android_serialport_api.codec.BcdUtils;

/**
 * Track 2 with "=" as separator, and its BCD form with "D".
 */
public class TrackFormatter {
	private String track;

	public TrackFormatter(String track2, String format) {
		track = track2.replace(format, "=");
	}

	public byte[] toBcd() {
		return BcdUtils.hexToBytes(track.replace('=', 'D'));
	}

	public String getFormattedTrack() {
		return track;
	}
}
