/*
 * Base for message layouts: a subclass sets the sizes, prefix, terminator and id table that
 * BitmapMessage uses for offsets, and supplies reading and encoding for each field.
 */
package android_serialport_api.iso8583;

import java.io.IOException;

public abstract class MessageTemplate {

    protected  byte[] prefix = null;
    protected  byte[] terminator = null;
    protected  byte[][] subfields = null;
    protected byte[][] templates;
    public int[][] fieldAttrs = new int[65][];
    public String[][] fieldNames = new String[65][];

    int lengthBytes = 0;
    int tpduLength = 0;
    int messageIdLength = 0;
    int bitmapLength = 0;

    protected BitmapMessage parser;

    public MessageTemplate(BitmapMessage parser){
        this.parser = parser;
        // Runs inside the superclass constructor, so subclass field initializers have not run yet
        // when defineLayout executes.
        defineLayout();
    }

    protected abstract void defineLayout();

    /**
     * Stores {type, size} and the names for one field number, 1–64.
     */
    protected void defineField(int position, int type, int size, String[] name) {
        fieldAttrs[position] = new int[]{type, size};
        fieldNames[position] = name;
    }

    protected abstract byte[] readField(byte presentField) throws IOException ;

    protected abstract byte[] buildField(byte presentField);

}
