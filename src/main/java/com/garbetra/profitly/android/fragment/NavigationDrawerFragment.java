/*
 * Inflates R.layout.nav_drawer as the drawer fragment's whole view, without attaching it to the
 * container itself. MainActivity puts this fragment in R.id.drawer once.
 */
package com.garbetra.profitly.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.garbetra.profitly.android.R;

/**
 * The drawer: its view holds the Navigation menu, whose rows the main activity acts on.
 */
public class NavigationDrawerFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.nav_drawer, container, false);
	}
}
