/*
 * Holds four health flags, all true by default. isAllOk combines only psamOk, tkeyOk and appOk, so
 * a false netOk still reports all OK.
 */
package cn.drabevo.tftpay.plugin.pos.response;

public class DeviceStatus
{
  public boolean psamOk = true;
  public boolean netOk = true;
  public boolean tkeyOk = true;
  public boolean appOk = true;

  public boolean isAllOk()
  {
    return (this.psamOk) && (this.tkeyOk) && (this.appOk);
  }

  /**
   * The output labels use names such as psam_status rather than the field names.
   */
  public String toString()
  {
    StringBuilder builder = new StringBuilder(String.valueOf(getClass().getSimpleName()));
    return builder.append("{psam_status=").append(this.psamOk).append(", net_status=").append(this.netOk).append(",tkey_status=").append(this.tkeyOk).append(", app_status=").append(this.appOk).append("}").toString();
  }
}
