/*
 * Keeps process-wide static state: a running flag switched by start and stop, and a retry count
 * that resetRetryCount sets to zero.
 */
package cn.drabevo.tftpay.plugin.pos.control;

public class PosSession
{
  private static int retryCount = 0;
  protected static final String tag = PosSession.class.getSimpleName();
  private static boolean running = true;
  private Thread worker = null;

  public static void stop()
  {
    running = false;
  }

  public static void start()
  {
    running = true;
  }

  public static void resetRetryCount()
  {
    retryCount = 0;
  }
}
