package galvovik.formalsuit.menformalphotoeditor.stickers;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import galvovik.formalsuit.menformalphotoeditor.R;

/**
 * A sticker over the editor's photo. It covers the editor, draws its image centred and moved by
 * (moveX, moveY), turned and scaled about the image's centre, with the push handle at the image's
 * bottom-right corner. One finger on the image drags it; one finger on the handle turns and scales
 * the image so that the corner follows the finger. Touches elsewhere pass to the views below.
 */
public class SingleFingerView extends FrameLayout {

    /**
     * The mode is chosen once at ACTION_DOWN and holds for the whole gesture; NONE means the touch
     * was not taken.
     */
    private static final int NONE = 0, DRAG = 1, PUSH = 2;

    private final ImageView mView, mPushView;
    private float moveX, moveY, angle, scale = 1;
    private float lastX, lastY;
    private int mode = NONE;

    public SingleFingerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mView = new ImageView(context);
        // Both children are centred, so a zero translation puts them at the editor's centre. This
        // is why touch points are measured from half the view's size.
        addView(mView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mPushView = new ImageView(context);
        mPushView.setImageResource(R.drawable.push_handle);
        // Added after the image, so the handle draws above it.
        addView(mPushView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setDrawable(Drawable drawable) {
        mView.setImageDrawable(drawable);
        // A new picture resets move, turn and scale, so every sticker starts centred, upright and
        // at its own size.
        moveX = moveY = angle = 0;
        scale = 1;
        apply();
    }

    public void setStickerAlpha(float alpha) {
        mView.setAlpha(alpha);
    }

    public void showPushView() {
        mPushView.setVisibility(VISIBLE);
    }

    public void hidePushView() {
        mPushView.setVisibility(INVISIBLE);
    }

    /** The image's corner vector from its centre, unturned and unscaled. */
    private float halfW() {
        Drawable d = mView.getDrawable();
        // With no drawable both halves are 0, so no touch lands on the image and the handle sits
        // at the move point.
        return d == null ? 0 : d.getIntrinsicWidth() / 2f;
    }

    private float halfH() {
        Drawable d = mView.getDrawable();
        return d == null ? 0 : d.getIntrinsicHeight() / 2f;
    }

    private void apply() {
        mView.setTranslationX(moveX);
        mView.setTranslationY(moveY);
        mView.setRotation(angle);
        mView.setScaleX(scale);
        mView.setScaleY(scale);
        // The handle goes to the corner (halfW, halfH), scaled, then turned by the angle and
        // offset by the move. Example: a 200x240 image at 90 degrees and scale 2 gives the corner
        // (200, 240) turned to (-240, 200).
        double rad = Math.toRadians(angle);
        float cx = halfW() * scale, cy = halfH() * scale;
        mPushView.setTranslationX(moveX + (float) (cx * Math.cos(rad) - cy * Math.sin(rad)));
        mPushView.setTranslationY(moveY + (float) (cx * Math.sin(rad) + cy * Math.cos(rad)));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch points relative to the editor's centre, then to the image's centre.
        float px = event.getX() - getWidth() / 2f, py = event.getY() - getHeight() / 2f;
        float x = px - moveX, y = py - moveY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mode = NONE;
                // The handle is tested first, so it wins where it overlaps the image. Its hit area
                // is a circle whose radius is half its larger side.
                if (mPushView.getVisibility() == VISIBLE
                        && Math.hypot(px - mPushView.getTranslationX(), py - mPushView.getTranslationY())
                        <= Math.max(mPushView.getWidth(), mPushView.getHeight()) / 2f) {
                    mode = PUSH;
                } else {
                    // The point turned back and unscaled into the image's own frame.
                    double rad = Math.toRadians(-angle);
                    // This inverts apply(): turn by minus the angle, then divide by the scale.
                    double ux = (x * Math.cos(rad) - y * Math.sin(rad)) / scale;
                    double uy = (x * Math.sin(rad) + y * Math.cos(rad)) / scale;
                    if (Math.abs(ux) <= halfW() && Math.abs(uy) <= halfH()) {
                        mode = DRAG;
                    }
                }
                lastX = event.getX();
                lastY = event.getY();
                // Returning false on DOWN lets the gesture fall through to the photo below, and
                // its later events do not come here.
                return mode != NONE;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    moveX += event.getX() - lastX;
                    moveY += event.getY() - lastY;
                } else if (mode == PUSH && (x != 0 || y != 0)) {
                    // This runs only when the finger is off the image's centre. There, hypot would
                    // be 0 and set the scale to 0, which the DOWN hit test divides by. Scale is
                    // the finger's distance over the unscaled corner's distance, and the angle is
                    // the finger's direction minus the corner's. Example: corner (100, 120) and
                    // finger (-240, 200) give 312.4 / 156.2 = 2, and 140.2 - 50.2 = 90 degrees.
                    scale = (float) (Math.hypot(x, y) / Math.hypot(halfW(), halfH()));
                    angle = (float) Math.toDegrees(Math.atan2(y, x) - Math.atan2(halfH(), halfW()));
                }
                lastX = event.getX();
                lastY = event.getY();
                apply();
                return true;
            default:
                // UP, CANCEL and any other action end the gesture; the next one needs a new DOWN
                // on the image or handle.
                mode = NONE;
                return true;
        }
    }
}
