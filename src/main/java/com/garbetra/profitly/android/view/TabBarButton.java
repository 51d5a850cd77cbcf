/*
 * Tab button whose icon and label come from the tabIcon and tabLabel attributes, and whose colours
 * switch between normal, selected and disabled. The views and the three colours are not set here,
 * so applyColors, setEnabled and setSelected need them filled in first. iconDrawable is read only
 * by the attributes constructor.
 */
package com.garbetra.profitly.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbetra.profitly.android.R;

public class TabBarButton extends LinearLayout {

	ImageView icon;
	
	TextView label;
	
	int normalColor;
	
	int selectedColor;

	int disabledColor;

	private Drawable iconDrawable;

	private String labelText;

	private boolean selected = false;
	
	public TabBarButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Load custom attributes
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TabBarButton);
		// The TypedArray must be recycled after reading.
		this.iconDrawable = a.getDrawable(R.styleable.TabBarButton_tabIcon);
        this.labelText = a.getString(R.styleable.TabBarButton_tabLabel);

        a.recycle();

	}

	public TabBarButton(Context context) {
		super(context);
	}
	
	public void applyColors(){
        // The same colour is used as multiplier and addend. With a channel of 100, a black pixel
        // becomes 100 and a white one 100 + 100 = 200, so the icon takes on that colour.
        LightingColorFilter normal = new LightingColorFilter(normalColor,normalColor);
        iconDrawable.setColorFilter(normal);
        icon.setImageDrawable(iconDrawable);
		label.setText(labelText);
		label.setTextColor(normalColor);
	}

    @Override
	public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
		// Enabling picks the label colour from the current selected flag. Disabling dims the icon
		// to alpha 70 of 255 but leaves the label's alpha unchanged.
		if(enabled){
			iconDrawable.setAlpha(255);
			label.setAlpha(1.0f);
			label.setTextColor(selected ? selectedColor : normalColor);
		} else {
			iconDrawable.setAlpha(70);
			label.setTextColor(disabledColor);
		}
	}

    @Override
    public void setSelected(boolean selected) {
        this.selected = !this.selected && selected;
        if(this.selected){
            LightingColorFilter selectedFilter = new LightingColorFilter(selectedColor, selectedColor);
            iconDrawable.setColorFilter(selectedFilter);
            label.setTextColor(selectedColor);
                        
        } else {
            LightingColorFilter normal = new LightingColorFilter(normalColor, normalColor);
            iconDrawable.setColorFilter(normal);
            label.setTextColor(normalColor);
        }
    }
}
