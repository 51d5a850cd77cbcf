/*
 * Wraps each background given to the button in a one-layer LayerDrawable that recomputes its
 * colour filter and alpha whenever the view's drawable state changes. Because the wrapper reports
 * itself as stateful, the view pushes those state changes to it.
 */
package com.garbetra.profitly.android.view;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import com.garbetra.profitly.android.R;

/**
 * Tints the background.
 * Set Alpha to 100 when it is Pressed or Disabled.
 * Set Alpha to 255 when it is Enabled and Not Pressed.
 */
public class CustomButton extends AppCompatButton {

  public CustomButton(Context context) {
    super(context);
  }

  public CustomButton(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public CustomButton(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  public void setBackground(Drawable background) {
    // Every call wraps its argument, so passing back a background that is already wrapped nests
    // another layer around it.
    super.setBackground(new TintedLayerDrawable(background));
  }

  protected class TintedLayerDrawable extends LayerDrawable {

    protected final int dimmedAlpha = 100;
    protected final int fullAlpha = 255;
    final int tintColor = ContextCompat.getColor(getContext(), R.color.profitlyLightGreen);
    /**
     * LightingColorFilter multiplies each channel by the first colour and adds the second,
     * clamping at 255. With 128 in both, a black pixel becomes 128, and a white one becomes 128 +
     * 128, capped at 255.
     */
    protected final ColorFilter normalFilter = new LightingColorFilter(tintColor, tintColor);
    protected final ColorFilter pressedFilter = new LightingColorFilter(tintColor, tintColor);

    public TintedLayerDrawable(Drawable drawable) {
      super(new Drawable[]{drawable});
    }


    @Override
    public boolean isStateful() {
      return (true);
    }

    @Override
    protected boolean onStateChange(int[] states) {
      boolean enabled = false;
      boolean pressed = false;

      // The array lists only the states that are on, so a missing state_enabled means disabled.
      // For example, {state_enabled} gives alpha 255, {state_enabled, state_pressed} gives 100,
      // and an empty array takes the disabled branch.
      for (int state : states) {
        if (state == android.R.attr.state_enabled) {
          enabled = true;
        } else if (state == android.R.attr.state_pressed) {
          pressed = true;
        }
      }

      // mutate keeps the filter and alpha changes from spreading to other drawables built from the
      // same resource.
      mutate();

      if (enabled && pressed) {
        setColorFilter(pressedFilter);
        setAlpha(dimmedAlpha);
      } else if (!enabled) {
        setColorFilter(normalFilter);
        setAlpha(dimmedAlpha);
      } else {
        setColorFilter(normalFilter);
        setAlpha(fullAlpha);
      }

      invalidateSelf();

      return super.onStateChange(states);
    }
  }
}
