/*
 * Shares one cached thread pool; execute builds a new pool if the old one was shut down, under the
 * class lock that AbstractBaseUI also holds when shutting it down.
 */
package com.fensalia.cherokee.client.Utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolUtils {
	private static ExecutorService executor = Executors.newCachedThreadPool();

	public static ExecutorService getCacheExecutor() {
		return executor;
	}

	public static synchronized void execute(Runnable command) {
		if (executor.isShutdown()) {
			executor = Executors.newCachedThreadPool();
		}
		executor.execute(command);
	}

}
