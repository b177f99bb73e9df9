/*
 * Serves as the base for POS gateway replies. post sends a form body over HTTP and reports the
 * outcome to an Android Handler. parseXml walks a reply with a pull parser, calling the subclass's
 * onStartTag, onText and onEndTag hooks so the subclass can fill its fields. handleRespCode turns
 * a response code into the success flag or one of the special-code flags. Many settings are static
 * and shared by every response, and a login reply overwrites some of them.
 */
package cn.drabevo.tftpay.plugin.pos.response;

import android.os.Build;
import android.os.Handler;
import android.util.Xml;

import cn.drabevo.tftpay.plugin.api.HostResolver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;

public abstract class BaseResponse
{
  public static String appKey = "70548522";
  protected static String pinKey = "";
  protected static int timeoutMillis = 30000;
  public static String respCodeOk = "00";
  public static String operCodeDefault = "00";
  /**
   * A parsed login reply can overwrite these static defaults, after which every response instance
   * sees the new values.
   */
  public static String custIdDefault = "00000";
  public static String sdkCode = "02000004";
  public static String operIdDefault = "SD000000";
  public static String usrNameDefault = "SD000000";
  public static String provDefault = "SD000006";
  public static String areaDefault = "SD000006";
  protected static String appVersion = "19-02-1.0.0";
  protected static String notes = "";
  public static String testDeviceName = "T Iphone";
  public static String defaultAmount = "1元";
  protected String baseUrl = "https://mas.chinapnr.com";
  protected String entryPath = "/gar/Entry4Pos.do";
  protected String deviceModel = "";
  protected String osName = "Android";
  protected boolean loggedIn = false;
  protected boolean processing = false;
  protected boolean keyLoaded = false;
  public boolean timedOut = false;
  protected boolean success = false;
  public boolean code3022 = false;
  public boolean code5309 = false;
  /**
   * Stays "-1" until a subclass stores a parsed response code.
   */
  public String respCode = "-1";
  public String errorMsg = "失败";
  protected String message = "";
  public boolean retried = false;
  public boolean closed = false;
  public boolean enabled = true;
  public String remark = "";
  public static String merchantId = null;
  public static String signature = null;
  public static String signKey = null;
  public static String termSeqId = "";

  /**
   * Shortens the device model to at most 20 characters: a longer model is cut to 18 characters,
   * then back to its last space, and ".." is appended. Example: "Alpha Beta Gamma Delta XY" (25
   * characters) is cut to "Alpha Beta Gamma D"; its last space is at 16, giving "Alpha Beta
   * Gamma..". With no space, all 18 characters are kept and ".." is appended.
   */
  public BaseResponse()
  {
    if (this.deviceModel.equals(""))
    {
      String str = Build.MODEL;
      if (str.length() <= 20)
      {
        this.deviceModel = str;
        return;
      }
      str = str.substring(0, 18);
      int i = str.lastIndexOf(" ");
      if (i == -1)
      {
        this.deviceModel = (str + "..");
        return;
      }
      this.deviceModel = (str.substring(0, i) + "..");
    }
  }

  /**
   * Only "00", "3022" and "5309" set a flag, and no flag is cleared here. Any other code leaves
   * all three flags unchanged, and a null code throws.
   */
  protected void handleRespCode(String code)
  {
    if (code.equals("00"))
    {
      this.success = true;
      return;
    }
    if (code.equals("3022"))
    {
      this.code3022 = true;
      return;
    }
    if (code.equals("5309"))
    {
      this.code5309 = true;
      return;
    }
  }

  public abstract void onEndTag(XmlPullParser parser);

  public abstract void onStartTag(XmlPullParser parser);

  public abstract void onText(XmlPullParser parser);

  public String toString()
  {
    return super.toString();
  }

  public boolean isSuccess()
  {
    return this.success;
  }

  /**
   * Returns false when reading or parsing throws; any state the hooks set before the failure stays
   * in place.
   */
  public boolean parseXml(Reader reader)
  {
    try
    {
      XmlPullParser parser = Xml.newPullParser();
      parser.setInput(reader);
      int i = 1;
      while (i != 0)
      {
        switch (parser.next())
        {
        case XmlPullParser.END_DOCUMENT:
          i = 0;
          break;
        case XmlPullParser.START_TAG:
          onStartTag(parser);
          break;
        case XmlPullParser.END_TAG:
          onEndTag(parser);
          break;
        case XmlPullParser.TEXT:
          onText(parser);
          break;
        default:
          break;
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return false;
    }
    return true;
  }

  /**
   * Posts the command to the POS gateway (baseUrl + entryPath) with the terminal's identification.
   * The handler gets 1 with the XML reply, 0 on a timeout, 2 with the HTTP status otherwise.
   */
  public void post(String params, Handler handler)
  {
    try
    {
      URL url = new URL(this.baseUrl + this.entryPath);
      // Rebuilds the URL, keeping its protocol and path but taking the host and port from
      // HostResolver.
      url = new URL(url.getProtocol(), HostResolver.host(url.getHost()), HostResolver.port(443), url.getFile());
      HttpURLConnection conn = (HttpURLConnection)url.openConnection();
      conn.setConnectTimeout(timeoutMillis);
      conn.setReadTimeout(timeoutMillis);
      conn.setDoOutput(true);
      // For params "A=1" the body starts "A=1&AppKey=" followed by appKey, then the SdkCode,
      // Model, Os and Version pairs in that order.
      conn.getOutputStream().write((params + "&AppKey=" + appKey + "&SdkCode=" + sdkCode + "&Model=" + this.deviceModel
          + "&Os=" + this.osName + "&Version=" + appVersion).getBytes("UTF-8"));
      if (conn.getResponseCode() != 200)
      {
        handler.obtainMessage(2, conn.getResponseCode(), 0).sendToTarget();
        return;
      }
      InputStream in = conn.getInputStream();
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buf = new byte[1024];
      // read returns -1 at the end of the stream, which ends the loop.
      for (int n; (n = in.read(buf)) > 0;)
        out.write(buf, 0, n);
      handler.obtainMessage(1, out.toString("UTF-8")).sendToTarget();
    }
    catch (SocketTimeoutException e)
    {
      // SocketTimeoutException is caught before IOException because it is a subclass of it; only a
      // timeout sets timedOut.
      this.timedOut = true;
      handler.sendEmptyMessage(0);
    }
    catch (IOException e)
    {
      e.printStackTrace();
      // Any other I/O failure sends what 2, with -1 in place of an HTTP status.
      handler.obtainMessage(2, -1, 0).sendToTarget();
    }
  }

  /**
   * Returns errorMsg, not the message field.
   */
  public String getMessage()
  {
    return this.errorMsg;
  }
}
