/*
 * Runs queued file jobs on a worker thread: a delete removes the file at its path, and a collect
 * copies the file at its collect path into /mnt/sdcard/MediaCollect/Audio. Jobs are keyed by
 * operation type plus file path, so a repeat request is ignored while the first is queued or
 * running. Adding a job starts the thread unless it is alive or mOldState is set, and
 * interrupteCurrentTask cancels matching jobs.
 */
package com.zenrira.file.provider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Tasks are taken from the head of the list one at a time. run() returns once the list is empty.
 * The list is read and changed only under this object's lock, by the worker and by the callers.
 */
public class FileOperateThread extends Thread {
	/**
	 * mCurrentProgress counts the bytes copied by a collect job; the copy loop checks mInterrupted
	 * once per chunk.
	 */
	class FileOperateTask {
		int mOperateType;
		MediaFileBean mMediaFileBean;
		int mCurrentProgress;
		boolean mInterrupted;

		public FileOperateTask(int operateType, MediaFileBean mediaFileBean) {
			mOperateType = operateType;
			mMediaFileBean = mediaFileBean;
			mInterrupted = false;
		}
	}

	private ArrayList<FileOperateTask> mFileOperateTaskList = new ArrayList<FileOperateTask>();
	/**
	 * When true, adding jobs queues them without starting the thread.
	 */
	private boolean mOldState;
	public static final int DELETE_OPERATE = 0;
	public static final int COLLECT_OPERATE = 1;
	private FileOperateTask mCurrentTask;

	public FileOperateTask getCurrentTask() {
		return mCurrentTask;
	}

	/**
	 * The running job is still at the head of the list, so the iterator removes it too; the flag
	 * then stops an ongoing copy at its next chunk, while a delete already under way is not
	 * stopped.
	 */
	public synchronized void interrupteCurrentTask(int operateType,
			MediaFileBean mediaFileBean) {
		if (mCurrentTask != null && mCurrentTask.mOperateType == operateType
				&& mCurrentTask.mMediaFileBean.getFilepath().equals(
						mediaFileBean.getFilepath())) {
			mCurrentTask.mInterrupted = true;
		}
		if (mFileOperateTaskList.size() > 0) {
			Iterator<FileOperateTask> iterator = mFileOperateTaskList.iterator();
			while (iterator.hasNext()) {
				FileOperateTask fileOperateTask = iterator.next();
				if (fileOperateTask.mOperateType == operateType
						&& fileOperateTask.mMediaFileBean.getFilepath().equals(
								mediaFileBean.getFilepath())) {
					iterator.remove();
				}
			}
		}
	}

	/**
	 * The duplicate check also sees the running job, since that job stays in the list until it is
	 * done.
	 */
	public synchronized void addToOperateList(int operateType, MediaFileBean mediaFileBean) {
		boolean canAdd = true;
		if (mFileOperateTaskList.size() > 0) {
			for (FileOperateTask fileOperateTask : mFileOperateTaskList) {
				if (fileOperateTask.mOperateType == operateType
						&& fileOperateTask.mMediaFileBean.getFilepath().equals(
								mediaFileBean.getFilepath())) {
					canAdd = false;
					break;
				}
			}
		}
		if (canAdd) {
			mFileOperateTaskList.add(new FileOperateTask(operateType,
					mediaFileBean));
			if (!isAlive() && !mOldState) {
				start();
			}
		}
	}

	/**
	 * Each single add may already start the thread; the lock is reentrant, so the nested
	 * synchronized calls do not block.
	 */
	public synchronized void addToOperateList(int operateType,
			List<MediaFileBean> mediaFileBeans) {
		for (MediaFileBean mediaFileBean : mediaFileBeans) {
			addToOperateList(operateType, mediaFileBean);
		}
		if (!isAlive() && !mOldState) {
			start();
		}
	}

	public void setOldState(boolean oldState){
		mOldState = oldState;
		
	}
	@Override
	public void run() {
		while (true) {
			synchronized (this) {
				if (mFileOperateTaskList.size() == 0) {
					return;
				}
				// Reads the head without removing it; the work below runs outside the lock so
				// callers can add or cancel in the meantime.
				mCurrentTask = mFileOperateTaskList.get(0);
			}
			MediaFileBean mediaFileBean = mCurrentTask.mMediaFileBean;
			switch (mCurrentTask.mOperateType) {
			case DELETE_OPERATE:
				File file = new File(mCurrentTask.mMediaFileBean.getFilepath());
				file.delete();
				break;
			case COLLECT_OPERATE:
				mCurrentTask.mCurrentProgress = 0;
				pasteFileByte(new File(mediaFileBean.getCollectpath()),
						new File("/mnt/sdcard/MediaCollect/Audio"));
				break;
			default:
				break;
			}
			synchronized (this) {
				// Removes by identity; if interrupteCurrentTask already dropped this job, the call
				// does nothing.
				mFileOperateTaskList.remove(mCurrentTask);
			}
		}
	}

	private void pasteFileByte(File srcfile, File tarFile) {
		if (mCurrentTask.mInterrupted) {
			return;
		}
		if (!tarFile.exists()) {
			tarFile.mkdirs();
		}
		// For example /music/a.mp3 is written to /mnt/sdcard/MediaCollect/Audio/a.mp3, replacing
		// any existing file of that name.
		File tarFileWrite = new File(tarFile.getAbsolutePath() + "/"
				+ srcfile.getName());
		try {
			InputStream inputStream = new FileInputStream(srcfile);
			OutputStream outputStream = new FileOutputStream(tarFileWrite);
			// copy in 10 MB chunks, stopping as soon as the task is interrupted
			byte[] buffer = new byte[(int) Math.pow(2, 20) * 10];
			int length = -1;
			while ((length = inputStream.read(buffer)) != -1) {
				if (mCurrentTask.mInterrupted) {
					inputStream.close();
					outputStream.close();
					return;
				}
				// Counts bytes read, so for a 25 MB file the count goes 10485760, 20971520, then
				// 26214400.
				mCurrentTask.mCurrentProgress += length;
				outputStream.write(buffer, 0, length);
			}
			inputStream.close();
			outputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
