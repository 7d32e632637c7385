/*
 * Picks a corner radius for each loaded bitmap and hands the drawing to RoundedBitmapDisplayer.
 */
package com.solverex.ai.util;

import android.graphics.Bitmap;

import com.solverex.ai.app.AngApplication;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Rounds the corners by borderRadius (dp), or by minimalRadius (dp) when the picture is too small
 * to take the full radius.
 */
public class SizedBitmapDisplayer implements BitmapDisplayer {
    private final int borderRadius;
    private final int minimalRadius;

    public SizedBitmapDisplayer(int borderRadius, int minimalRadius) {
        this.borderRadius = borderRadius;
        this.minimalRadius = minimalRadius;
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        float density = AngApplication.screenDensity();
        // dp to pixels, truncated: borderRadius 10 at density 3 gives 30.
        int radius = (int) (borderRadius * density);
        // A side shorter than two radii can't hold both corners: with 30px, a 50x80 bitmap has 50
        // < 60, so minimalRadius 4 gives 12px. minimalRadius itself isn't checked against the
        // size.
        if (Math.min(bitmap.getWidth(), bitmap.getHeight()) < radius * 2) {
            radius = (int) (minimalRadius * density);
        }
        new RoundedBitmapDisplayer(radius).display(bitmap, imageAware, loadedFrom);
    }
}
