/*
 * Connects the DVD grid screen to the AndroidAnnotations runtime. In onCreate it injects the
 * "backTitle" argument and the Profitly_ instance. It inflates the dvd_set layout when the
 * superclass supplies no view, and it looks up the grid once the view exists. It also moves
 * inherited steps between threads: loadDvds runs as a background task, while setTitle, showLoading
 * and onDvdsLoaded are posted to the UI thread, so a list fetched in the background reaches the
 * adapter on the UI thread.
 */
package com.garbetra.profitly.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garbetra.profitly.android.Profitly_;
import com.garbetra.profitly.android.R;
import com.garbetra.profitly.android.model.DvdSet;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DvdGridFragment extends DvdListFragment implements HasViews, OnViewChangedListener {

	private View contentView;
	private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();
	private final Map<Class<?>, Object> beans = new HashMap<>();

	private void init(Bundle savedInstanceState) {
		// Registers with whichever notifier is current at the moment; onCreate has swapped in this
		// fragment's own notifier, so the listener lands there.
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		injectArguments();
		profitly = Profitly_.getInstance();
	}

	private void injectArguments() {
		Bundle args = getArguments();
		// With no arguments, or without this key, backTitle keeps whatever value it already had.
		if (args != null && args.containsKey("backTitle")) {
			backTitle = args.getString("backTitle");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = super.onCreateView(inflater, container, savedInstanceState);
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.dvd_set, container, false);
		}
		return contentView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		contentView = null;
		// Cleared together with the view so that no reference to a destroyed grid is kept.
		gridView = null;
	}

	@Override
	protected void setTitle(String title) {
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				DvdGridFragment.super.setTitle(title);
			}
		}, 0L);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Fires onViewChanged, which binds gridView; this happens before onActivityCreated, where
		// setUpList uses the grid without a null check.
		onViewChangedNotifier.notifyViewChanged(this);
	}

	@Override
	protected void showLoading() {
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				DvdGridFragment.super.showLoading();
			}
		}, 0L);
	}

	@Override
	void loadDvds() {
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
			@Override
			public void execute() {
				try {
					DvdGridFragment.super.loadDvds();
				} catch (Throwable e) {
					// Any failure during the background load is passed to the default
					// uncaught-exception handler on the worker thread.
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

	@Override
	void onDvdsLoaded(List<DvdSet> list) {
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				DvdGridFragment.super.onDvdsLoaded(list);
			}
		}, 0L);
	}

	@Override
	public <T extends View> T internalFindViewById(int id) {
		// Yields null before onCreateView and after onDestroyView, when no content view is held.
		return contentView == null ? null : contentView.findViewById(id);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		gridView = hasViews.internalFindViewById(R.id.dvdGrid);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// This fragment's notifier is current only while init and super.onCreate run, and the
		// previous one is restored afterwards, so registrations made here go only to this
		// fragment.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
		init(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

}
