/*
 * Builds and parses length-prefixed messages in which a 64-bit bitmap marks which of fields 1–64
 * follow. To send, setMessageType clears earlier state and picks the message id, putField records
 * each field, and pack lays out the length header, prefix, id, bitmap and encoded fields. To
 * receive, receive pulls one framed message from a stream with readMessage and splits it with
 * parse into header, TPDU, id, bitmap and fields. It then fails unless field 39 is "00". Layout
 * sizes, the terminator and per-field coding come from the template, and the read buffer is
 * static, shared by every call.
 */
package android_serialport_api.iso8583;

import android.text.TextUtils;

import android_serialport_api.card.util.DebugLog;
import android_serialport_api.codec.BcdUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapMessage {
    private static BitmapMessage instance = null;
    /**
     * Limits for readMessage: the largest frame in bytes, the total idle time in ms before giving
     * up, and the sleep between availability polls.
     */
    protected static int bufferSize = 10240;
    protected static int timeoutMs = 30000;
    protected static int pollIntervalMs = 50;
    /**
     * One static buffer reused by every readMessage call; bytes read past a message's end are
     * overwritten by the next call.
     */
    protected static byte[] readBuffer = new byte[bufferSize];

    protected MessageTemplate template;

    byte[] rawMessage = null;
    DataInputStream fieldInput;
    ByteArrayOutputStream bitmapOut = new ByteArrayOutputStream();
    ByteArrayOutputStream encodedOut = new ByteArrayOutputStream();

    byte[] bitmap;
    byte[] lengthHeader;
    byte[] tpdu;
    byte[] messageId;
    byte[] presentFields;
    /**
     * Indexed by field number 1–64; slot 0 is unused.
     */
    byte[][] fieldData = new byte[65][];

    /**
     * Returns the start index of the first full terminator match in data[offset, len), or -1. A
     * match that would run past len is not counted, so readMessage rescans that tail once more
     * bytes arrive.
     */
    private int findTerminator(byte[] data, int offset, int len) {
        byte terminator[] = template.terminator;
        for (int i = offset; i < len; i++) {
            if( data[i] != terminator[0] )
                continue;
            int k = 1;
            for (; k < terminator.length; k++) {
                if(i + k >= len || data[i + k] != terminator[k])
                    break;
            }
            if(k >= terminator.length)
                return i;
        }
        return -1;
    }



    private BitmapMessage() {
    }

    public static synchronized BitmapMessage getInstance() {
        if (instance == null) {
            instance = new BitmapMessage();
            instance.template = new Iso8583FieldCodec(instance);
        }
        return instance;
    }

    private byte[] readField(byte presentField) {
        try {
            // An IOException while reading a field leaves that field null instead of failing the
            // parse.
            return template.readField(presentField);
        } catch (java.io.IOException jpme) {
        }
        return null;
    }


    private byte[] encodeField(byte presentField) {
        byte[] bData = template.buildField(presentField);
        DebugLog.debug("dev--", "field:" + presentField + " data=" + BcdUtils.bytesToHex(bData));
        return bData;
    }

    private void reset() {
        bitmapOut.reset();
        encodedOut.reset();
        messageId = null;
        fieldData = new byte[65][];
    }

    public void setMessageType(int iMessageType) {
        // Clears the fields and the recorded ids, so it has to come before any putField for the
        // new message.
        reset();
        try {
            // An id outside the template table is only reported; messageId stays null, so a later
            // pack throws.
            messageId = template.templates[iMessageType];
        } catch (Throwable t) {
            System.err.println("invalid iMessageType = " + iMessageType);
        }
        return;
    }

    void setField(int id, byte[] value) {
        fieldData[id] = value;
        return;
    }

    public void receive(InputStream input) {
        try {
            reset();
            byte[] message = null;
            message = readMessage(input);
            HexDumpLogger.dump(message, 0, message.length, "RECV");
            parse(message);

            // field 39: response code, field 56: error text
            String respCode = new String(getField(39));
            // Any code other than "00" fails. Field 56, decoded as GBK, becomes the error message,
            // or the code itself is used if field 56 is missing or empty.
            if (!"00".equals(respCode)) {
                byte[] errData = getField(56);
                String errMsg = errData != null ? new String(errData, "GBK") : null;
                errMsg = TextUtils.isEmpty(errMsg) ? respCode : errMsg;
                throw new Exception(errMsg);
            }
        } catch (Throwable t) {
            // Checked and unchecked failures alike reach the caller without being declared.
            throw sneakyThrow(t);
        }
    }


    public void parse(byte[] src) {
        rawMessage = src;
        parseLengthHeader(src);
        parseTpdu(src);
        parseMessageId(src);
        parseBitmap(src);
        parseFields(src);
        try {
            // Bytes left after the last field in the bitmap mean layout and data disagree, so the
            // message is rejected.
            if (fieldInput.available() > 0) {
                throw new RuntimeException("There are data not parse!");
            }
        } catch (java.io.IOException jpme) {
        }
    }


    public void putField(int fieldId, byte[] s) {
        // Ids are kept in call order. The bitmap ignores order, but encodeFields encodes fields in
        // this order, and a repeated id is encoded twice.
        bitmapOut.write(fieldId);
        fieldData[fieldId] = s;
    }

    /**
     * Each parse step copies a fixed-size slice at an offset summed from the template sizes of the
     * parts before it.
     */
    protected void parseLengthHeader(byte[] src) {
        lengthHeader = new byte[template.lengthBytes];
        System.arraycopy(src, 0, lengthHeader, 0, template.lengthBytes);
    }

    byte[] encodeFields() {
        presentFields = bitmapOut.toByteArray();
        byte data[] = presentFields;
        for (int i = 0; i < data.length; i++) {
            try {
                encodedOut.write(encodeField(data[i]));
            } catch (IOException ex) {
            }
        }
        return encodedOut.toByteArray();
    }

    public byte[] getField(int fieldId) {
        return fieldData[fieldId];
    }

    // Reads until the terminator is found and the 2-byte length before it has been received.
    protected byte[] readMessage(InputStream inputStream) throws java.io.IOException {
        byte chunk[] = readBuffer;
        int idx1 = 0;
        int toleranceMs = 0;
        int msgLen = -1;
        int pos;
        int terminatorPos = -1;

        // Runs until the terminator has been found and pos has reached terminatorPos plus the
        // counted length.
        for (pos = 0; msgLen == -1 || msgLen + 2 > pos; ) {
            // Idle time adds up across the whole read and is never reset when data arrives, so the
            // timeout bounds total waiting.
            if(inputStream.available() == 0) {
                try {
                    Thread.sleep(pollIntervalMs);
                    toleranceMs += pollIntervalMs;
                } catch (InterruptedException e) {
                }

                if (toleranceMs >= timeoutMs) {
                    throw new RuntimeException("overtime");
                }
                continue;
            }

            int room = chunk.length - pos;
            if (room <= 0) {
                throw new RuntimeException("message too long");
            }
            // Reads only what is available, capped by the room left in the buffer, so the call
            // returns without waiting for more.
            int bytesRead = inputStream.read(chunk, pos, Math.min(inputStream.available(), room));
            if (bytesRead < 0) {
                throw new RuntimeException("message error");
            }
            pos += bytesRead;
            if(terminatorPos == -1) {
                // Guards against a negative start when pos was shorter than the terminator.
                idx1 = (idx1) < 0 ? 0 : idx1;
                terminatorPos = findTerminator(chunk, idx1, pos);
                if (terminatorPos >= 0) {
                    // The two bytes before the terminator hold the length, so the terminator
                    // cannot start before index 2.
                    if( terminatorPos < 2 ){
                        throw new RuntimeException("message error");
                    }
                    // The big-endian length L counts bytes from the terminator onward. msgLen is L
                    // + terminatorPos - 2, so the loop ends once pos reaches terminatorPos + L.
                    // Example: a terminator at 5 with length bytes 00 10 gives msgLen 19, and
                    // reading stops at 21.
                    msgLen = ((0xff & chunk[terminatorPos - 2 ]) << 8) + (0xff & chunk[terminatorPos - 1]) + terminatorPos - 2;
                    if (msgLen + 2 > chunk.length || msgLen + terminatorPos - idx1 > chunk.length) {
                        throw new RuntimeException("message too long:" + msgLen);
                    }
                    continue;
                } else {
                    // Backs up by the terminator length so a terminator split across two reads is
                    // still found.
                    idx1 = pos - template.terminator.length;
                }
            }
        }

        // Copies the two length bytes plus L body bytes and drops anything before them; in the
        // example, that is 18 bytes from index 3.
        byte[] message = new byte[msgLen - terminatorPos + 4];
        System.arraycopy(chunk, terminatorPos - 2, message, 0, msgLen - terminatorPos + 4);

        return message;
    }

    protected void parseTpdu(byte[] src) {
        tpdu = new byte[template.tpduLength];
        System.arraycopy(src, template.lengthBytes, tpdu, 0, template.tpduLength);
    }



    public byte[] pack() {
        // The template prefix is what gets written in the TPDU position.
        byte[] head = template.prefix;
        byte[] messageId = this.messageId;
        byte[] tpdu = head;
        if (messageId == null) {
            throw new RuntimeException("getMessage not set messageID");
        }
        // Bitmap bits come only from ids passed to putField.
        bitmap = BitmapUtils.toBitmap(bitmapOut.toByteArray());
        byte[] fields = encodeFields();
        int len = tpdu.length;
        len += messageId.length;
        len += bitmap.length;
        len += fields.length;
        // The length counts everything after the header itself.
        if (len > 65536) {
            throw new RuntimeException("message too long:" + len);
        }
        byte[] header = BcdUtils.lengthToBytes(len);
        byte[] packet = new byte[len + template.lengthBytes];
        System.arraycopy(header, 0, packet, 0, template.lengthBytes);
        System.arraycopy(tpdu, 0, packet, template.lengthBytes, tpdu.length);
        System.arraycopy(messageId, 0, packet, template.lengthBytes + tpdu.length, messageId.length);
        System.arraycopy(bitmap, 0, packet, template.lengthBytes + tpdu.length + messageId.length, bitmap.length);
        System.arraycopy(fields, 0, packet, template.lengthBytes + tpdu.length + messageId.length + bitmap.length, fields.length);

        return packet;
    }

    protected void parseMessageId(byte[] src) {
        messageId = new byte[template.messageIdLength];
        System.arraycopy(src, template.lengthBytes + template.tpduLength, messageId, 0, template.messageIdLength);
        HexDumpLogger.dump(messageId, 0, messageId.length, "messageID");
    }

    protected void parseBitmap(byte[] src) {
        bitmap = new byte[template.bitmapLength];
        System.arraycopy(src, template.lengthBytes + template.tpduLength + template.messageIdLength, bitmap, 0, template.bitmapLength);
        // The present ids are also written to bitmapOut, matching the state putField would leave.
        byte[] positions = BitmapUtils.toPositions(bitmap);
        for (int i = 0; i < positions.length; i++) {
            bitmapOut.write(positions[i]);
        }
        presentFields = BitmapUtils.toPositions(bitmap);
        HexDumpLogger.dump(bitmap, 0, bitmap.length, "bitMap");
    }

    protected void parseFields(byte[] src) {
        // Fields start right after the bitmap and are read in ascending field order from one
        // shared stream, so a field read too long or too short shifts every later field.
        int start = template.lengthBytes + template.tpduLength + template.messageIdLength + template.bitmapLength;
        ByteArrayInputStream input = new ByteArrayInputStream(src, start, src.length - start);
        fieldInput = new DataInputStream(input);
        byte data[] = presentFields;
        for (int i = 0; i < data.length; i++) {
            setField(data[i], readField(data[i]));
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
