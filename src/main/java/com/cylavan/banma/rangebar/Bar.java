/*
 * Draws the range bar's nine-patch track with interior tick nodes and snaps a thumb's x position
 * to the nearest tick. Ticks are spaced over the length minus an 80-pixel inset at each end.
 */
package com.cylavan.banma.rangebar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.NinePatchDrawable;

import com.cylavan.banma.R;

class Bar {
    private Context mctx;
    private final float mLeftX, mRightX, mY;
    private final Paint mPaint;
    private Resources mResources;
    private int mNumSegments;
    private float mTickDistance;

    Bar(Context ctx, float x, float y, float length, int tickCount, Resources resources) {
    	mctx = ctx;
        mResources = resources;
        mLeftX = x;
        mRightX = x + length;
        mY = y;
        mNumSegments = tickCount - 1;
        // Example: a length of 960 with 5 ticks gives 4 segments, each (960-160)/4 = 200 wide. A
        // tickCount of 1 divides by zero.
        mTickDistance = (length - 160) / mNumSegments;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
    }

    void draw(Canvas canvas) {
    	NinePatchDrawable np = (NinePatchDrawable)mResources.getDrawable(R.drawable.vehicle_slider_bg);
    	np.setBounds((int)(mLeftX), (int)(mY - 40), (int)(mRightX),(int)(mY + 40));
    	np.draw(canvas);
        drawTicks(canvas);
    }

    float getLeftX() {
        return mLeftX;
    }

    float getRightX() {
        return mRightX;
    }

    int getNearestTickIndex(Thumb thumb) {
        // Adding half a spacing before truncating rounds to the nearest tick. With left 0, spacing
        // 200 and the thumb at 390: (390-80+100)/200 = 2.05, so the index is 2.
        return (int) ((thumb.getX() - mLeftX - 80 + (mTickDistance / 2) ) / mTickDistance);
    }

    void setTickCount(int tickCount) {
    	float length = mRightX - mLeftX;
        mNumSegments = tickCount - 1;
        mTickDistance = (length - 160) / mNumSegments;
    }

   
    float getNearestTickCoordinate(Thumb thumb) {
        final int nearestTickIndex = getNearestTickIndex(thumb);
        // 20 + 60 is the same 80-pixel inset, so with left 0 and spacing 200, index 2 maps back to
        // x = 480.
        return mLeftX + 20 + nearestTickIndex * mTickDistance + 60;
    }

    private void drawTicks(Canvas canvas) {
        float x ;
        // Only interior ticks get a node, for i from 1 to segments minus one. Each node is centred
        // vertically on mY.
        for (int i=1;i<mNumSegments;i++) {
        	x = i * mTickDistance;
        	Bitmap src = BitmapFactory.decodeResource(mResources, R.drawable.vehicle_slider_node);
        	Rect srcRect = new Rect(0,0,src.getWidth(),src.getHeight());
        	RectF arrRect = new RectF(x + 60, mY - src.getHeight()/2, x + 60 + src.getWidth(),mY + src.getHeight()/2);
        	
        	canvas.drawBitmap(src, srcRect, arrRect, mPaint);
        }
    }
}
