package galvovik.formalsuit.menformalphotoeditor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * The editor's photo. A new picture starts fitted and centred in the view; a pinch zooms it about
 * the fingers' focus and a one-finger drag pans it, both through the image matrix.
 */
public class TouchImageView extends ImageView {

    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private float lastX, lastY;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only MATRIX makes the view draw with setImageMatrix; the other scale types ignore it.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is the change since the last callback, so postScale builds up the
                // zoom step by step.
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                        detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // A new picture drops any earlier zoom and pan.
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Before layout the size is 0 and fit() returns early, so a picture set then is fitted
        // here. A resize also resets zoom and pan.
        fit();
    }

    /** Fits the picture into the view, centred. */
    private void fit() {
        if (getDrawable() == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // CENTER keeps the aspect ratio and fits the whole picture, centred. Example: 300x200 in
        // 320x480 scales by 1.067 to 320x213, with 133.5 px above and below.
        matrix.setRectToRect(new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event, including pointer downs and ups, before the pan logic.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Panning is for one finger; a pinch is handled by the scale detector.
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    // The pan steps by the finger's movement since the last event.
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    setImageMatrix(matrix);
                }
                // The last point updates even while pinching, so the pan does not jump when the
                // pinch ends.
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger that stays down continues the pan from where it is.
                int stay = event.getActionIndex() == 0 ? 1 : 0;
                // The action index is the finger going up; with two fingers the other index is the
                // one that stays.
                lastX = event.getX(stay);
                lastY = event.getY(stay);
                break;
        }
        // Every event is consumed, so the moves of a gesture keep arriving here.
        return true;
    }
}
