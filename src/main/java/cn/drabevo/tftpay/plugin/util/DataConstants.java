/*
 * Static lookup arrays of certificate types, bank names and order labels. certificateTypes and
 * certificateCodes are parallel, so each index pairs a display name with its code. Both arrays
 * must therefore keep the same order and the same length of twelve.
 */
package cn.drabevo.tftpay.plugin.util;

public final class DataConstants {
    public static String[] certificateTypes = {"身份证", "护照", "军人身份证", "股东代码证", "武警身份证", "港澳身份证", "台湾居民身份证", "外国公民护照", "户口本", "临时身份证", "警察证", "其它证件"};
    public static String[] certificateCodes = {"0", "1", "2", "5", "A", "B", "C", "D", "E", "F", "G", "Z"};

    public static String[] smallBankNames = {"招商银行", "农业银行", "交通银行", "民生银行", "兴业银行", "深发展银行", "平安银行"};
    public static String[] bankNames = {"中国银行", "建设银行", "邮政储蓄", "兴业银行", "民生银行", "广发银行", "华夏银行", "浦发银行", "中信银行", "平安银行", "上海银行", "光大银行", "交通银行"};

    private static String[] orderLabels = {"商户名称：", "订单时间：", "支付单号：", "商品名称：", "订单金额：", "支付时间："};
    private static String[] testCardNumbers = {"622024000034201472", "62202400003741258", "62202400003987654"};
    
    private static String[] sampleCardNumbers = {"622024000034201472", "62202400003741258", "62202400003987654"};

}
