/*
 * Clips an image view's drawing to an oval fitted to its bounds, which is a circle when the width
 * and height match.
 */
package com.obdadex.roxs2.view.rclayout;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.appcompat.widget.AppCompatImageView;

/** Image view clipped to a round shape (the avatar on the main and profile screens). */
public class RCImageView extends AppCompatImageView {
    public RCImageView(Context context) {
        this(context, null);
    }

    public RCImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The oval spans the view's width and height as they are when the outline is
                // built.
                outline.setOval(0, 0, view.getWidth(), view.getHeight());
            }
        });
        // Clipping makes the content itself follow the outline.
        setClipToOutline(true);
    }
}
