/*
 * Wraps one TCP socket. connect drops any previous connection and opens a new one, send writes and
 * flushes a whole buffer, and getInputStream hands the raw stream to a reader such as
 * BitmapMessage.receive. close releases the socket and both streams and clears the fields, so
 * isConnected then reports false.
 */
package android_serialport_api.iso8583;

import android_serialport_api.card.util.DebugLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class SocketConnection {
    private static final String TAG = SocketConnection.class.getSimpleName();

    private Socket socket;
    private InputStream input;
    private OutputStream output;


    /**
     * If one close throws, the remaining closes are skipped, but the fields are still cleared
     * below.
     */
    public void close() {
        if (socket != null) {
            try {
                socket.close();
                input.close();
                output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        socket = null;
        input = null;
        output = null;
    }

    public void connect(String ip, String port) {
        try {
            DebugLog.debug(TAG, "ip:" + ip + ",port:" + port);
            try {
                // close has just cleared every field, so a new socket and both streams are always
                // created below.
                close();
                if (!isConnected()) {
                    socket = new Socket(ip, Integer.parseInt(port));
                }
                if (input == null) {
                    input = socket.getInputStream();
                }
                if (output == null) {
                    output = socket.getOutputStream();
                }
                // Discards any bytes already waiting so the first read sees only data that arrives
                // after this point.
                while (input.available() > 0) {
                    input.read();
                }
                DebugLog.info(TAG, "RemoteSocketAddress:" + socket.getRemoteSocketAddress().toString());
            } catch (Exception netx) {
                netx.printStackTrace();
                throw new Exception("The service no response.");
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public void send(byte[] data) throws IOException {
        output.write(data);
        output.flush();
        // Logged only after the write and flush succeed.
        HexDumpLogger.dump(data, 0, data.length, "SEND");
    }

    public InputStream getInputStream() {
        return input;
    }

    public boolean isConnected() {
        return socket != null ? socket.isConnected() : false;
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
