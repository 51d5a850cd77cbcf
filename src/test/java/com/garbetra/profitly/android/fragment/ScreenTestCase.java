package com.garbetra.profitly.android.fragment;

import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.garbetra.profitly.android.AppTestCase;
import com.garbetra.profitly.android.R;
import com.garbetra.profitly.android.activity.MainActivity_;

/**
 * Opens screens the way a user does: a row of the drawer by its text, a row of a list.
 */
abstract class ScreenTestCase extends AppTestCase {

	static Fragment shown(MainActivity_ main) {
		main.getSupportFragmentManager().executePendingTransactions();
		return main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
	}

	/**
	 * Clicks the drawer row with the given text and returns the screen it opens.
	 */
	@SuppressWarnings("unchecked")
	static <T extends Fragment> T open(MainActivity_ main, String row) {
		ListView rows = main.findViewById(R.id.navView);
		ListAdapter adapter = rows.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i).toString().equals(row)) {
				rows.performItemClick(adapter.getView(i, null, rows), i, i);
				waitUntil(() -> true);
				return (T) shown(main);
			}
		}
		throw new AssertionError("no drawer row " + row);
	}

	/**
	 * Taps the list's row at the position and returns the screen it opens.
	 */
	@SuppressWarnings("unchecked")
	static <T extends Fragment> T tap(MainActivity_ main, ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		waitUntil(() -> true);
		return (T) shown(main);
	}
}
