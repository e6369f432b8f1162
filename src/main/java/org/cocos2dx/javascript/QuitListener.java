/*
 * Handles the quit dialog's result for one AppActivity. A confirmed quit finishes that activity
 * and then ends the whole process, and a cancel does nothing.
 */
package org.cocos2dx.javascript;

import com.ec.union.ecu.spg.intface.IECQuitResultListener;

class QuitListener implements IECQuitResultListener {

  /**
   * Set once in the constructor. onQuit finishes exactly this activity.
   */
  final AppActivity activity;

  QuitListener(AppActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onQuit() {
    // The activity is finished before the process is killed, so any teardown code must go before
    // this line.
    this.activity.finish();
    // 结束进程之前可以把你程序的注销或者退出代码放在这段代码之前
    android.os.Process.killProcess(android.os.Process.myPid());
    System.exit(0);
  }

  @Override
  public void onCancel() {}
}
