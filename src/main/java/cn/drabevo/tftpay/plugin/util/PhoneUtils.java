/*
 * Masks phone numbers for display and checks whether a string is one 11-character number, or a
 * list of them, whose prefixes appear in the carrier tables below. isValidPhoneNumbers turns a
 * comma-separated list into a bar-separated one and runs isValidPhoneNumber on every part.
 * isValidPhoneNumber checks the length, the characters and the three-digit carrier prefix.
 */
package cn.drabevo.tftpay.plugin.util;

public final class PhoneUtils {

    public static String maskPhoneNumber(String phone) {
        StringBuffer buffer = new StringBuffer();
        // A null input, or one of four characters or fewer, gives an empty string; otherwise all
        // but the last four characters become stars, for example 13812345678 becomes *******5678.
        if (phone != null && phone.length() > 4) {
            int maskLength = phone.length() - 4;
            for (int i = 0; i < maskLength; i++) {
                buffer.append("*");
            }
            buffer.append(phone.substring(phone.length() - 4));
        }
        return buffer.toString();
    }

    private static final String[] unicomPrefixes = {"130", "131", "132", "156", "185", "186"};
    private static final String[] mobilePrefixes = {"134", "135", "136", "137", "138", "139", "145", "147", "150", "151", "152", "155", "157", "158", "159", "182", "187", "188"};
    private static final String[] telecomPrefixes = {"133", "153", "180", "189"};

    public static boolean isValidPhoneNumbers(String phone) {
        boolean isValid = false;
        // Lengths 12 to 22 fall through and return false: too long for one number and too short
        // for two 11-character numbers plus a separator (23).
        if (phone != null && phone.length() >= 11) {
            if (phone.length() <= 11) {
                return isValidPhoneNumber(phone);
            } else if (phone.length() >= 23) {
                String phoneNumbers = phone;
                if (phoneNumbers.indexOf(",") != -1) {
                    if (isEmptyPhone(phoneNumbers) || isEmptyPhone(",")) {
                        return isValid;
                    }
                    if (!",".equals("|")) {
                        // Each comma is replaced by a bar, for example "13812345678,13912345678"
                        // becomes "13812345678|13912345678", so the loop below only has to split
                        // on bars.
                        StringBuffer buffer = new StringBuffer(phone);
                        int index = buffer.toString().indexOf(",");
                        while (index >= 0) {
                            buffer.delete(index, index + ",".length());
                            buffer.insert(index, "|");
                            index = buffer.toString().indexOf(",");
                        }
                        phoneNumbers = buffer.toString();
                    }
                }
                int separatorIndex = phoneNumbers.indexOf("|");
                // A long string with no separator cannot be a list and is rejected.
                if (separatorIndex == -1) {
                    return isValid;
                }
                // Each part before a bar must pass, and the remainder after the last bar is
                // checked at the end, so a trailing bar leaves an empty last part that fails the
                // length check.
                while (separatorIndex != -1) {
                    String segment = phoneNumbers.substring(0, separatorIndex);
                    boolean segmentValid = isValidPhoneNumber(segment);
                    if (!segmentValid) {
                        return false;
                    }
                    phoneNumbers = phoneNumbers.substring(separatorIndex + 1);
                    separatorIndex = phoneNumbers.indexOf("|");
                }
                isValid = isValidPhoneNumber(phoneNumbers);
            }
        }
        return isValid;
    }

    /**
     * 判断串是否为空
     * 
     * @param phone String
     * @return boolean
     */
    private static boolean isEmptyPhone(String phone) {
        boolean isEmpty = false;
        // The literal texts "null" and "null null" also count as empty.
        if (phone == null || phone.equals("null") || phone.equals("") || phone.equals("null null")) {
            isEmpty = true;
        }
        return isEmpty;
    }

    /**
     * 检查电话号码是否合法
     * 
     * @param src String
     * @return boolean
     */
    private static boolean isValidPhoneNumber(String src) {
        boolean isNumber = false;
        String number = null;
        // Exactly 11 characters are required; the length alone does not make a number valid.
        if (src == null || src.length() != 11) {
            return isNumber;
        } else {
            if (src.length() == 11) {
                number = src;
            }
            char[] chars = number.toCharArray();
            if (chars.length != 0) {
                boolean seenDot = false;
                int startIndex = 0;
                if (chars[0] == '-') {
                    startIndex = 1;
                }
                isNumber = true;
                int i = startIndex;
                // Accepts digits, one dot and a leading minus sign; any other character sets
                // isNumber to false and stops the scan.
                while (i < chars.length) {
                    if (!Character.isDigit(chars[i])) {
                        if (!seenDot && chars[i] == '.') {
                            seenDot = true;
                        } else {
                            isNumber = false;
                            break;
                        }
                    }
                    i++;
                }
            }
        }
        // 判断前三位是否在联通、移动或电信号段内
        if (isNumber) {
            // Returns true for the first table whose three-digit prefix starts the number, for
            // example 15612345678 matches 156 in the first table; a number matching none returns
            // false.
            for (String prefix : unicomPrefixes) {
                if (number.startsWith(prefix)) {
                    return true;
                }
            }
            for (String prefix : mobilePrefixes) {
                if (number.startsWith(prefix)) {
                    return true;
                }
            }
            for (String prefix : telecomPrefixes) {
                if (number.startsWith(prefix)) {
                    return true;
                }
            }
        }
        return false;
    }
}
