/*
 * Runs on the handler's thread and reports a CreateDirectoryTask outcome: success calls
 * onDirectoryCreated and failure calls onDirectoryFailed, each with the task's file; a null
 * callback is skipped.
 */
package ee.syrenor.util;

class DirectoryResultRunnable implements Runnable {

  final CreateDirectoryTask task;
  final boolean directorySuccessfullyCreated;

  DirectoryResultRunnable(CreateDirectoryTask task, boolean directorySuccessfullyCreated) {
    this.task = task;
    this.directorySuccessfullyCreated = directorySuccessfullyCreated;
  }

  @Override
  public void run() {
    if (task.callback != null && directorySuccessfullyCreated) {
      task.callback.onDirectoryCreated(task.file);
    } else if (task.callback != null) {
      task.callback.onDirectoryFailed(task.file);
    }
  }
}
