/*
 * Collects each element's text into a Bundle keyed by its qName. The text buffer is emptied at
 * every start and end tag.
 */
package cn.drabevo.tftpay.plugin.protocol;

import android.os.Bundle;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads upgrade.xml: the text of each element (versionCode, AppURL, ...) under its element name.
 */
public class UpdateXmlHandler extends DefaultHandler {
	private Bundle result = new Bundle();
	private StringBuilder text = new StringBuilder();

	public Bundle getResult() {
		return result;
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		text.setLength(0);
	}

	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	public void endElement(String uri, String localName, String qName) {
		// A repeated element name overwrites the earlier value. A parent element only gets the
		// text after its last child, which is usually empty.
		result.putString(qName, text.toString().trim());
		text.setLength(0);
	}
}
