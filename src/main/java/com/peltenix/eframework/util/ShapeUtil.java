/*
 * Builds filled rounded-rectangle ShapeDrawables, with either one radius or a radius per corner,
 * and can set them as a view's background.
 */
package com.peltenix.eframework.util;

import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.View;

public class ShapeUtil {

    public static ShapeDrawable createRoundRectDrawable(int color, float corners) {
        // RoundRectShape takes eight values, an x and y radius for each corner clockwise from
        // top-left, so each radius is listed twice.
        float[] radii = {corners, corners, corners, corners,
            corners, corners, corners, corners};
        final RoundRectShape shape = new RoundRectShape(radii, null, null);
        ShapeDrawable drawable = new ShapeDrawable(shape);
        drawable.getPaint().setColor(color);
        drawable.getPaint().setStyle(Paint.Style.FILL);
        return drawable;
    }

    public static void setRoundRectBackground(View view,int color, float topLeft, float topRight,float bottomRight, float bottomLeft) {
        float[] radii = {topLeft, topLeft, topRight, topRight,
            bottomRight, bottomRight, bottomLeft, bottomLeft};
        final RoundRectShape shape = new RoundRectShape(radii, null, null);
        ShapeDrawable drawable = new ShapeDrawable(shape);
        drawable.getPaint().setColor(color);
        drawable.getPaint().setStyle(Paint.Style.FILL);
        view.setBackground(drawable);
    }
    public static void setRoundRectBackground(View view,int color, int corners) {
        // The int radius widens to float and is passed for all four corners.
        setRoundRectBackground(view,color, corners, corners, corners, corners);
    }
}
