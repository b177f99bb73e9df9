/*
 * Styleable table for the MyEditText view. The array lists attribute ids, and each index constant
 * gives an attribute's position in that array when reading a TypedArray.
 */
package cn.drabevo.tftpay.plugin;

public final class MyEditTextStyleable {
    public static final int[] MyEditText = new int[]{0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004};
    public static final int MyEditText_hintString = 1;
    public static final int MyEditText_inputName = 0;
    public static final int MyEditText_inputType = 3;
    public static final int MyEditText_password = 4;
    public static final int MyEditText_textSize = 2;
}
