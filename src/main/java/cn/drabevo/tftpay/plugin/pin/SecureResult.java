/*
 * Pairs a byte array with a string that same-package code fills directly.
 */
package cn.drabevo.tftpay.plugin.pin;

public final class SecureResult {
    byte[] data;
    String text;

    public final byte[] getData() {
        return data;
    }

    public final String getText() {
        return text;
    }
}
