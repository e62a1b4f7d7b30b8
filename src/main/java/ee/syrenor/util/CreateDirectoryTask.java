/*
 * Runs AppUtil.createDirectory on whichever thread executes it, then posts the boolean result,
 * wrapped in a DirectoryResultRunnable, to the stored handler.
 */
package ee.syrenor.util;

import android.os.Handler;

import java.io.File;

final class CreateDirectoryTask implements Runnable {

  final File file;
  final Handler handler;
  final AppUtil.FileCallback callback;

  CreateDirectoryTask(File file, Handler handler, AppUtil.FileCallback callback) {
    this.file = file;
    this.handler = handler;
    this.callback = callback;
  }

  @Override
  public void run() {
    boolean result = AppUtil.createDirectory(file);
    handler.post(new DirectoryResultRunnable(this, result));
  }
}
