package com.firebase.jobdispatcher;

import android.os.Bundle;

/**
 * Stand-in for Firebase JobDispatcher's job (not served): the service to run, a tag and extras.
 */
public class Job {

	final Class<? extends JobService> service;
	final String tag;
	final Bundle extras;

	private Job(Builder builder) {
		service = builder.service;
		tag = builder.tag;
		extras = builder.extras;
	}

	public static class Builder {
		private Class<? extends JobService> service;
		private String tag;
		private Bundle extras;

		public Builder setService(Class<? extends JobService> service) {
			this.service = service;
			return this;
		}

		public Builder setTag(String tag) {
			this.tag = tag;
			return this;
		}

		public Builder setExtras(Bundle extras) {
			this.extras = extras;
			return this;
		}

		/**
		 * Unlike the library, this never checks that service and tag are set.
		 */
		public Job build() {
			return new Job(this);
		}
	}
}
