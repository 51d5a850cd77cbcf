/*
 * Back button made of an icon and a title that react to touch. While a finger is down the icon is
 * dimmed and the title turns pressedColor, and release or cancel restores both. The views and both
 * colours are left unset here and must be filled in before applyColors or any touch runs.
 */
package com.garbetra.profitly.android.view;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class NavigationBackButton extends RelativeLayout{

    ImageView icon;

    TextView titleView;

    int normalColor;

    int pressedColor;

    public NavigationBackButton(Context context) {
        super(context);
    }

    public NavigationBackButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void applyColors(){
        LightingColorFilter normal = new LightingColorFilter(normalColor,normalColor);
        icon.getDrawable().setColorFilter(normal);
        icon.getDrawable().setAlpha(255);
        titleView.setTextColor(normalColor);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // super still runs so normal click handling happens, and returning true keeps the rest of
        // the gesture coming here. Other actions, such as ACTION_MOVE, leave the look as it is.
        super.onTouchEvent(event);

        if(event.getAction() == MotionEvent.ACTION_DOWN ){
            icon.getDrawable().setAlpha(100);
            titleView.setTextColor(pressedColor);
        } else if(event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP){
            icon.getDrawable().setAlpha(255);
            titleView.setTextColor(normalColor);
        }

        // Always consume the touch
        return true;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
}
