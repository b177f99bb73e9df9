/*
 * Parses a login reply through BaseResponse.parseXml. The start and end tag hooks raise and lower
 * one flag per known element, and onText stores the text of whichever flagged element is open.
 * Customer, operator, user-name and region values go into static defaults shared by every
 * response. The two work keys are kept truncated, and the response code is passed to
 * handleRespCode. Unknown tags are ignored.
 */
package cn.drabevo.tftpay.plugin.pos.response;

import android_serialport_api.card.util.DebugLog;

import org.xmlpull.v1.XmlPullParser;

public class LoginResponse extends BaseResponse
{
  private static final String tag = LoginResponse.class.getSimpleName();
  private boolean inCmdId;
  private boolean inRespCode;
  private boolean inTermNo;
  private boolean inCustId;
  private boolean inOperId;
  private boolean inUsrName;
  private boolean inProv;
  private boolean inArea;
  private boolean inWorkKey1;
  private boolean inWorkKey2;
  private boolean inErrorMsg;
  public String workKey1;
  public String workKey2;
  private String commandId = "Login4Pos";
  public String text = "";

  // A delivered work key is 24 characters; only the first 16 are kept
  private String truncateWorkKey(String key)
  {
    if (key.length() == 24)
      return key.substring(0, 16);
    DebugLog.error(tag, "下发的工作密钥长度有误");
    return "";
  }

  @Override
  public void onStartTag(XmlPullParser parser)
  {
    String str = parser.getName();
    // Tag names are matched case-sensitively, so PROV and AREA are recognised only in uppercase.
    if (str.equals("CmdId"))
      this.inCmdId = true;
    else if (str.equals("RespCode"))
      this.inRespCode = true;
    else if (str.equals("TermNo"))
      this.inTermNo = true;
    else if (str.equals("CustId"))
      this.inCustId = true;
    else if (str.equals("OperId"))
      this.inOperId = true;
    else if (str.equals("UsrName"))
      this.inUsrName = true;
    else if (str.equals("PROV"))
      this.inProv = true;
    else if (str.equals("AREA"))
      this.inArea = true;
    else if (str.equals("WorkKey1"))
      this.inWorkKey1 = true;
    else if (str.equals("WorkKey2"))
      this.inWorkKey2 = true;
    else if (str.equals("ErrorMsg"))
      this.inErrorMsg = true;
  }

  @Override
  public void onEndTag(XmlPullParser parser)
  {
    String str = parser.getName();
    if (str.equals("CmdId"))
      this.inCmdId = false;
    else if (str.equals("RespCode"))
      this.inRespCode = false;
    else if (str.equals("TermNo"))
      this.inTermNo = false;
    else if (str.equals("CustId"))
      this.inCustId = false;
    else if (str.equals("OperId"))
      this.inOperId = false;
    else if (str.equals("UsrName"))
      this.inUsrName = false;
    else if (str.equals("PROV"))
      this.inProv = false;
    else if (str.equals("AREA"))
      this.inArea = false;
    else if (str.equals("WorkKey1"))
      this.inWorkKey1 = false;
    else if (str.equals("WorkKey2"))
      this.inWorkKey2 = false;
    else if (str.equals("ErrorMsg"))
      this.inErrorMsg = false;
  }

  @Override
  public void onText(XmlPullParser parser)
  {
    // Text inside TermNo is ignored. CmdId is tracked but has no branch below, so its text is
    // dropped too.
    if (this.inTermNo)
      return;
    // The checks run in this order, so if nested tags raise two flags at once, the earlier branch
    // wins.
    if (this.inCustId)
      custIdDefault = parser.getText();
    else if (this.inOperId)
      operIdDefault = parser.getText();
    else if (this.inUsrName)
      usrNameDefault = parser.getText();
    else if (this.inProv)
      provDefault = parser.getText();
    else if (this.inArea)
      areaDefault = parser.getText();
    else if (this.inWorkKey1)
    {
      // A 24-character text keeps its first 16 characters; any other length leaves workKey1 as "".
      this.workKey1 = parser.getText();
      this.workKey1 = truncateWorkKey(this.workKey1);
    }
    else if (this.inWorkKey2)
    {
      this.workKey2 = parser.getText();
      this.workKey2 = truncateWorkKey(this.workKey2);
    }
    else if (this.inErrorMsg)
      this.errorMsg = parser.getText();
    else if (this.inRespCode)
    {
      // For example, "00" sets success, so isSuccess then returns true.
      this.respCode = parser.getText();
      handleRespCode(this.respCode);
    }
  }
}
