/*
 * Paints opaque white over its whole area, then erases a centred circle or square so whatever lies
 * beneath shows through a transparent window. The window's size comes from the photo
 * configuration's Offset scaled against the shorter side, and its shape from Circular, so
 * setConfiguration must be called before the first draw.
 */
package com.elrino.brightbooking.display.activities.views.visitorRegistration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Draws a white overlay with a transparent circular or square cut-out for the photo.
 */
public class VisitorRegistrationPhotoViewport extends ViewGroup {
    public VisitorRegistrationPhotoViewport(Context context) {
        super(context);
    }

    public VisitorRegistrationPhotoViewport(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VisitorRegistrationPhotoViewport(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The sizes of the incoming measure specs are used as the measured size.
        setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.getSize(heightMeasureSpec));
    }

    /**
     * No children are positioned; the view only paints the overlay in dispatchDraw.
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {

    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // A software layer gives the view its own bitmap, so the CLEAR mode below erases the white
        // to transparency instead of painting over it.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        Paint clear = new Paint(Paint.ANTI_ALIAS_FLAG);
        clear.setColor(-1);
        canvas.drawRect(new RectF(0, 0, getWidth(), getHeight()), clear);

        float c = getWidth() / 2;
        float c2 = getHeight() / 2;

        // Half of Offset times the shorter side: for an 800 by 600 view with Offset 0.8, radius is
        // 600 * 0.8 / 2 = 240, so the cut-out spans 480 pixels centred at (400, 300).
        float radius = (getWidth() > getHeight() ? getHeight() * mPhotoConfiguration.Offset : getWidth() * mPhotoConfiguration.Offset) / 2;

        clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        if (mPhotoConfiguration.Circular){
            canvas.drawCircle(c, c2, radius, clear);
        } else {
            canvas.drawRect(c - radius, c2 - radius, c + radius, c2 + radius, clear);
        }
    }

   private ViewVisitorRegistrationActivity.PhotoConfiguration mPhotoConfiguration;
    public void setConfiguration(ViewVisitorRegistrationActivity.PhotoConfiguration photoConfiguration) {
        mPhotoConfiguration = photoConfiguration;
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        return false;
    }
}
