package com.garbetra.profitly.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.HashSet;
import java.util.Set;

public class TabBar extends LinearLayout implements View.OnClickListener{
	
	private final Set<TabSelectionListener> listeners = new HashSet<>();

	public TabBar(Context context) {
		super(context);
	}

	public TabBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Only children present at inflation get this listener. Tabs added later are not wired.
	 */
	private void registerClickListeners() {
		for(int i=0;i<this.getChildCount();i++){
            View child = this.getChildAt(i);
            child.setOnClickListener(this);
        }	
	}

	/**
	 * Add a listener to the tab bar
     */
	public void addListener(TabSelectionListener listener) {
        listeners.add(listener);
	}
	
	/**
	 * Get the tab button that has the specified id
	 * The tab button must explicitly have it's tag set (e.g. android:tag="1" in XML)
	 */
	public TabBarButton getTab(int id){
		// Tags are compared as strings, so id 1 finds a view with android:tag="1".
		return this.findViewWithTag(Integer.toString(id));
	}

	/**
	 * Every child must be a TabBarButton, or the cast throws. Disabled tabs keep their current
	 * selection.
	 */
	@Override
	public void onClick(View v) {
		// Set all other tabs to unselected
		TabBarButton selectedTab = (TabBarButton) v;
        selectedTab.setSelected(true);
		for(int i=0;i<this.getChildCount();i++){
            TabBarButton child = (TabBarButton)this.getChildAt(i);
            if (child != selectedTab && child.isEnabled()) {
                child.setSelected(false);
            }
        }

        for (TabSelectionListener listener : listeners) {
            listener.onTabSelected(selectedTab);
        }
	}

    /**
     * Runs after the subclass has inflated its layout, so the tab children exist.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        registerClickListeners();
    }

    /**
     * Notifies listeners of the selected tab
     */
    public interface TabSelectionListener {
        void onTabSelected(TabBarButton selectedTab);
    }
}
