/*
 * Reads a stream fully in 1 KB chunks and decodes the bytes with the platform default charset.
 */
package cn.drabevo.tftpay.plugin.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stream to string
 *
 */
public class StreamUtils {

    public static String readStreamToString(InputStream input) throws IOException {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int count;
        while ((count = input.read(buffer)) != -1) {
            bout.write(buffer, 0, count);
        }

        byte[] data = bout.toByteArray();
        bout.close();
        // The caller's stream is closed here on success; if a read throws, neither stream is
        // closed and the exception propagates.
        input.close();

        return new String(data);
    }

}
