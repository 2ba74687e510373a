package com.pelrovan.admob.click;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * Gives the ClickView, at the next global layout, the 320 x 48 dp size that onAttachedToWindow
 * could not give it, then removes itself.
 */
class ClickViewLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ClickView clickView;

    ClickViewLayoutListener(ClickView clickView) {
        this.clickView = clickView;
    }

    @Override
    public void onGlobalLayout() {
        ViewGroup.LayoutParams localParams = clickView.getLayoutParams();
        float density = clickView.getContext().getResources().getDisplayMetrics().density;
        // For example, a density of 2.0 gives 640 x 96 pixels. The int cast truncates any
        // fraction.
        localParams.width = (int) (320.0F * density);
        localParams.height = (int) (48.0F * density);
        clickView.setLayoutParams(localParams);
        // Removing itself after the first pass keeps every later layout from setting the size
        // again.
        clickView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }
}
