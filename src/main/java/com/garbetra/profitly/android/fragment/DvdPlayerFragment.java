/*
 * Sets up a DVD playback screen on top of DvdVideoFragment through AndroidAnnotations. onCreate
 * injects "backTitle", a serialized Dvd and the Profitly_ instance from the arguments, and
 * onViewChanged binds the root, video and progress views once the view exists. Fetching the video
 * URL runs as a background task, while title, loading state, playback, seeking, toasts, progress
 * and the known-issue warning are all posted to the UI thread, so code running during the fetch
 * can call them from any thread. The viewDestroyed flag records whether the view is alive, so
 * progress updates that arrive late are dropped. DvdPlayerFragmentBuilder packs the same argument
 * keys that the injection reads.
 */
package com.garbetra.profitly.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garbetra.profitly.android.Profitly_;
import com.garbetra.profitly.android.R;
import com.garbetra.profitly.android.model.Dvd;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.HashMap;
import java.util.Map;

public final class DvdPlayerFragment extends DvdVideoFragment implements HasViews, OnViewChangedListener {

	private View contentView;
	private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();
	private final Map<Class<?>, Object> beans = new HashMap<>();

	/**
	 * The builder's arguments are read back by injectArguments during onCreate.
	 */
	public static DvdPlayerFragmentBuilder newBuilder() {
		return new DvdPlayerFragmentBuilder();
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
			if (args.containsKey("dvd")) {
				// The cast throws ClassCastException if the "dvd" key holds a Serializable of
				// another type.
				dvd = (Dvd) args.getSerializable("dvd");
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = super.onCreateView(inflater, container, savedInstanceState);
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.dvd_player, container, false);
		}
		// Marks the view as live before it is returned, so progress updates posted from this point
		// on are applied.
		viewDestroyed = false;
		return contentView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		contentView = null;
		rootView = null;
		videoView = null;
		progressBar = null;
		// Set after the view references are cleared; UI tasks still queued at that point see the
		// flag and leave the progress views alone.
		viewDestroyed = true;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		onViewChangedNotifier.notifyViewChanged(this);
	}

	@Override
	public <T extends View> T internalFindViewById(int id) {
		return contentView == null ? null : contentView.findViewById(id);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		rootView = hasViews.internalFindViewById(R.id.root);
		videoView = hasViews.internalFindViewById(R.id.videoView);
		progressBar = hasViews.internalFindViewById(R.id.progressIndicator);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Swapping in this fragment's notifier while init runs routes the listener registration to
		// it; restoring the previous one afterwards leaves the shared notifier as it was.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
		init(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@Override
	protected void setLoading(boolean loading) {
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				DvdPlayerFragment.super.setLoading(loading);
			}
		}, 0L);
	}
	
	@Override
	protected void setTitle(String title) {
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				DvdPlayerFragment.super.setTitle(title);
			}
		}, 0L);
	}
	
	@Override
	protected void setBackTitle(String backTitle) {
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				DvdPlayerFragment.super.setBackTitle(backTitle);
			}
		}, 0L);
	}
	
	@Override
	void fetchVideoUrl() {
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
			@Override
			public void execute() {
				try {
					DvdPlayerFragment.super.fetchVideoUrl();
				} catch (Throwable e) {
					// Any failure during the URL fetch is passed to the default uncaught-exception
					// handler on the worker thread.
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}
	
	@Override
	void setVideoUrlAndPlay(String videoUrl) {
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				DvdPlayerFragment.super.setVideoUrlAndPlay(videoUrl);
			}
		}, 0L);
	}
	
	@Override
	void seekAndStart(int seekTo, boolean start) {
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				DvdPlayerFragment.super.seekAndStart(seekTo, start);
			}
		}, 0L);
	}
	
	@Override
	void showToast(String message) {
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				DvdPlayerFragment.super.showToast(message);
			}
		}, 0L);
	}
	
	/**
	 * Starts as true, so progress updates that arrive before onCreateView are ignored; it is
	 * volatile so that a write from one thread is seen by others.
	 */
	private volatile boolean viewDestroyed = true;
	
	@Override
	void showProgress(boolean show) {
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				// the progress views are gone once the view has been destroyed
				if (!DvdPlayerFragment.this.viewDestroyed) {
					DvdPlayerFragment.super.showProgress(show);
				}
			}
		}, 0L);
	}
	
	@Override
	void warnIfKnownIssues() {
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				DvdPlayerFragment.super.warnIfKnownIssues();
			}
		}, 0L);
	}

	/**
	 * build is declared to return DvdVideoFragment, but the instance it creates is always a
	 * DvdPlayerFragment.
	 */
	public static class DvdPlayerFragmentBuilder extends FragmentBuilder<DvdPlayerFragmentBuilder, DvdVideoFragment> {
		public DvdPlayerFragmentBuilder setBackTitle(String backTitle) {
			// The key must match the one injectArguments reads; otherwise the value is ignored.
			args.putString("backTitle", backTitle);
			return this;
		}

		public DvdVideoFragment build() {
			DvdPlayerFragment fragment = new DvdPlayerFragment();
			// The arguments are read in onCreate, so they must be set before the fragment is
			// attached.
			fragment.setArguments(args);
			return fragment;
		}

		public DvdPlayerFragmentBuilder setDvd(Dvd dvd) {
			args.putSerializable("dvd", dvd);
			return this;
		}
	}

}
