package android_serialport_api.card.support;

/**
 * Record read from the IC bank card's application (hex text of the reply).
 */
public class SecureInfo {
	final String data;

	public SecureInfo(String data) {
		this.data = data;
	}
}
