package com.garbetra.profitly.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.HashMap;
import java.util.Map;

public final class NavigationDrawerFragment_ extends NavigationDrawerFragment implements HasViews {

	/**
	 * Holds the created view so internalFindViewById works until onDestroyView clears it.
	 */
	private View rootView;
	private final OnViewChangedNotifier injectionHelper = new OnViewChangedNotifier();
	private final Map<Class<?>, Object> beanCache = new HashMap<>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		rootView = view;
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		rootView = null;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		injectionHelper.notifyViewChanged(this);
	}

	@Override
	public <T extends View> T internalFindViewById(int id) {
		// Null before the view exists and after onDestroyView.
		return (rootView == null) ? null : rootView.findViewById(id);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Makes this fragment's notifier current during super.onCreate, so listeners registered then
		// attach here, then restores the previous one for any enclosing fragment.
		OnViewChangedNotifier previousInjector = OnViewChangedNotifier.replaceNotifier(injectionHelper);
		onPreCreate(savedInstanceState);

		super.onCreate(savedInstanceState);

		OnViewChangedNotifier.replaceNotifier(previousInjector);
	}

	private void onPreCreate(Bundle savedInstanceState) {
	}
}
