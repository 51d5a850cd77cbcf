/*
 * Prepares DvdSetFragment for use with AndroidAnnotations helpers. The builder stores the back
 * title and the DvdSet in the arguments; onCreate reads them and obtains the Profitly_ instance
 * while this fragment's notifier is current; onCreateView inflates the disc list layout;
 * onViewCreated binds listView. setTitle and setBackTitle are posted to the main thread.
 * populateList reads dvdSet and listView in onActivityCreated, so the arguments must carry a
 * dvdSet and the view must be bound before then.
 */
package com.garbetra.profitly.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garbetra.profitly.android.R;
import com.garbetra.profitly.android.model.DvdSet;

import java.util.HashMap;
import java.util.Map;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ThreadSafeDvdSetFragment extends DvdSetFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Current notifier only while onCreate runs; it calls onViewChanged once the view exists.
     */
    private final OnViewChangedNotifier helper = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> components = new HashMap<Class<?>, Object> ();
    /**
     * Set in onCreateView and cleared in onDestroyView; internalFindViewById returns null while it
     * is null.
     */
    private View rootView;

    public static DvdSetFragmentBuilder newBuilder() {
        return new DvdSetFragmentBuilder();
    }

    private void initialize(Bundle savedInstanceState) {
        // Registered while helper is current, so onViewChanged is called through helper.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.readArguments();
        profitly = com.garbetra.profitly.android.Profitly_.getInstance();
    }

    private void readArguments() {
        Bundle args = getArguments();
        // A missing bundle or key leaves backTitle and dvdSet unchanged.
        if (args == null) return;
        if (args.containsKey("backTitle")) {
            backTitle = args.getString("backTitle");
        }
        if (args.containsKey("dvdSet")) {
            // Read back as a Serializable and cast to DvdSet, matching what setDvdSet stores under
            // the same key.
            dvdSet = ((com.garbetra.profitly.android.model.DvdSet) args.getSerializable("dvdSet"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the base class is used if it supplies one; otherwise the disc list layout is
        // inflated.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.dvd_disc_list, container, false);
        }
        return rootView;
    }

    @Override 
    public void onDestroyView() {
        super.onDestroyView();
        // Both view references are cleared after the base teardown.
        this.rootView = null;
        this.listView = null;
    }

    @Override()
    protected void setTitle(final String title) {
        // Posts the base setTitle to the main thread with no delay and an empty id.
        UiThreadExecutor.runTask("", new Runnable() {
                @Override()
                public void run() {
                    ThreadSafeDvdSetFragment.super.setTitle(title);
                }
            }, 0);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        helper.notifyViewChanged(this);
    }

    @Override()
    protected void setBackTitle(final String backTitle) {
        // Posted the same way as setTitle; populateList calls both, and each base call is applied
        // on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {
                @Override()
                public void run() {
                    ThreadSafeDvdSetFragment.super.setBackTitle(backTitle);
                }
            }, 0);
    }

    @Override()
    public <T extends View> T internalFindViewById(int id) {
        // Searches only inside this fragment's own root view.
        return (rootView == null)?null:rootView.findViewById(id);
    }

    @Override()
    public void onViewChanged(HasViews finder) {
        // Bound during onViewCreated, before onActivityCreated runs populateList.
        this.listView = finder.internalFindViewById(R.id.dvdDiscList);
    }

    @Override()
    public void onCreate(Bundle savedInstanceState) {
        // helper replaces the current notifier only around initialize and super.onCreate; the
        // previous notifier is then restored.
        OnViewChangedNotifier previousHelper = OnViewChangedNotifier.replaceNotifier(helper);
        this.initialize(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousHelper);
    }

    /**
     * Each setter writes one argument key that readArguments reads back; build attaches the bundle
     * to a new thread-safe fragment.
     */
    public static class DvdSetFragmentBuilder extends FragmentBuilder<DvdSetFragmentBuilder, DvdSetFragment> {


        public DvdSetFragmentBuilder setBackTitle(String backTitle) {
            args.putString("backTitle", backTitle);
            return this;
        }

        public DvdSetFragment build() {
            DvdSetFragment fragment_ = new ThreadSafeDvdSetFragment();
            fragment_.setArguments(args);
            return fragment_;
        }

        public DvdSetFragmentBuilder setDvdSet(DvdSet dvdSet) {
            // Stored as a Serializable, so DvdSet must be serializable for the arguments to be
            // saved.
            args.putSerializable("dvdSet", dvdSet);
            return this;
        }

    }

}
