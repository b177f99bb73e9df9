package cn.drabevo.tftpay.plugin;

import android_serialport_api.card.CardReader;
import android_serialport_api.card.support.TrackData;

/**
 * Waits for a card swiped on the module and hands its number to the screen; the track stays here
 * for the sale. Ends when the screen drops it.
 */
class CardInfoWaitThread extends Thread {
	final TFT_POSPayAcitivity owner;
	String track;

	CardInfoWaitThread(TFT_POSPayAcitivity owner) {
		this.owner = owner;
	}

	public void run() {
		CardReader reader = SelfCheckActivity.sdkInstance.init();
		owner.cardReader = reader;
		while (reader != null && owner.cardWaitThread == this) {
			TrackData data = reader.getTrackData(-1);
			if (data != null) {
				track = data.getSecondTrack();
				owner.payHandler.obtainMessage(1, track.split("=")[0]).sendToTarget();
				return;
			}
		}
	}
}
