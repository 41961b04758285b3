/*
 * Runs download jobs one after another on a lazily created single-thread executor, shared through
 * a process-wide singleton. A counter rises when a job is submitted and falls when the job
 * finishes or is dropped by shutdown, which lets hasThread report pending or running work.
 * shutdown clears the executor, so the next execute builds a fresh one.
 */
package com.chinamobile.yunnan.download;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 下载线程池 (单线程, 任务依次执行). shutdown 中断正在进行的下载, 之后提交的任务用新的线程池.
 */
public class DownloadExcutor {

	private static DownloadExcutor instance;

	private ExecutorService executor;

	/**
	 * Jobs submitted but not yet finished; it is atomic because the worker thread decrements it
	 * while other threads read it.
	 */
	private final AtomicInteger taskCount = new AtomicInteger();

	private DownloadExcutor() {
	}

	public static synchronized DownloadExcutor getInstance() {
		if (instance == null) {
			instance = new DownloadExcutor();
		}
		return instance;
	}

	public synchronized void execute(final Runnable task) {
		if (executor == null) {
			executor = Executors.newSingleThreadExecutor();
		}
		taskCount.incrementAndGet();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					task.run();
				} finally {
					// Decrementing in finally keeps the count correct even when a job throws.
					taskCount.decrementAndGet();
				}
			}
		});
	}

	/**
	 * 是否有等待或正在进行的下载
	 */
	public boolean hasThread() {
		return taskCount.get() > 0;
	}

	public synchronized void shutdown() {
		if (executor != null) {
			// shutdownNow returns the queued jobs that never started; their wrappers will never
			// run, so their counts are removed here. The running job is interrupted and decrements
			// the count itself when it exits.
			taskCount.addAndGet(-executor.shutdownNow().size());
			executor = null;
		}
	}
}
