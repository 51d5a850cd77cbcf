package com.garbetra.profitly.android.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashSet;
import java.util.Set;

/**
 * NavigationBar_ assigns the views after inflation, so methods that touch them only work once
 * onFinishInflate has run.
 */
public class NavigationBar extends RelativeLayout {
    Button navButton;

    TextView titleView;

    NavigationBackButton backButton;

    ViewGroup leftContainer;

    Button contextButton;

    RelativeLayout titleLayout;

    /**
     * Adding the same listener twice notifies it once, and notification order is not defined.
     */
    private final Set<NavigationBarListener> listeners = new HashSet<>();

    public NavigationBar(Context context) {
        super(context);
    }

    public NavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Add a listener to the NavigationBar
     */
    public void addListener(NavigationBarListener listener) {
        listeners.add(listener);
    }

    /**
     * Align the nav title to the right.
     * Otherwise it is centered.
     */
    public void alignTitle(boolean onTheRight){
        // Gravity applies to the title layout's children, so titleView moves with it.
        if(onTheRight){
            titleLayout.setGravity(Gravity.RIGHT);
        } else {
            titleLayout.setGravity(Gravity.CENTER);
        }
    }

    /**
     * The context must be an AppCompatActivity. The back stack is popped synchronously before
     * listeners run, so they see the fragment state after the pop.
     */
    void handleBack() {
        ((AppCompatActivity) getContext()).getSupportFragmentManager().popBackStackImmediate();
        for (NavigationBarListener listener : listeners) {
            listener.onBackClicked();
        }
    }

    void handleContextClick() {
        for (NavigationBarListener listener : listeners) {
            listener.onContextClicked();
        }
    }

    /**
     * Hide the context button.
     */
    public void hideContextButton() {
        contextButton.setVisibility(GONE);
    }

    void handleNavClick() {
        for (NavigationBarListener listener : listeners) {
            listener.onNavButtonClicked();
        }
    }

    /**
     * Remove a listener from the NavigationBar
     */
    public void removeListener(NavigationBarListener listener) {
        listeners.remove(listener);
    }

    /**
     * Show the back button & set title.
     * Hide the navButton.
     */
    public void showBackTitle(String title) {
        backButton.setVisibility(VISIBLE);
        backButton.setTitle(title);
        navButton.setVisibility(GONE);
    }

    /**
     * Show the context button & set its background drawable, if one is given.
     */
    public void setContextButtonIcon(Drawable drawable) {
        // A null drawable changes nothing and leaves the button's visibility as it was.
        if(drawable  != null){
            contextButton.setBackground(drawable);
            contextButton.setVisibility(VISIBLE);
        }
    }

    /**
     * Show the nav button.
     * Hide the back button.
     */
    public void showNavButton() {
        backButton.setVisibility(GONE);
        navButton.setVisibility(VISIBLE);
    }

    /**
     * Set the nav title.
     */
    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Listeners for the action items
     */
    public interface NavigationBarListener {
        void onNavButtonClicked();

        void onBackClicked();

        void onContextClicked();
    }
}
