package com.firebase.jobdispatcher;

/**
 * Stand-in for Firebase JobDispatcher (not served): builds jobs and hands them to its driver.
 */
public class FirebaseJobDispatcher {

	public static final int SCHEDULE_RESULT_SUCCESS = 0;
	public static final int SCHEDULE_RESULT_UNKNOWN_ERROR = 1;

	private final Driver driver;

	public FirebaseJobDispatcher(Driver driver) {
		this.driver = driver;
	}

	public Job.Builder newJobBuilder() {
		return new Job.Builder();
	}

	public int schedule(Job job) {
		// Unlike the library, no isAvailable check on the driver comes before this.
		return driver.schedule(job);
	}
}
