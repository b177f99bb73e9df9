/*
 * Holds the attribute ids for the MyEditText custom view, plus the position of each attribute in
 * that array for reading an obtained TypedArray.
 */
package cn.drabevo.tftpay.plugin;

public final class MyEditTextAttrs {
    public static final int[] MyEditText = new int[]{2130771968, 2130771969, 2130771970, 2130771971, 2130771972};
    /**
     * Each index must match the order of MyEditText; for example, password = 4 reads the fifth id.
     */
    public static final int MyEditText_hintString = 1;
    public static final int MyEditText_inputName = 0;
    public static final int MyEditText_inputType = 3;
    public static final int MyEditText_password = 4;
    public static final int MyEditText_textSize = 2;

}
