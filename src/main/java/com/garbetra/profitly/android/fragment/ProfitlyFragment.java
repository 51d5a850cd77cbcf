/*
 * Shared helpers for every screen. On attach it caches the activity's NavigationBar, then sets its
 * title, back or nav button and context button. It also shows the progress view, keeps the screen
 * on during video, and swaps screens in R.id.fragmentContainer. Every bar helper returns early
 * while toolbar is null, which is the case before onAttach or when the activity has no
 * R.id.navBar. The empty hooks, onBookmarkClicked among them, are for subclasses, and MainActivity
 * calls onBookmarkClicked when the context button is pressed.
 */
package com.garbetra.profitly.android.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.garbetra.profitly.android.Profitly;
import com.garbetra.profitly.android.R;
import com.garbetra.profitly.android.view.NavigationBar;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Base of every screen: drives the activity's NavigationBar and changes screens through the
 * activity's fragment manager, in the container R.id.fragmentContainer.
 */
public class ProfitlyFragment extends Fragment {

	/**
	 * One formatter shared by all screens, always in US English, for example "Mar 05, 3:07 PM".
	 */
	static DateFormat dateFormat = new SimpleDateFormat("MMM dd, h:mm a", Locale.US);

	Profitly profitly;

	String backTitle;

	/**
	 * The screen's title, which the next screen gets as its back title.
	 */
	String title;

	/**
	 * The activity's NavigationBar.
	 */
	View toolbar;

	/**
	 * True once the screen has been set up, so a screen coming back from the back stack keeps its
	 * data.
	 */
	boolean restored;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// findViewById returns null when the activity has no view with that id, which is why the
		// helpers below test toolbar.
		toolbar = requireActivity().findViewById(R.id.navBar);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Set once the activity exists, and never set back to false in this class.
		restored = true;
	}

	private NavigationBar navigationBar() {
		// The cast throws ClassCastException if the R.id.navBar view is not a NavigationBar.
		return (NavigationBar) toolbar;
	}

	protected void setTitle(String title) {
		this.title = title;
		if (toolbar != null) navigationBar().setTitle(title);
	}

	protected void setBackTitle(String backTitle) {
		this.backTitle = backTitle;
		showBackButton();
	}

	/**
	 * Shows the back button with the back title, or the nav button on a screen without one.
	 */
	protected void showBackButton() {
		if (toolbar == null) return;
		// A screen whose backTitle was never set shows the nav button instead.
		if (backTitle != null) {
			navigationBar().showBackTitle(backTitle);
		} else {
			navigationBar().showNavButton();
		}
	}

	protected void setupBackButton() {
		showBackButton();
	}

	/**
	 * A screen without a context action: the bar shows, the context button does not.
	 */
	protected void setupToolbar() {
		if (toolbar == null) return;
		toolbar.setVisibility(View.VISIBLE);
		navigationBar().hideContextButton();
	}

	/**
	 * The nav button is shown whatever backTitle holds, and the context button stays hidden.
	 */
	protected void resetToolbar() {
		setupToolbar();
		if (toolbar != null) navigationBar().showNavButton();
	}

	protected void setupMenu() {
		resetToolbar();
	}

	/**
	 * Shows the context button with the given icon; its click reaches onBookmarkClicked.
	 */
	protected void setActionBarIcon(Drawable icon) {
		if (toolbar != null) navigationBar().setContextButtonIcon(icon);
	}

	public void onBookmarkClicked() {
	}

	protected void setLoading(boolean loading) {
		// Before the view exists or after it is destroyed, getView is null and nothing happens. A
		// layout without R.id.progressIndicator is ignored as well.
		View progress = getView() == null ? null : getView().findViewById(R.id.progressIndicator);
		if (progress != null) progress.setVisibility(loading ? View.VISIBLE : View.GONE);
	}

	protected void showLoading() {
		setLoading(true);
	}

	/**
	 * Keeps the screen on while a video plays.
	 */
	void setVideoMode(boolean videoMode) {
		// A fragment that is not attached has no window whose flags could change.
		if (getActivity() == null) return;
		if (videoMode) {
			getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	protected void clearAdapter() {
	}

	protected void resetPaging() {
	}

	protected void resetState() {
	}

	/**
	 * Shows the fragment in place of this screen; back returns here.
	 */
	void showFragment(Fragment fragment) {
		replaceFragment(fragment, true);
	}

	/**
	 * Replaces this screen, and tells whether it could.
	 */
	boolean replaceFragment(Fragment fragment, boolean addToBackStack) {
		// A fragment that is not added has no activity manager to use, so the call reports false.
		if (!isAdded()) return false;
		FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
		// A commit after the state is saved would throw IllegalStateException, so the method
		// returns false and the screen stays as it is.
		if (fragmentManager.isStateSaved()) return false;
		androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction()
				.replace(R.id.fragmentContainer, fragment);
		if (addToBackStack) transaction.addToBackStack(null);
		transaction.commit();
		return true;
	}
}
