package android_serialport_api.card;

import java.util.TimerTask;

/**
 * Resets the module; the reset reply selects the directory (states 20, 401).
 */
class InitTask extends TimerTask {
	final CardReader reader;

	InitTask(CardReader reader) {
		this.reader = reader;
	}

	public void run() {
		reader.sendReset();
	}
}
