package com.garbetra.profitly.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garbetra.profitly.android.R;
import com.garbetra.profitly.android.model.DvdSet;

import java.util.HashMap;
import java.util.Map;

/**
 * The builder always creates this subclass. It reads backTitle and dvdSet from the arguments and
 * binds listView.
 */
public final class ThreadSafeDvdSetFragment extends DvdSetFragment
    implements d.a.a.d.a_2, d.a.a.d.b_2
{

    private final d.a.a.d.c_2 helper = new d.a.a.d.c_2();
    private final Map<Class<?>, Object> components = new HashMap<Class<?>, Object> ();
    private View rootView;

    public static DvdSetFragmentBuilder newBuilder() {
        return new DvdSetFragmentBuilder();
    }

    /**
     * Runs before super.onCreate, so the arguments and profitly are in place before base setup.
     */
    private void initialize(Bundle savedInstanceState) {
        d.a.a.d.c_2.b(this);
        this.readArguments();
        profitly = com.garbetra.profitly.android.Profitly_.getInstance();
    }

    private void readArguments() {
        Bundle args = getArguments();
        if (args == null) return;
        if (args.containsKey("backTitle")) {
            backTitle = args.getString("backTitle");
        }
        // Without a dvdSet argument the field stays null, and populateList dereferences it.
        if (args.containsKey("dvdSet")) {
            dvdSet = ((com.garbetra.profitly.android.model.DvdSet) args.getSerializable("dvdSet"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Falls back to the dvd_disc_list layout when the base class supplies no view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.dvd_disc_list, container, false);
        }
        return rootView;
    }

    @Override 
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view references once the view is destroyed.
        this.rootView = null;
        this.listView = null;
    }

    @Override()
    protected void setTitle(final String title) {
        // The title is captured as final and applied through the same wrapper as setBackTitle.
        d.a.a.b_2.d("", new Runnable() {
                @Override()
                public void run() {
                    ThreadSafeDvdSetFragment.super.setTitle(title);
                }
            }, 0);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        helper.a(this);
    }

    @Override()
    protected void setBackTitle(final String title) {
        d.a.a.b_2.d("", new Runnable() {
                @Override()
                public void run() {
                    ThreadSafeDvdSetFragment.super.setBackTitle(title);
                }
            }, 0);
    }

    @Override()
    @SuppressWarnings(value = {"unchecked", }
    )
    public <T extends View> T i(int id) {
        return (rootView == null)?null:((T)(rootView.findViewById(id)));
    }

    @Override()
    public void o(d.a.a.d.a_2 finder) {
        // This id must exist in dvd_disc_list. Binding happens from onViewCreated, before
        // onActivityCreated.
        this.listView = ((android.widget.ListView) finder.i(R.id.dvdDiscList));
    }

    @Override()
    public void onCreate(Bundle savedInstanceState) {
        // The value returned here is passed back after super.onCreate.
        d.a.a.d.c_2 previousHelper = d.a.a.d.c_2.c(helper);
        this.initialize(savedInstanceState);
        super.onCreate(savedInstanceState);
        d.a.a.d.c_2.c(previousHelper);
    }

    public static class DvdSetFragmentBuilder extends d.a.a.c.b_2<DvdSetFragmentBuilder, DvdSetFragment> {


        /**
         * The keys written here must match the ones readArguments looks for.
         */
        public DvdSetFragmentBuilder setBackTitle(String backTitle) {
            a.putString("backTitle", backTitle);
            return this;
        }

        public DvdSetFragment build() {
            DvdSetFragment fragment_ = new ThreadSafeDvdSetFragment();
            fragment_.setArguments(a);
            return fragment_;
        }

        public DvdSetFragmentBuilder setDvdSet(DvdSet dvdSet) {
            a.putSerializable("dvdSet", dvdSet);
            return this;
        }

    }

}
