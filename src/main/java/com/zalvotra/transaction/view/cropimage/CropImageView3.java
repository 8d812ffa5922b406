/*
 * Draws a drawable fitted and centred in the view, darkens everything outside a centred crop frame
 * of the requested aspect ratio, and renders that frame's content into a bitmap of the requested
 * size. frameInImage holds the shared geometry: onDraw scales its image-space rectangle to the
 * screen, and getCropImage maps it back onto a new canvas. setDrawable must be called first. Until
 * then, or while the drawable has no positive intrinsic size, nothing is drawn and no bitmap is
 * returned.
 */
package com.zalvotra.transaction.view.cropimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * 裁剪图片：图片居中显示，裁剪框按给定宽高比居中
 */
public class CropImageView3 extends View {
    private Drawable mDrawable;
    private int mCropWidth;
    private int mCropHeight;
    private Paint mShadowPaint = new Paint();
    private Paint mFramePaint = new Paint();

    public CropImageView3(Context context) {
        super(context);
        init();
    }

    public CropImageView3(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mShadowPaint.setColor(0x99000000);
        mFramePaint.setColor(Color.WHITE);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(3);
    }

    public void setDrawable(Drawable drawable, int cropWidth, int cropHeight) {
        mDrawable = drawable;
        mCropWidth = cropWidth;
        mCropHeight = cropHeight;
        invalidate();
    }

    /**
     * 裁剪框在图片坐标中的位置
     */
    private RectF frameInImage(int iw, int ih) {
        // Finds the largest rectangle of the crop ratio that fits the image, centred. Example: a
        // 1000x500 image with a 300x200 crop gives scale min(3.33, 2.5) = 2.5, a 750x500 frame and
        // the rect (125, 0, 875, 500).
        float scale = Math.min((float) iw / mCropWidth, (float) ih / mCropHeight);
        float w = mCropWidth * scale;
        float h = mCropHeight * scale;
        return new RectF((iw - w) / 2, (ih - h) / 2, (iw + w) / 2, (ih + h) / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mDrawable == null || mDrawable.getIntrinsicWidth() <= 0 || mDrawable.getIntrinsicHeight() <= 0) {
            return;
        }
        int iw = mDrawable.getIntrinsicWidth();
        int ih = mDrawable.getIntrinsicHeight();
        // Fits the image inside the view. For example, a 500x400 view and a 1000x500 image give
        // scale 0.5, a 500x250 picture, left 0 and top 75.
        float scale = Math.min((float) getWidth() / iw, (float) getHeight() / ih);
        float left = (getWidth() - iw * scale) / 2;
        float top = (getHeight() - ih * scale) / 2;
        mDrawable.setBounds((int) left, (int) top, (int) (left + iw * scale), (int) (top + ih * scale));
        mDrawable.draw(canvas);

        RectF f = frameInImage(iw, ih);
        // Maps the same frame to view coordinates; in the example above it becomes (62.5, 75,
        // 437.5, 325).
        RectF frame = new RectF(left + f.left * scale, top + f.top * scale, left + f.right * scale, top + f.bottom * scale);
        // Four shadow bands above, below, left and right of the frame leave the frame itself
        // undimmed.
        canvas.drawRect(0, 0, getWidth(), frame.top, mShadowPaint);
        canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), mShadowPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, mShadowPaint);
        canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, mShadowPaint);
        canvas.drawRect(frame, mFramePaint);
    }

    /**
     * 裁剪框内的图片，大小为 setDrawable 给定的宽高
     */
    public Bitmap getCropImage() {
        if (mDrawable == null || mDrawable.getIntrinsicWidth() <= 0 || mDrawable.getIntrinsicHeight() <= 0) {
            return null;
        }
        int iw = mDrawable.getIntrinsicWidth();
        int ih = mDrawable.getIntrinsicHeight();
        RectF f = frameInImage(iw, ih);
        Bitmap bitmap = Bitmap.createBitmap(mCropWidth, mCropHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The scale comes first and the translate second, so each image point is shifted by the
        // frame origin before it is scaled. With the example frame the factor is 300/750 = 0.4,
        // image point (125, 0) lands at (0, 0) and (875, 500) at (300, 200).
        canvas.scale(mCropWidth / f.width(), mCropHeight / f.height());
        canvas.translate(-f.left, -f.top);
        // Draws the whole image at its intrinsic size, so the canvas transform alone picks out the
        // frame.
        mDrawable.setBounds(0, 0, iw, ih);
        mDrawable.draw(canvas);
        // onDraw sets the on-screen bounds again before it draws, so this redraw restores the
        // bounds that were replaced above.
        invalidate();
        return bitmap;
    }
}
