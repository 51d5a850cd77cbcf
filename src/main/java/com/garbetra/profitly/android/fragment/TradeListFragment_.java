/*
 * Concrete fragment built through newBuilder. onCreate registers it for view changes, reads its
 * type and backTitle arguments and sets profitly. onCreateView supplies the entry_list layout when
 * the base gives no view, and onViewCreated triggers onViewChanged to find entryList and
 * progressIndicator. loadEntries and openEntry run on BackgroundExecutor, while setupMenu,
 * setTitle, resetState, showProgress and addEntries are queued on the UI thread, so the base
 * loadEntries, running in the background, reaches the view only through those queued calls.
 */
package com.garbetra.profitly.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garbetra.profitly.android.Profitly_;
import com.garbetra.profitly.android.R;
import com.garbetra.profitly.android.model.Entry;
import com.garbetra.profitly.android.model.EntrySearchType;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TradeListFragment_ extends TradeListFragment implements HasViews, OnViewChangedListener {

	private View view;
	private final OnViewChangedNotifier injectionHelper = new OnViewChangedNotifier();
	private final Map<Class<?>, Object> injectedBeans = new HashMap<>();
	/**
	 * True while no view exists. It is set false in onCreateView and true again in onDestroyView.
	 * showProgress drops calls while it is true, since background loads can finish after the view
	 * is gone.
	 */
	private volatile boolean viewDestroyed = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = super.onCreateView(inflater, container, savedInstanceState);
		// Falls back to inflating entry_list itself when the base class returns no view.
		if (view == null) {
			view = inflater.inflate(R.layout.entry_list, container, false);
		}
		this.view = view;
		viewDestroyed = false;
		
		return this.view;
	}

	@Override
	public void onDestroyView() {
		// Clears view references after super.onDestroyView, so late posts find null views and
		// viewDestroyed blocks showProgress.
		super.onDestroyView();
		view = null;
        entryList = null;
        progressIndicator = null;
        viewDestroyed = true;
    }

	@Override
	protected void setupMenu() {
		// Queued on the UI thread instead of run inline, so this call may also come from
		// background work.
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				TradeListFragment_.super.setupMenu();
			}
		}, 0L);
	}

	@Override
	protected void setTitle(final String title) {
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				TradeListFragment_.super.setTitle(title);
			}
		}, 0L);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		injectionHelper.notifyViewChanged(this);
	}

	@Override
	protected void resetState() {
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				TradeListFragment_.super.resetState();
			}
		}, 0L);
	}

	@Override
	void loadEntries(final int page) {
		// The base loadEntries runs on a background thread; its showProgress and addEntries calls
		// dispatch to the overrides below and reach the UI thread from there.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
			@Override
			public void execute() {
				try {
					TradeListFragment_.super.loadEntries(page);
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

	@Override
	public void openEntry(final Long id) {
		// The view count is sent off the UI thread.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
			@Override
			public void execute() {
				try {
					TradeListFragment_.super.openEntry(id);
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

	@Override
	void showProgress(final boolean show) {
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				// Checked when the task runs, not when it is queued, because a load may finish
				// after onDestroyView has cleared progressIndicator.
				if (!viewDestroyed) {
					TradeListFragment_.super.showProgress(show);
				}
			}
		}, 0L);
	}

	@Override
	void addEntries(final List<Entry> newEntries) {
		// entries is changed and the adapter notified only on the UI thread; the base method's own
		// showProgress call is queued again and checked there.
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				TradeListFragment_.super.addEntries(newEntries);
			}
		}, 0L);
	}

	@Override
	public <T extends View> T internalFindViewById(int id) {
		return (view == null) ? null : view.findViewById(id);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		// Looked up in the current view; either field stays null when the layout lacks that id.
		entryList = hasViews.internalFindViewById(R.id.entryList);
		progressIndicator = hasViews.internalFindViewById(R.id.progressIndicator);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The registration in initInjection goes to this fragment's notifier because that notifier
		// is made current first.
		OnViewChangedNotifier previousInjector = OnViewChangedNotifier.replaceNotifier(injectionHelper);
		initInjection(savedInstanceState);

		super.onCreate(savedInstanceState);

		OnViewChangedNotifier.replaceNotifier(previousInjector);
	}

	private void initInjection(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		// Runs before super.onCreate, so type, backTitle and profitly are set before creation code
		// reads them.
		restoreArguments();
		profitly = Profitly_.getInstance();
	}

	private void restoreArguments() {
		Bundle args = getArguments();
		if (args != null) {
			if (args.containsKey("backTitle")) {
				backTitle = args.getString("backTitle");
			}
			// A missing key leaves type as it was, which is null for a new instance.
			if (args.containsKey("type")) {
				type = (EntrySearchType) args.getSerializable("type");
			}
		}
	}

	public static TradeListFragmentBuilder newBuilder() {
		return new TradeListFragmentBuilder();
	}

	public static class TradeListFragmentBuilder extends FragmentBuilder<TradeListFragmentBuilder, TradeListFragment> {

		/**
		 * Arguments from the builder are attached before the fragment is returned, so
		 * restoreArguments can read them in onCreate.
		 */
		public TradeListFragment build() {
			TradeListFragment_ fragment_ = new TradeListFragment_();
			fragment_.setArguments(args);
			return fragment_;
		}

		public TradeListFragmentBuilder searchType(EntrySearchType type) {
			// Stored under type, the key restoreArguments reads back.
			args.putSerializable("type", type);
			return this;
		}
	}
}
