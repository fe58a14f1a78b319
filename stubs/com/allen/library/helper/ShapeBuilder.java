/*
 * Stand-in for SuperTextView's ShapeBuilder (library not served): collects a rounded-rectangle
 * shape (corner radius, solid colour, stroke width and colour) and sets it on a view as its
 * background.
 */
package com.allen.library.helper;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

public class ShapeBuilder {
    private float cornersRadius;
    private int solidColor = Color.TRANSPARENT;
    private int strokeWidth;
    private int strokeColor = Color.TRANSPARENT;

    public ShapeBuilder setShapeCornersRadius(float radius) {
        this.cornersRadius = radius;
        return this;
    }

    public ShapeBuilder setShapeSolidColor(int color) {
        this.solidColor = color;
        return this;
    }

    public ShapeBuilder setShapeStrokeWidth(int width) {
        this.strokeWidth = width;
        return this;
    }

    public ShapeBuilder setShapeStrokeColor(int color) {
        this.strokeColor = color;
        return this;
    }

    /** Builds the drawable from the current values and makes it the view's background. */
    public void into(View view) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(cornersRadius);
        drawable.setColor(solidColor);
        drawable.setStroke(strokeWidth, strokeColor);
        view.setBackground(drawable);
    }
}
