package com.firebase.jobdispatcher;

/**
 * Stand-in for Firebase JobDispatcher (not served): what runs the scheduled jobs.
 */
public interface Driver {
	int schedule(Job job);
}
