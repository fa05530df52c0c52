/*
 * Animates a view's layout width linearly between two values. setParams must run before the
 * animation starts, because the start and delta fields otherwise stay 0 and every frame sets the
 * width to 0.
 */
package com.cyvetro.rev.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ResizeAnimation extends Animation {
  private int startwidth;
  private int deltawidth;
  private View view;


  public ResizeAnimation(View v) {
    this.view = v;
  }

  @Override
  protected void applyTransformation(float interpolatedTime, Transformation t) {
   
    // For example, setParams(100, 300) gives a delta of 200, so at interpolated time 0.5 the width
    // is 100 + 200 × 0.5 = 200.
    view.getLayoutParams().width = (int) (startwidth + deltawidth * interpolatedTime);
    view.requestLayout();
  }

  public void setParams(int startwidth, int endwidth) {
	  this.startwidth = startwidth;
      this.deltawidth = endwidth - startwidth;
  }
  
  @Override
  public void setDuration(long durationMillis) {
    super.setDuration(durationMillis);
  }

  @Override
  public boolean willChangeBounds() {
    return true;
  }
}
