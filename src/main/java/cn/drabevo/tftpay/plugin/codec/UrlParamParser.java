/*
 * Turns a reserve-parameter string of key=value pairs separated by '&' into a map. It also accepts
 * a special '@'-prefixed form, whose bare tokens are passed to the application as a trade number.
 */
package cn.drabevo.tftpay.plugin.codec;

import cn.drabevo.tftpay.plugin.TFT_Application;

import java.util.HashMap;

public class UrlParamParser
{
  /**
   * Null or empty input gives an empty map. Pairs with an empty key or value are dropped, and a
   * repeated key keeps its last value.
   */
  public HashMap parseParams(String reserveParam)
  {
    HashMap params = new HashMap();
    if ((reserveParam != null) && (!"".equals(reserveParam)))
    {
      if (reserveParam.startsWith("@"))
      {
        // Every '@' is removed, not just the leading one. If no '&' remains, control falls through
        // and an empty map is returned.
        String str = reserveParam.replaceAll("@", "");
        if (str.indexOf("&") != -1)
        {
          for (String part : str.split("&"))
          {
            if (part.indexOf("=") != -1)
            {
              // The limit of 2 keeps any later '=' in the value: "a=b=c" gives key "a" and value
              // "b=c".
              String[] pair = part.split("=", 2);
              if ((pair.length == 2) && (pair[0] != null) && (!"".equals(pair[0])) && (pair[1] != null) && (!"".equals(pair[1])))
                params.put(pair[0], pair[1]);
            }
            else
            {
              // '@'-prefixed input: tokens without '=' are handed to the application
              TFT_Application.getInstance().setTradeNo(part);
            }
          }
          return params;
        }
      }
      else if (reserveParam.indexOf("&") != -1)
      {
        for (String part : reserveParam.split("&"))
        {
          if (part.indexOf("=") != -1)
          {
            String[] pair = part.split("=", 2);
            if ((pair.length == 2) && (pair[0] != null) && (!"".equals(pair[0])) && (pair[1] != null) && (!"".equals(pair[1])))
              params.put(pair[0], pair[1]);
          }
        }
      }
      else if (reserveParam.indexOf("=") != -1)
      {
        String[] pair = reserveParam.split("=", 2);
        if ((pair.length == 2) && (pair[0] != null) && (!"".equals(pair[0])) && (pair[1] != null) && (!"".equals(pair[1])))
          params.put(pair[0], pair[1]);
      }
    }
    return params;
  }
}
