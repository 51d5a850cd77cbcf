/*
 * Lets tests keep one signed-in activity and call open and shown without passing it.
 */
package com.garbetra.profitly.android.fragment;

import androidx.fragment.app.Fragment;

import com.garbetra.profitly.android.AppTestCase;
import com.garbetra.profitly.android.activity.MainActivity_;

/**
 * Screen tests on one signed-in main screen.
 */
abstract class DrawerTestCase extends AppTestCase {

	/**
	 * Each test assigns it before calling either helper.
	 */
	MainActivity_ main;

	<T extends Fragment> T open(String row) {
		return open(main, row);
	}

	<T extends Fragment> T shown() {
		return shown(main);
	}
}
