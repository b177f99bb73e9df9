/*
 * Turns a parameter string into a HashMap of key/value pairs, splitting on & and then on the first
 * =, and drops any pair whose key or value is empty. A leading @ selects a second form. In that
 * form every @ is stripped, and each &-separated item without = is sent to the application
 * singleton as the trade number, which changes shared application state.
 */
package cn.drabevo.tftpay.plugin.common;

import cn.drabevo.tftpay.plugin.TFT_Application;

import java.util.HashMap;

/**
 * 解析参数字符串
 * 
 */
public class ParamParser
{

    /**
     * Never returns null. Null or empty input gives an empty map, and when a key repeats, the
     * later put replaces the earlier value.
     */
    public HashMap parseParams(String reserveParam)
    {
        HashMap params = new HashMap();

        if (reserveParam == null || "".equals(reserveParam))
        {
            return params;
        }
        else
        { // 解析参数
            if (reserveParam.startsWith("@"))
            { // 以@开头：去掉@后按&拆分，不含=的项交给应用处理
                // replaceAll removes every @, not only the first. For example, "@T1&a=b" becomes
                // "T1&a=b", which sets trade number T1 and maps a to b.
                reserveParam = reserveParam.replaceAll("@", "");
                if (reserveParam.indexOf("&") == -1)
                {
                    // In the @ form, input with no & returns an empty map and sets no trade
                    // number, so "@T1" has no effect.
                    return params;
                }
                else
                {
                    String[] pair = reserveParam.split("&");
                    for (String str : pair)
                    {
                        if (str.indexOf("=") == -1)
                        {
                            // When several items lack =, each call replaces the previous value, so
                            // the last such item becomes the trade number.
                            TFT_Application.getInstance().setTradeNo(str);
                        }
                        else
                        {
                            // The split limit of 2 keeps later = signs inside the value. For
                            // example, "k=a=b" gives k → "a=b".
                            String[] tmp = str.split("=", 2);
                            if (tmp.length == 2 && tmp[0] != null && !"".equals(tmp[0]) && tmp[1] != null && !"".equals(tmp[1]))
                            {
                                params.put(tmp[0], tmp[1]);
                            }
                        }
                    }
                }
            }
            else
            {
                if (reserveParam.indexOf("&") != -1)
                { // 一次传递多个参数：key1=value1&key2=value2&......

                    String[] pair = reserveParam.split("&");

                    for (String str : pair)
                    { // 逐个放入HashMap
                        // In the plain form, items without = produce a one-element array and are
                        // skipped silently, unlike the @ form.
                        String[] tmp = str.split("=", 2);

                        if (tmp.length == 2 && tmp[0] != null && !"".equals(tmp[0]) && tmp[1] != null && !"".equals(tmp[1]))
                        {
                            params.put(tmp[0], tmp[1]);
                        }
                    }
                }
                else
                { // 传递一个参数 key=value

                    // A single segment with no = adds nothing, so "abc" returns an empty map.
                    if (reserveParam.indexOf("=") != -1)
                    {
                        String[] str = reserveParam.split("=", 2);
                        if (str.length == 2 && str[0] != null && !"".equals(str[0]) && str[1] != null && !"".equals(str[1]))
                        {
                            params.put(str[0], str[1]);

                        }
                    }
                }
            }
        }
        return params;
    }
}
