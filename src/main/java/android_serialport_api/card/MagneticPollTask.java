package android_serialport_api.card;

import java.util.TimerTask;

/**
 * Asks the module for the stripe again until a good track has been read.
 */
class MagneticPollTask extends TimerTask {
	final CardReader reader;

	MagneticPollTask(CardReader reader) {
		this.reader = reader;
	}

	public void run() {
		if (!reader.trackReady) {
			reader.sendReadMagneticCard();
		}
	}
}
