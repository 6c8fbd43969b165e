package com.solsano.cpprhgj.myqianming.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** A board to sign on with a finger, over a background picture; gives the signed picture back. */
public class ScrawlBoardView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private Bitmap background;
    private Bitmap board;
    private Canvas canvas;

    public ScrawlBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6 * context.getResources().getDisplayMetrics().density);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        clearScrawlBoard();
    }

    public void setBackgroud(Bitmap bitmap) {
        background = bitmap;
        clearScrawlBoard();
    }

    /** Wipes the strokes, leaving the background. */
    public void clearScrawlBoard() {
        board = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        canvas = new Canvas(board);
        canvas.drawColor(Color.WHITE);
        if (background != null) {
            canvas.drawBitmap(background, 0, 0, null);
        }
        invalidate();
    }

    public Bitmap getSrawBoardBitmap() {
        return board;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.reset();
                path.moveTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                path.lineTo(event.getX(), event.getY());
                canvas.drawPath(path, paint);
                invalidate();
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas c) {
        c.drawBitmap(board, 0, 0, null);
    }
}
