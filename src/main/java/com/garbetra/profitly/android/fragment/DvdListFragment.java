/*
 * Shows the user's DVD sets as a grid of cover images and titles, sorted by title, and opens a
 * detail fragment when one is tapped. onActivityCreated first builds the empty list, the adapter
 * and the click handler, then asks for the sets. onDvdsLoaded appends them, sorts them and
 * refreshes the grid, or shows an alert when there are none. The fragment and its adapter share
 * one ArrayList, so adding or sorting in the fragment changes what the grid shows and keeps grid
 * positions equal to list indices. Subclasses supply gridView and may move these steps onto other
 * threads.
 */
package com.garbetra.profitly.android.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbetra.profitly.android.R;
import com.garbetra.profitly.android.model.DvdSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DvdListFragment extends ProfitlyFragment {

	private ArrayList<DvdSet> dvdSets;
	private DvdSetAdapter adapter;
	private final TitleComparator titleComparator = new TitleComparator();

	void setUpList() {
		setTitle("DVDs");
		showLoading();

		dvdSets = new ArrayList<DvdSet>();
		adapter = new DvdSetAdapter(getActivity(), dvdSets);
		// This sort runs while the list is still empty; the order of loaded sets comes from the
		// sort in onDvdsLoaded.
		adapter.sort(new Comparator<DvdSet>() {
			@Override
			public int compare(DvdSet first, DvdSet second) {
				return first.getTitle().toLowerCase().compareTo(second.getTitle().toLowerCase());
			}
		});

		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// position indexes dvdSets directly, which holds because the adapter shows that
				// same list in the same order.
				DvdSetFragment fragment = ThreadSafeDvdSetFragment.newBuilder()
						.setDvdSet(dvdSets.get(position))
						.setBackTitle(title)
						.build();
				showFragment(fragment);
			}
		});
	}

	void loadDvds() {
		onDvdsLoaded(profitly.getDvdSets());
	}

	void onDvdsLoaded(List<DvdSet> list) {
		if (list != null) {
			// A null result leaves the list and the grid untouched.
			dvdSets.addAll(list);
			Collections.sort(dvdSets, titleComparator);
			adapter.notifyDataSetChanged();
		}

		// Both a null and an empty result show the alert, while a non-empty list shows nothing;
		// any exception from the alert is printed and dropped.
		if (list == null || list.size() == 0) {
			try {
				profitly.showAlert(getActivity(), "Error", "You must purchase a streaming DVD on ExampleShop to watch it here.");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Must be set before setUpList runs, since it is used there without a null check.
	 */
	GridView gridView;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// setUpList must come first, because onDvdsLoaded writes into the list and adapter it
		// creates.
		setUpList();
		loadDvds();
		super.onActivityCreated(savedInstanceState);
	}
	
	private static class TitleComparator implements Comparator<DvdSet> {
		@Override
		public int compare(DvdSet first, DvdSet second) {
			// The comparison is case-sensitive, so "Zorro" sorts before "alien" because uppercase
			// letters come before lowercase ones; titles must not be null.
			return first.getTitle().compareTo(second.getTitle());
		}
	}
	
	private static class DvdSetAdapter extends ArrayAdapter<DvdSet> {
		private final Context context;
		private final List<DvdSet> dvdSets;

		public DvdSetAdapter(Context context, ArrayList<DvdSet> objects) {
			super(context, R.layout.dvd_set_item, objects);
			this.context = context;
			this.dvdSets = objects;
		}

		@Override
		public DvdSet getItem(int position) {
			// Out-of-range positions such as -1 or getCount() return null instead of throwing.
			if (position < dvdSets.size() && position >= 0) {
				return dvdSets.get(position);
			}
			return null;
		}

		@Override
		public int getCount() {
			return dvdSets.size();
		}

		@Override
		public View getView(int position, View rowView, ViewGroup parent) {
			// Reuses a recycled row when the grid passes one in; otherwise it inflates
			// dvd_set_item without attaching it to the parent.
			if (rowView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(R.layout.dvd_set_item, parent, false);
			}

			// The holder is filled fresh on every call, so both views are looked up each time a
			// row is bound.
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.imageView = rowView.findViewById(R.id.dvdImage);
			viewHolder.titleView = rowView.findViewById(R.id.dvdLabel);

			DvdSet dvdSet = dvdSets.get(position);
			viewHolder.imageView.setImageBitmap((Bitmap) dvdSet.getImageBitmap());
			viewHolder.titleView.setText(dvdSet.getTitle());

			return rowView;
		}

		@Override
		public long getItemId(int position) {
			// The id is the position plus a fixed offset, so position 2 gives 0x1000002; ids
			// follow the position, not the DVD set.
			return position + 0x1000000;
		}

		static class ViewHolder {
			ImageView imageView;
			TextView titleView;
		}
	}

}
