package cn.ixnoro.job.api;

import java.io.IOException;

/**
 * Retry policy of ApiRequest: an IOException is retried until maxRetries retries have been made.
 */
public class ApiHelper {

	private final int maxRetries;

	public ApiHelper(int maxRetries) {
		this.maxRetries = maxRetries;
	}

	/**
	 * executionCount is the number of failed attempts so far, counted from 1.
	 */
	public boolean shouldRetry(IOException e, int executionCount) {
		return executionCount <= maxRetries;
	}
}
