/*
 * Runnable that, when run, kills the current process by its own pid.
 */
package cn.drabevo.tftpay.plugin.util;

import android.os.Process;

public final class ProcessKiller implements Runnable {

    @Override
    public final void run() {
        int pid = Process.myPid();
        Process.killProcess(pid);
    }
}
