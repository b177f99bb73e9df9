package android_serialport_api.card;

import java.io.IOException;

/**
 * Reads the module's serial input and hands every chunk to the reader until the stream ends.
 */
class ReceiveThread extends Thread {
	final CardReader reader;

	ReceiveThread(CardReader reader) {
		this.reader = reader;
		setDaemon(true);
	}

	public void run() {
		byte[] buf = new byte[512];
		try {
			int n;
			while ((n = reader.inputStream.read(buf)) > 0) {
				reader.onDataReceived(buf, n);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
