/*
 * Paged list of trade entries of one EntrySearchType. onActivityCreated builds the list, title,
 * adapter, click and scroll handlers, then loads page 1 unless the fragment is restored, and the
 * scroll listener's onLoadMore asks for further pages. loadEntries queries profitly for the page
 * by type and hands the result to addEntries, which merges it into entries, sorts newest first and
 * refreshes the adapter. The adapter and the click handler share the same entries list, so a
 * clicked position indexes the row shown. TradeListFragment_ fills the views, type and profitly,
 * and moves loading off the UI thread.
 */
package com.garbetra.profitly.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garbetra.profitly.android.R;
import com.garbetra.profitly.android.model.Entry;
import com.garbetra.profitly.android.model.EntrySearchType;
import com.garbetra.profitly.android.view.EndlessScrollListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TradeListFragment extends ProfitlyFragment {
	
	ListView entryList;
	
	ProgressBar progressIndicator;
	
	/**
	 * Read from the type argument; it must be set before setupList or loadEntries run, since
	 * switching on a null enum throws NullPointerException.
	 */
	EntrySearchType type;
	
	private final EntryScrollListener scrollListener = new EntryScrollListener(10);
	
	private final EntryDateComparator dateComparator = new EntryDateComparator();
	
	private EntryAdapter adapter;
	
	/**
	 * Created only when restored is false; when restored, the existing list and its loaded pages
	 * are kept.
	 */
	private List<Entry> entries;
	
	private final String tag = getClass().getSimpleName();

	private void logEntryClick(Entry entry, int position, long id) {
		Log.e(tag,
				"onItemClick: entry id is null. Entry info:\n"
						+ "Amount : " + entry.getAmount() + "\n"
						+ "Date added: " + entry.getDateAdded() + "\n"
						+ "Username: " + entry.getUsername() + "\n"
						+ "Broker: " + entry.getBroker() + "\n"
						+ "Position: " + position + "\n"
						+ "View id: " + id);
	}

	/**
	 * A type outside these cases leaves newEntries null, which addEntries treats as nothing
	 * loaded.
	 */
	void loadEntries(int page) {
		showProgress(true);
		List<Entry> newEntries = null;
		switch (type) {
			case ALL:
				newEntries = profitly.getAllEntries(page);
				break;
			case OPEN:
				newEntries = profitly.getOpenEntries(page);
				break;
			case DOLLAR_GAINED:
				newEntries = profitly.getDollarGainEntries(page);
				break;
			case PERCENT_GAINED:
				newEntries = profitly.getPercentGainEntries(page);
				break;
			case VERIFIED:
				newEntries = profitly.getVerifiedEntries(page);
				break;
		}
        addEntries(newEntries);
	}
	
	public void openEntry(Long id) {
		profitly.incrementTradeViews(id);
	}

	void setupList() {
		resetState();
		setupMenu();
        switch (type) {
            case ALL:
                setTitle("All Trades");
                break;

            case OPEN:
                setTitle("Open Trades");
                break;

            case DOLLAR_GAINED:
                setTitle("$ Gains");
                break;

            case PERCENT_GAINED:
                setTitle("% Gains");
                break;

            case VERIFIED:
                setTitle("Verified");
                break;
        }

        // The adapter is bound to this.entries, so the list must already exist when setupList
        // runs.
        adapter = new EntryAdapter(getActivity(), this.entries);
        entryList.setAdapter(adapter);
        entryList.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                Entry entry = entries.get(position);
                EntryContentFragment contentFragment =
                        EntryFragment.newBuilder().setEntry(entry).build();
                showFragment(contentFragment);	
				// mark message read

                if (entry.getId() != null) {
                    openEntry(entry.getId());
                } else {
					logEntryClick(entry, position, id);
				}
            }
        });
        
        entryList.setOnScrollListener(scrollListener);
    }
	
	void showProgress(boolean show) {
		if (show) {
			progressIndicator.setVisibility(View.VISIBLE);
		} else {
			progressIndicator.setVisibility(View.GONE);
		}
	}
	
	void addEntries(List<Entry> newEntries) {
		// A null result only hides the progress bar. Each page is merged and the whole list
		// re-sorted, so with dates 5 and 3 shown, a page bringing 4 gives 5, 4, 3; duplicates are
		// not removed.
		if (newEntries != null) {
			this.entries.addAll(newEntries);
			Collections.sort(this.entries, dateComparator);
			adapter.notifyDataSetChanged();
		}
		showProgress(false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		if (!restored) {
			entries = new ArrayList<>();
		}
		
		setupList();
		
		// A restored fragment keeps its entries and does not reload; it only hides the progress
		// bar.
		if (!restored) {
			loadEntries(1);
		} else {
			showProgress(false);
		}
		
		super.onActivityCreated(savedInstanceState);
	}
	
	public class EntryScrollListener extends EndlessScrollListener{
		public EntryScrollListener(int visibleThreshold) {
			super(visibleThreshold);
		}
		
		@Override
		public void onLoadMore(int page, int totalItemsCount) {
			// The page number comes from EndlessScrollListener and goes straight to loadEntries.
			TradeListFragment.this.loadEntries(page);
		}
	}
	
	private static class EntryDateComparator implements Comparator<Entry> {
		
		@Override
		public int compare(Entry lhs, Entry rhs) {
			// The arguments are swapped so the sort puts the newest first; a null dateAdded throws
			// NullPointerException.
			return rhs.getDateAdded().compareTo(lhs.getDateAdded());
		}
		
	}
	
	private class EntryAdapter extends ArrayAdapter<Entry> {
        private final Context context;
        private final List<Entry> entries;
        
        public EntryAdapter(Context context, List<Entry> entries) {
            super(context, R.layout.entry_list_item, entries);
            this.context = context;
            this.entries = entries;
        }

        @Override
        public View getView(int position, View rowView, ViewGroup parent) {
            // Inflates a row and caches its views in a holder only when no recycled row is given;
            // recycled rows reuse the holder from their tag.
            if (rowView == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.entry_list_item, parent, false);
                EntryViewHolder viewHolder = new EntryViewHolder();
                viewHolder.title = rowView.findViewById(R.id.entryTitle);
                viewHolder.author = rowView.findViewById(R.id.entryAuthor);
                viewHolder.date = rowView.findViewById(R.id.entryDate);
                viewHolder.newsletterAndBroker = rowView.findViewById(R.id.entryNewsletterAndBroker);
                rowView.setTag(viewHolder);
            }
            
            EntryViewHolder holder = (EntryViewHolder) rowView.getTag();
            Entry entry = this.entries.get(position);
            // getRendered receives true only in the PERCENT_GAINED list.
            holder.title.setText(entry.getRendered(type == EntrySearchType.PERCENT_GAINED));
            holder.author.setText(entry.getUsername());
            holder.date.setText(dateFormat.format(entry.getDateAdded()));

            // Build newsletters and broker string
			StringBuilder stringBuilder = new StringBuilder();
			// Each newsletter is followed by two spaces, then the broker if any, so newsletters A
			// and B with broker X give "A  B  X".
			for (String newsletter : entry.getNewsletterNames()) {
				stringBuilder.append(newsletter);
				stringBuilder.append("  ");
			}
			if (entry.getBroker() != null) {
				stringBuilder.append(entry.getBroker());
			}
            holder.newsletterAndBroker.setText(stringBuilder.toString());
            return rowView;
        }
        
        class EntryViewHolder {
            public TextView title;
            public TextView author;
            public TextView date;
            public TextView newsletterAndBroker;
        }
    }

}
