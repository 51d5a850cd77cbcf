package com.garbetra.profitly.android.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garbetra.profitly.android.AppTestCase;
import com.garbetra.profitly.android.R;
import com.garbetra.profitly.android.activity.MainActivity_;

/**
 * Opens screens the way a user does: a tap on the drawer row with the given text, then on rows.
 */
abstract class DrawerTestCase extends AppTestCase {

	MainActivity_ main;

	<T extends Fragment> T open(String row) {
		AdapterView<ListAdapter> rows = main.findViewById(R.id.navView);
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			if (rows.getAdapter().getItem(i).toString().equals(row)) {
				tap(rows, i);
				return shown();
			}
		}
		throw new AssertionError("no drawer row " + row);
	}

	/** The screen shown once the main looper is idle. */
	@SuppressWarnings("unchecked")
	<T extends Fragment> T shown() {
		shadowOf(Looper.getMainLooper()).idle();
		return (T) main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
	}

	static void tap(AdapterView<?> list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** The text of a view in the row drawn at the position. */
	static String text(AdapterView<?> list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}
}
