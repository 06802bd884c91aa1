package com.cylavan.banma.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 数字进度条
 *
 */
public class CircleProgress extends View {

    /**
     * Width and height are set only in onMeasure, so onDraw must not run before a measure pass.
     */
    private int width = 0;
    private int height = 0;
    private int x = 0;
    private int y = 0;
    private int radius;
    private int TextSize = 26;

    /**
     * The power set, in percent; none counts as 0, an empty fill. topHeight, the fill's top, is
     * worked out from it and the height, again by onMeasure for each new height.
     */
    private double power = 0;
    private int topHeight;
    Bitmap src;
    Paint paint;

    private String PowerLable ="100%";

    public CircleProgress(Context context) {
        super(context);
        Init();
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init();
    }

    public CircleProgress(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        Init();
    }

    private void Init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(2);
    }
    /**
     * Layers are drawn in order: white disc, then the fill bitmap, then the outline stroked on
     * top. src is created in onMeasure, so it is never null here after a measure pass.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //画背景圆和电量填充
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(x, y, radius, paint);
        canvas.drawBitmap(src, 0,topHeight, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xFF37add5);
        paint.setStrokeWidth(2);
        canvas.drawCircle(x, y, radius, paint);

        //画中间字符
        paint.setColor(Color.BLUE);
        paint.setStrokeWidth(0.5f);
        paint.setTextSize(TextSize);
        paint.setStyle(Paint.Style.FILL);
        float w = paint.measureText(PowerLable);
        canvas.drawText(PowerLable, x - w / 2.0f, y - 10, paint);
        canvas.drawText("电量", x - w / 2.0f, y + 20, paint);
    }

    /**
     * The circle is drawn shifted up by topHeight. Once the bitmap is placed at topHeight, only
     * the lower part of the circle lands inside the view.
     */
    private Bitmap makeSrc() {
        Bitmap bm =Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Canvas c = new Canvas(bm);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(0xFF37add5);
        c.drawCircle(x, y - topHeight, radius, p);
        return bm;
    }

    /**
     * Text that cannot be parsed counts as 0. That gives the label "0.0%" and an empty fill.
     */
    public void setPower(String power) {
        double p = 0;
        try {
            p = Double.parseDouble(power);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The label comes from a double, so "25" is shown as "25.0%".
        PowerLable = p + "%";
        this.power = p;
        // Rounds to the nearest pixel. For example, height 200 and p 25 give 200 * 0.75 + 0.5 =
        // 150.5, which becomes 150.
        topHeight = (int) (height * (1 - p/100) + 0.5);
        // The fill bitmap is drawn for topHeight, so a measured view makes it again.
        if (src != null) {
            src = makeSrc();
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default measure comes first, so the square size set below is the one kept.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getRealSize(widthMeasureSpec);
        height = width;
        // A power set before the first measure, or before a new height, is kept.
        topHeight = (int) (height * (1 - power/100) + 0.5);
        setMeasuredDimension(width, height);
        x = width / 2;
        y = height / 2;
        radius = width / 2;
        src = makeSrc();
    }

    private int getRealSize(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        int result = size;

        // wrap_content (AT_MOST) takes the room offered, as an exact size does. With no room
        // offered at all, the size comes from the current radius plus 4; on the first pass radius
        // is still 0, so this gives 4.
        if (mode == MeasureSpec.UNSPECIFIED) {
            result = radius * 2 + 4;
        }

        return result;
    }
}
