/*
 * Connects the entry screen to the AndroidAnnotations runtime. onCreate injects "backTitle", a
 * serialized Entry and the Profitly_ instance from the arguments. Once the view exists,
 * onViewChanged looks up the author, date and WebView views that EntryContentFragment fills in
 * onActivityCreated. setTitle and setBackTitle are posted to the UI thread, and
 * EntryFragmentBuilder writes the same argument keys that injectArguments reads back.
 */
package com.garbetra.profitly.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garbetra.profitly.android.Profitly_;
import com.garbetra.profitly.android.R;
import com.garbetra.profitly.android.model.Entry;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.HashMap;
import java.util.Map;

public final class EntryFragment extends EntryContentFragment implements HasViews, OnViewChangedListener {

	private View contentView;
	private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();
	private final Map<Class<?>, Object> beans = new HashMap<>();

	public static EntryFragmentBuilder newBuilder() {
		return new EntryFragmentBuilder();
	}

	private void init(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		injectArguments();
		profitly = Profitly_.getInstance();
	}

	private void injectArguments() {
		Bundle args = getArguments();
		if (args != null) {
			if (args.containsKey("backTitle")) {
				backTitle = args.getString("backTitle");
			}
			if (args.containsKey("entry")) {
				// If the key is missing, entry stays null, and the parent's onActivityCreated
				// reads it without a check.
				entry = (Entry) args.getSerializable("entry");
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = super.onCreateView(inflater, container, savedInstanceState);
		if (contentView == null) {
			// Inflates the entry layout only when the superclass returns no view.
			contentView = inflater.inflate(R.layout.entry, container, false);
		}
		return contentView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		contentView = null;
		authorView = null;
		dateView = null;
		// The views are cleared together with the content view so that none of them outlives it;
		// the parent's onDestroy clears webView again.
		webView = null;
	}

	@Override
	protected void setTitle(String title) {
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				EntryFragment.super.setTitle(title);
			}
		}, 0L);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Binds the three views here, which happens before onActivityCreated uses them.
		onViewChangedNotifier.notifyViewChanged(this);
	}
	
	@Override
	protected void setBackTitle(String backTitle) {
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				EntryFragment.super.setBackTitle(backTitle);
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
		authorView = hasViews.internalFindViewById(R.id.entryAuthor);
		dateView = hasViews.internalFindViewById(R.id.entryDate);
		webView = hasViews.internalFindViewById(R.id.webView);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// This fragment's notifier is current only while init and super.onCreate run, so the
		// listener registration goes to it; the previous notifier is restored afterwards.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
		init(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	public static class EntryFragmentBuilder extends FragmentBuilder<EntryFragmentBuilder, EntryContentFragment> {
		public EntryFragmentBuilder setBackTitle(String backTitle) {
			// The key must match the one injectArguments reads; otherwise the value is ignored.
			args.putString("backTitle", backTitle);
			return this;
		}

		public EntryContentFragment build() {
			EntryFragment fragment = new EntryFragment();
			// The arguments are read back in onCreate, so they must be set before the fragment is
			// added.
			fragment.setArguments(args);
			return fragment;
		}

		public EntryFragmentBuilder setEntry(Entry entry) {
			args.putSerializable("entry", entry);
			return this;
		}
	}

}
