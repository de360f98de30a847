package com.ixberia.core.task;

/**
 * A background task: Before runs on the caller's thread, Work on a thread of its own, and Cancel
 * when the task is stopped. The listener tells its task from others with equalTask.
 */
public class GSTask {

	public enum TaskEvent {
		Before, Work, Cancel
	}

	public interface IXTaskListener {
		public void onTask(Task task, TaskEvent event, Object... params);
	}

	public class Task {
		private volatile boolean cancel = false;

		public boolean isCancel() {
			return cancel;
		}
	}

	private IXTaskListener mListener;
	private Task mTask;
	private Thread mThread;

	public void setIXTaskListener(IXTaskListener listener) {
		mListener = listener;
	}

	public synchronized void startTask(final Object... params) {
		final Task task = new Task();
		mTask = task;
		mListener.onTask(task, TaskEvent.Before, params);
		mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				mListener.onTask(task, TaskEvent.Work, params);
			}
		});
		mThread.start();
	}

	public synchronized void stopTask() {
		if (mTask != null) {
			mTask.cancel = true;
			mListener.onTask(mTask, TaskEvent.Cancel);
			mTask = null;
		}
	}

	public boolean isTasking() {
		return mThread != null && mThread.isAlive();
	}

	public boolean equalTask(Task task) {
		return task != null && task == mTask;
	}
}
