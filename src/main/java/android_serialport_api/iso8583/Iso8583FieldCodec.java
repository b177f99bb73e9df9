/*
 * Encodes and decodes single ISO 8583 message fields. The constructor hands MessageTemplate this
 * class's header bytes, message-type table and sizes. defineLayout registers each field number
 * with a type code and a length. readField takes one field off parser.fieldInput, and buildField
 * turns the bytes from parser.getField into wire form with a length prefix. Both switch on the
 * same type codes: below 100 a field has a fixed size, while readField reads a one-byte length for
 * 100 and 101 and a two-byte length for 110 to 112. An odd digit count passes between the two
 * methods as a 0xF low nibble in the last byte, which readField sets and buildField strips.
 */
package android_serialport_api.iso8583;

import android_serialport_api.codec.BcdUtils;

import java.io.IOException;

public class Iso8583FieldCodec extends MessageTemplate {
    public static int sequence = 0;
    static StringBuffer logBuffer = new StringBuffer();

    /**
     * The 11-byte size matches tpduLength, which is set from tpduSize in the constructor.
     */
    public static byte[] requestHeader = {0x60, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Same 11 bytes as requestHeader, given to terminator. The constructor assigns both arrays
     * themselves, not copies, so any later write into these static arrays shows through prefix and
     * terminator.
     */
    public static byte[] replyHeader = {0x60, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * Twenty-five indexes, 0 to 24, the same count as the rows of messageTypes.
     */
    public static int PREFIX_INDEX_0 = 0;
    public static int PREFIX_INDEX_1 = 1;
    public static int PREFIX_INDEX_2 = 2;
    public static int PREFIX_INDEX_3 = 3;
    public static int PREFIX_INDEX_4 = 4;
    public static int PREFIX_INDEX_5 = 5;
    public static int PREFIX_INDEX_6 = 6;
    public static int PREFIX_INDEX_7 = 7;
    public static int PREFIX_INDEX_8 = 8;
    public static int PREFIX_INDEX_9 = 9;
    public static int PREFIX_INDEX_10 = 10;
    public static int PREFIX_INDEX_11 = 11;
    public static int PREFIX_INDEX_12 = 12;
    public static int PREFIX_INDEX_13 = 13;
    public static int PREFIX_INDEX_14 = 14;
    public static int PREFIX_INDEX_15 = 15;
    public static int PREFIX_INDEX_16 = 16;
    public static int PREFIX_INDEX_17 = 17;
    public static int PREFIX_INDEX_18 = 18;
    public static int PREFIX_INDEX_19 = 19;
    public static int PREFIX_INDEX_20 = 20;
    public static int PREFIX_INDEX_21 = 21;
    public static int PREFIX_INDEX_22 = 22;
    public static int PREFIX_INDEX_23 = 23;
    public static int PREFIX_INDEX_24 = 24;

    /**
     * Each row is a two-byte message type packed as BCD, so {0x02, 0x10} reads as 0210. The row
     * width matches messageIdSize.
     */
    static byte[][] messageTypes = {{0x05, 0}, {0x05, 0x10}, {0x02, 0}, {0x02, 0x10}, {0x02, 0x40}, {0x02, 0x50}, {0x02, 0x60}, {0x02, 0x70}, {0x02, (byte) 0x80}, {0x02, (byte) 0x90}, {0x08, 0},
            {0x08, 0x10}, {0x08, 0x20}, {0x08, 0x30}, {0x08, 0x40}, {0x08, 0x50}, {0x08, 0x60}, {0x08, 0x70}, {0x08, (byte) 0x80}, {0x08, (byte) 0x90}, {0x09, 0}, {0x09, 0x20}, {0x09, 0x40}, {0x04, 0}, {0x01, 0}};
    private static short fieldSpecTable[][] = {{16, 16, 4, 4, 2, 2, 2, 14, 8, 8, 8, 8, 8, 6, 2, 2, 8, 8, 4, 256, 16, 18, 8, 10, 10}, {16, 16, 6, 4, 2, 2, 2, 8, 8, 8, 8, 8, 6, 2, 8, 18, 10, 4, 12, 8, 6, 14, 8, 8, 20, 8},
            {16, 10, 16, 10, 4, 16, 8, 6, 2, 2, 10, 10, 2, 10, 8, 6, 8, 2, 8, 2, 2}, {16, 8, 2, 4, 2, 2, 2, 6, 10, 10, 8, 2, 16, 10, 8, 6, 8}, {8, 16, 20, 32, 32, 32, 8, 4, 4, 16, 16, 12,
            20, 16, 2, 2, 20, 16, 2, 2, 16, 16, 16, 36, 2, 40, 10}, {16, 16, 4, 4, 2, 2, 2, 8, 8, 8, 10, 20}};
    private static int lastIndex = -1;
    public byte[][] fieldValues = new byte[0][];

    private final int messageIdSize = 2;
    private final int tpduSize = 11;
    /**
     * Handed to MessageTemplate as lengthBytes. readField itself reads one length byte for types
     * 100 and 101 and two bytes (readShort) for types 110 to 112.
     */
    private final int lengthIndicatorSize = 2;
    /**
     * Eight bytes is 64 bits, one bit per field 1 to 64, and 64 is the highest field defineLayout
     * registers.
     */
    private final int bitmapSize = 8;

    /**
     * Instance initializers such as fieldValues run after super(message) returns and before this
     * body. The assignments below therefore see initialized values, and they fill
     * MessageTemplate's fields with this class's tables and sizes.
     */
    public Iso8583FieldCodec(BitmapMessage message) {
        super(message);
        templates = messageTypes;
        subfields = fieldValues;
        prefix = requestHeader;
        terminator = replyHeader;
        lengthBytes = lengthIndicatorSize;
        tpduLength = tpduSize;
        messageIdLength = messageIdSize;
        bitmapLength = bitmapSize;

    }

    /**
     * Each call pairs a field number with a type code handled by readField and buildField, and a
     * length. The length is in digits for type 2, in bits for type 3 and in bytes for type 1. For
     * codes of 100 and above, readField takes the length from the message itself.
     */
    @Override
    protected void defineLayout() {
        // Field 2 is type 100: a one-byte digit count, so 19 digits arrive as 10 bytes.
        defineField(2, 100, 19,  new String[]{"", ""});
        defineField(3, 2, 6,  new String[]{"", ""});
        defineField(4, 2, 12,  new String[]{"", ""});
        defineField(11, 2, 6,  new String[]{"", ""});
        defineField(12, 2, 6,  new String[]{"", ""});
        defineField(13, 2, 4,  new String[]{"", ""});
        defineField(14, 2, 4,  new String[]{"", ""});

        defineField(15, 2, 4,  new String[]{"", ""});
        defineField(16, 2, 4,  new String[]{"", ""});

        defineField(22, 2, 3,  new String[]{"", ""});
        defineField(25, 2, 2,  new String[]{"", ""});
        defineField(26, 2, 4,  new String[]{"", ""});
        defineField(32, 100, 11,  new String[]{"", ""});
        defineField(33, 100, 11,  new String[]{"", ""});
        // Types 111 and 112 (fields 34, 54, 56, 58, 62, 63) count bytes rather than digits, so no
        // nibble handling applies to them.
        defineField(34, 111, 36,  new String[]{"", ""});
        defineField(35, 100, 37,  new String[]{"", ""});
        // Type 110 fields (36, 48, 60, 61) carry a two-byte digit count with the same odd-count
        // handling as type 100.
        defineField(36, 110, 104,  new String[]{"", ""});
        defineField(37, 1, 12,  new String[]{"", ""});

        defineField(38, 1, 6,  new String[]{"", ""});
        defineField(39, 1, 2,  new String[]{"", ""});
        defineField(41, 1, 8,  new String[]{"", ""});
        defineField(42, 1, 15,  new String[]{"", ""});
        // Field 44 is the only type 101 entry: a one-byte length that counts bytes, not digits.
        defineField(44, 101, 25,  new String[]{"", ""});
        defineField(48, 110, 62,  new String[]{"", ""});
        defineField(49, 1, 3,  new String[]{"", ""});
        // Type 3 lengths are bits, so readField turns 64 into 8 bytes.
        defineField(52, 3, 64,  new String[]{"", ""});
        defineField(53, 2, 16,  new String[]{"", ""});

        defineField(54, 111, 999,  new String[]{"", ""});
        defineField(56, 111, 999,  new String[]{"", ""});
        defineField(58, 111, 100,  new String[]{"", ""});
        defineField(60, 110, 11,  new String[]{"", ""});
        defineField(61, 110, 29,  new String[]{"", ""});
        defineField(62, 112, 512,  new String[]{"", ""});
        defineField(63, 111, 999,  new String[]{"", ""});
        defineField(64, 3, 64,  new String[]{"", ""});

    }

    /**
     * Gets the wire length from the field's type code, reading a length prefix first for variable
     * types. It then reads that many bytes from parser.fieldInput, so calls must follow the field
     * order of the message.
     */
    @Override
    public byte[] readField(byte fieldIndex) throws IOException {
        int type = fieldAttrs[fieldIndex][0];
        int length = 0;
        boolean padded = false;
        switch (type) {
            case 0:
                length = fieldAttrs[fieldIndex][1];
                break;
            case 1:
                length = fieldAttrs[fieldIndex][1];
                break;
            // Two digits per byte, rounded up: a count of 3 gives 2 bytes and a count of 6 gives 3
            // bytes.
            case 2:
                length = fieldAttrs[fieldIndex][1];
                if (length % 2 != 0)
                    length = (length + 1) / 2;
                else
                    length = length / 2;
                break;
            // Bits to bytes, rounded up: 64 gives 8 and 65 gives 9.
            case 3:
                length = fieldAttrs[fieldIndex][1];
                if (length % 8 == 0)
                    length /= 8;
                else
                    length = length / 8 + 1;
                break;
            // V type
            case 100:
                // One BCD byte gives the digit count. An odd count such as 19 is raised to 20 and
                // halved to 10 bytes, and padded is set.
                length = BcdUtils.bcdToInt((byte) parser.fieldInput.readByte() & 0xFF);
                if (length % 2 != 0) {
                    length += 1;
                    padded = true;
                }
                length /= 2;
                break;
            case 101:
                // The byte's hex form is parsed as decimal, so 0x25 becomes "25", which means 25
                // bytes. This undoes the digit packing buildField uses for type 101.
                length = Integer.parseInt(Integer.toHexString((int) parser.fieldInput.readByte()));
                break;
            case 110:
                // Two-byte digit count: a count of 11 is odd, so it becomes 12 and 6 bytes are
                // read.
                length = BcdUtils.bcdToInt((short) parser.fieldInput.readShort());
                if (length % 2 != 0) {
                    length += 1;
                    padded = true;
                }
                length /= 2;
                break;
            case 111:
                // The two-byte count is taken directly as a byte count, with no halving or
                // padding.
                length = BcdUtils.bcdToInt((short) parser.fieldInput.readShort());
                break;
            case 112:
                length = BcdUtils.bcdToInt((short) parser.fieldInput.readShort());
                break;
            // Any type code without a case here, including one for an undefined field, stops the
            // parse.
            default:
                throw new RuntimeException("undefined field");
        }
        // Stays null when the length is 0, so an empty field comes back as null, not as an empty
        // array.
        byte[] bcdBytes = null;
        if (length != 0) {
            // Checked before reading, so a short message fails with the required length in the
            // exception text.
            if (parser.fieldInput.available() < length) {
                throw new RuntimeException("MESSAGE parse fail:available less than required(" + length + ")");
            }
            bcdBytes = new byte[length];
            parser.fieldInput.read(bcdBytes);
            // The 0xF nibble is what buildField later finds to recover the odd digit count.
            if (padded) {
                // odd digit count: the trailing half byte is set to the 0xF fill
                bcdBytes[bcdBytes.length - 1] = (byte) (bcdBytes[bcdBytes.length - 1] | 0xF);
            }
            HexDumpLogger.dump(bcdBytes, 0, bcdBytes.length, "field[" + fieldIndex + "]");
        }
        return bcdBytes;
    }

    /**
     * Returns the field as it goes on the wire: a length prefix built from the type code, followed
     * by the value from parser.getField. For types 100 and 110 it may clear a nibble in the array
     * getField returned.
     */
    @Override
    public byte[] buildField(byte fieldIndex) {
        int type = fieldAttrs[fieldIndex][0];
        byte[] data = parser.getField(fieldIndex);
        // Fixed types return getField's bytes unchanged, null included, with no prefix.
        if (type < 100)// fixed length
            return data;
        byte[] field;
        // A missing value counts as length 0, so a variable field without data is built as its
        // length prefix alone.
        int dataLen = data != null ? data.length : 0;
        byte[] ll_len = null;
        int len;
        switch (type) {
            case 100:
                len = dataLen * 2;
                // A trailing 0xF nibble marks an odd digit count. It is cleared and the count
                // drops by one, so 10 bytes ending in 0xF report 19 digits. Field 35 keeps the
                // nibble and reports the even count of 20.
                if (dataLen > 0 && (data[dataLen - 1] & 0xF) == 0xF && fieldIndex != 35) {
                    data[dataLen - 1] = (byte) (data[dataLen - 1] & 0xF0);
                    len--;
                }
                ll_len = new byte[1];
                // Packs len as two BCD digits in one byte: 19 gives (1 << 4) + 9 = 0x19. Only
                // counts up to 99 fit this form.
                ll_len[0] = (byte) ((byte) ((len / 10) << 4) + len % 10);
                break;
            case 101:
                // Counts bytes, so a 25-byte value gets the prefix 0x25, which readField turns
                // back into 25 through the hex string.
                len = dataLen;
                ll_len = new byte[1];
                ll_len[0] = (byte) ((byte) ((len / 10) << 4) + len % 10);
                break;
            case 110:
                len = dataLen * 2;
                // Same odd-digit handling as type 100, but with no exception for field 35, and the
                // count is written through BcdUtils.intToBcd.
                if (dataLen > 0 && (data[dataLen - 1] & 0xF) == 0xF) {
                    data[dataLen - 1] = (byte) (data[dataLen - 1] & 0xF0);
                    len--;
                }
                ll_len = BcdUtils.intToBcd(len);
                break;
            case 111:
                // The byte count goes to intToBcd as it is, with no doubling and no nibble check.
                ll_len = BcdUtils.intToBcd(dataLen);
                break;
            case 112:
                ll_len = BcdUtils.intToBcd(dataLen);
                break;
            default:
                // Reached only for type codes of 100 and above that have no case. The null check
                // below turns this into an exception.
                ll_len = null;
                break;
        }
        // Always empty, so the result is the prefix followed by the data. field.length - dataLen
        // therefore equals ll_len.length.
        byte[] tagBytes = new byte[0];
        if (ll_len == null) {
            throw new RuntimeException("HandiCardField.getFieldByPosition: ll_len is null");
        }
        field = new byte[ll_len.length + tagBytes.length + dataLen];
        System.arraycopy(ll_len, 0, field, 0, ll_len.length);
        if (tagBytes != null) {
            System.arraycopy(tagBytes, 0, field, ll_len.length, tagBytes.length);
        }
        if (data != null) {
            System.arraycopy(data, 0, field, field.length - dataLen, dataLen);
        }
        return field;
    }

     /**
      * Each row holds five strings: a two-character response code from "00" to "A0", two
      * descriptions of it, a category letter from A to E, and a prompt text.
      */
     String[][] responseCodes = {{"00", "承兑或交易成功", "A", "承兑或交易成功", "交易成功"}, {"01", "查发卡行", "C", "查发卡行", "交易失败，请联系发卡行"},
             {"02", "查发卡行的特殊条件", "C", "可电话向发卡行查询", "交易失败，请联系发卡行"}, {"03", "无效商户", "C", "商户需要在中心登记", "商户未登记"},
             {"04", "没收卡", "D", "操作员没收卡", "没收卡，请联系收单行"}, {"05", "不予承兑", "C", "发卡不予承兑", "交易失败，请联系发卡行"}, {"06", "出错", "E", "发卡行故障", "交易失败，请联系发卡行"},
             {"07", "特殊条件下没收卡", "D", "特殊条件下没收卡", "没收卡，请联系收单行"}, {"09", "请求正在处理中", "B", "重新提交交易请求", "交易失败，请重试"}, {"12", "无效交易", "C", "发卡行不支持的交易", "交易失败，请重试"},
             {"13", "无效金额", "B", "金额为0 或太大", "交易金额超限，请重试"}, {"14", "无效卡号", "B", "卡种未在中心登记或读卡号有误", "无效卡号，请联系发卡行"}, {"15", "无此发卡行", "C", "此发卡行未与中心开通业务", "此卡不能受理"},
             {"19", "重新送入交易", "C", "刷卡读取数据有误，可重新刷卡", "交易失败，请联系发卡行"}, {"20", "无效应答", "C", "无效应答", "交易失败，请联系发卡行"}, {"21", "不做任何处理", "C", "不做任何处理", "交易失败，请联系发卡行"},
             {"22", "怀疑操作有误", "C", "POS状态与中心不符，可重新签到", "操作有误，请重试"}, {"23", "不可接受的交易费", "C", "不可接受的交易费", "交易失败，请联系发卡行"},
             {"25", "未能找到文件上记录", "C", "发卡行未能找到有关记录", "交易失败，请联系发卡行"}, {"30", "格式错误", "C", "格式错误", "交易失败，请重试"},
             {"31", "POS中心不支持的银行", "C", "此发卡方未与中心开通业务", "此卡不能受理"}, {"33", "过期的卡", "D", "过期的卡，操作员可以没收", "过期卡，请联系发卡行"},
             {"34", "有作弊嫌疑", "D", "有作弊嫌疑的卡，操作员可以没收", "没收卡，请联系收单行"}, {"35", "受卡方与安全保密部门联系", "D", "有作弊嫌疑的卡，操作员可以没收", "没收卡，请联系收单行"},
             {"36", "受限制的卡", "D", "有作弊嫌疑的卡，操作员可以没收", "此卡有误，请换卡重试"}, {"37", "受卡方呼受理方安全保密部门(没收卡)", "D", "有作弊嫌疑的卡，操作员可以没收", "没收卡，请联系收单行"},
             {"38", "超过允许的PIN试输入", "D", "密码错次数超限，操作员可以没收", "密码错误次数超限"},
             {"39", "无此信用卡账户", "C", "可能刷卡操作有误", "交易失败，请联系发卡行"}, {"40", "请求的功能尚不支持", "C", "发卡行不支持的交易类型",
             "交易失败，请联系发卡行"}, {"41", "丢失卡", "D", "挂失的卡， 操作员可以没收", "没收卡，请联系收单行"}, {"42", "无此账户", "B", "发卡行找不到此账户", "交易失败，请联系发卡方"},
             {"43", "被窃卡", "D", "被窃卡， 操作员可以没收", "没收卡，请联系收单行"}, {"44", "无此投资账户", "C", "可能刷卡操作有误", "交易失败，请联系发卡行"},
             {"51", "无足够的存款", "C", "账户内余额不足", "余额不足，请查询"}, {"52", "无此支票账户", "C", "无此支票账户", "交易失败，请联系发卡行"},
             {"53", "无此储蓄卡账户", "C", "无此储蓄卡账户", "交易失败，请联系发卡行"}, {"54", "过期的卡", "C", "过期的卡", "过期卡，请联系发卡行"},
             {"55", "不正确的PIN", "C", "密码输错", "密码错，请重试"}, {"56", "无此卡记录", "C", "发卡行找不到此账户", "交易失败，请联系发卡行"},
             {"57", "不允许持卡人进行的交易", "C", "不允许持卡人进行的交易", "交易失败，请联系发卡行"},
             {"58", "不允许终端进行的交易", "C", "该商户不允许进行的交易", "终端无效，请联系收单行"}, {"59", "有作弊嫌疑", "C", "", "交易失败，请联系发卡行"},
             {"60", "受卡方与安全保密部门联系", "C", "", "交易失败，请联系发卡行"}, {"61", "超出取款金额限制", "C", "一次交易的金额太大", "金额太大"},
             {"62", "受限制的卡", "C", "", "交易失败，请联系发卡行"}, {"63", "违反安全保密规定", "C", "违反安全保密规定", "交易失败，请联系发卡行"},
             {"64", "原始金额不正确", "C", "原始金额不正确", "交易失败，请联系发卡行"}, {"65", "超出取款次数限制", "C", "超出取款次数限制", "超出取款次数限制"},
             {"66", "受卡方呼受理方安全保密部门", "C", "受卡方呼受理方安全保密部门", "交易失败，请联系收单行或银联"}, {"67", "捕捉（没收卡）", "C", "捕捉（没收卡）", "没收卡"},
             {"68", "收到的回答太迟", "C", "发卡行规定时间内没有回答", "交易超时，请重试"}, {"75", "允许的输入PIN次数超限", "C", "允许的输入PIN次数超限", "密码错误次数超限"},
             {"77", "需要向网络中心签到", "D", "POS批次与网络中心不一致", "请向网络中心签到"}, {"79", "脱机交易对账不平", "C", "POS终端上传的脱机数据对账不平", "POS终端重传脱机数据"},
             {"90", "日期切换正在处理", "C", "日期切换正在处理", "交易失败，请稍后重试"}, {"91", "发卡行或POS中心不能操作", "C", "电话查询发卡方，可重作", "交易失败，请稍后重试"},
             {"92", "金融机构或中间网络设施找不到或无法达到", "C", "电话查询发卡方或网络中心，可重作", "交易失败，请稍后重试"}, {"93", "交易违法、不能完成", "C", "交易违法、不能完成", "交易失败，请联系发卡行"},
             {"94", "重复交易", "C", "查询网络中心，可重新签到作交易", "交易失败，请稍后重试"}, {"95", "调节控制错", "C", "调节控制错", "交易失败，请稍后重试"},
             {"96", "系统异常、失效", "C", "发卡方或网络中心出现故障", "交易失败，请稍后重试"}, {"97", "POS终端号找不到", "D", "终端未在中心或银行登记", "终端未登记，请联系POS中心"},
             {"98", "收不到发卡行应答", "E", "收不到发卡行应答", "交易超时，请重试"}, {"99", "PIN格式错", "B", "可重新签到作交易", "校验错，请重新签到"}, {"A0", "MAC校验错", "B", "可重新签到作交易", "校验错，请重新签到"}};

    /**
     * Pairs of a five-digit error code and its description, starting with "00000" for success.
     */
    String[][] errorCodes = {{"00000", "成功"}, {"00001", "系统错误"},        {"10002", "包名重复"},  {"10003", "包类型无效"},   {"10004", "包发送单位无效"}, {"10010", "包格式不可解析"},
            {"10011", "包体不完整"}, {"10012", "包版本无效"}, {"10013", "包体数据异常"},  {"10017", "包头交易类型无效"}, {"20001", "无效交易类型"}, {"20002", "完全重复"}, {"20003", "黑名单交易"}, {"20004", "TAC错误"},
            {"20005", "交易逾期"}, {"20006", "交易数据域错"},  {"21001", "交易POS终端不存在"}, {"21003", "POS终端状态不合法"},      {"21005", "超过最大交易限额"},     {"21006", "小于最低交易限额"},
            {"21007", "卡余额太大"},         {"21008", "超过最大退卡金额"}, {"21009", "交易计数器跳跃过大"}, {"21010", "操作员主卡卡号不存在"},    {"21011", "操作员主卡状态错"},      {"21013", "卡号不存在"},
            {"21014", "卡状态错误"},       {"21015", "卡超过有效期"}, {"21017", "交易不完全重复"},  {"21018", "超过最大宕帐额"},       {"21019", "终端与sam卡不匹配"},    {"21020", "sam 卡编号不存在"},
            {"21021", "sam 卡编号与营运单位不匹配"}, {"21022", "黑名单卡交易"}, {"21023", "司售卡状态错误"}, {"21024", "司售卡不存在"}, {"21025", "商户不存在"}, {"21026", "商户不合法"}};
}
