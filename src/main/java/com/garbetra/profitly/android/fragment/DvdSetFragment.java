/*
 * Lists the discs of one DVD set sorted by label and opens a video player fragment for the disc
 * that is tapped. populateList, called from onActivityCreated, copies the set's discs into its own
 * list, sorts that list through the adapter and uses the same list to resolve taps.
 */
package com.garbetra.profitly.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garbetra.profitly.android.R;
import com.garbetra.profitly.android.model.Dvd;
import com.garbetra.profitly.android.model.DvdSet;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class DvdSetFragment extends ProfitlyFragment {
    ListView listView;

    DvdSet dvdSet;

    private List<Dvd> dvds;


    void populateList() {
        setTitle(dvdSet.getTitle());
        setBackTitle(backTitle);
        // A new ArrayList, so sorting reorders this copy and not the collection returned by
        // getDvds.
        dvds = new ArrayList<Dvd>(dvdSet.getDvds());
        ArrayAdapter<Dvd> adapter = new DvdAdapter(getActivity(), dvds);
        // ArrayAdapter.sort sorts the list the adapter was built with, which is dvds, so the click
        // handler sees the sorted order. String compareTo compares character by character and is
        // case-sensitive, so "Disc 2","Disc 1" becomes "Disc 1","Disc 2", but "Disc 10" comes
        // before "Disc 2".
        adapter.sort(new Comparator<Dvd>() {
            @Override
            public int compare(Dvd a, Dvd b) {
                return a.getLabel().compareTo(b.getLabel());
            }
        });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                Dvd dvd = dvds.get(position);
                // The current title is passed as the player's back title.
                DvdVideoFragment videoFragment = DvdPlayerFragment.newBuilder().setDvd(dvd).setBackTitle(title).build();
                showFragment(videoFragment);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        populateList();
        super.onActivityCreated(savedInstanceState);
    }


    /**
     * Static, so it uses no fragment state; each row shows only the disc's label.
     */
    private static class DvdAdapter extends ArrayAdapter<Dvd> {
        private final Context context;
        private final List<Dvd> dvds;

        public DvdAdapter(Context context, List<Dvd> dvds) {
            super(context, R.layout.dvd_disc_list_item, dvds);
            this.context = context;
            this.dvds = dvds;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DvdViewHolder viewHolder;
            // A new row stores its holder in the view tag; a recycled row reads it back instead of
            // calling findViewById again.
            if (convertView == null) {
                viewHolder = new DvdViewHolder();
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.dvd_disc_list_item, parent, false);
                viewHolder.labelView = convertView.findViewById(R.id.discLabel);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (DvdViewHolder) convertView.getTag();
            }

            Dvd dvd = dvds.get(position);
            viewHolder.labelView.setText(dvd.getLabel());

            return convertView;
        }

        static class DvdViewHolder {
            public TextView labelView;
        }
    }
}
