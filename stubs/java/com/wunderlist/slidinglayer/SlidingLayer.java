// Stand-in for SlidingLayer 1.2 (com.wunderlist.slidinglayer, not served here): only the members the
// app calls. A FrameLayout that slides up from its bottom edge: closed (hidden), preview (its top
// previewOffsetDistance pixels show) or opened. In preview a drag up opens it and a drag down closes
// it. Moves animate translationY, and the listener hears each start and end.
package com.wunderlist.slidinglayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Unlike SlidingLayer, which can stick to any side set in XML or by setStickTo, this stub reads
 * none of the layout's custom attributes and only slides up from the bottom. A drag in preview
 * does not follow the finger: once past the touch slop it runs a fixed 300 ms animation to opened
 * or closed.
 */
public class SlidingLayer extends FrameLayout {
    public interface OnInteractListener {
        void onOpen();
        void onShowPreview();
        void onClose();
        void onOpened();
        void onPreviewShowed();
        void onClosed();
    }

    private static final int CLOSED = 0, PREVIEW = 1, OPENED = 2;
    private int state = CLOSED;
    private int previewOffsetDistance = -1;
    private OnInteractListener listener;
    private float downY;

    public SlidingLayer(Context context) {
        this(context, null);
    }

    public SlidingLayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingLayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setVisibility(INVISIBLE);
    }

    public void setOnInteractListener(OnInteractListener listener) {
        this.listener = listener;
    }

    public void setPreviewOffsetDistance(int previewOffsetDistance) {
        this.previewOffsetDistance = previewOffsetDistance;
        if (state == PREVIEW) setTranslationY(offset(PREVIEW));
    }

    public boolean isInPreviewMode() {
        return state == PREVIEW;
    }

    public void openPreview(boolean smoothAnimation) {
        if (previewOffsetDistance == -1) throw new IllegalStateException("A preview offset distance must be set before opening the preview");
        move(PREVIEW, smoothAnimation);
    }

    public void openLayer(boolean smoothAnimation) {
        move(OPENED, smoothAnimation);
    }

    public void closeLayer(boolean smoothAnimation) {
        move(CLOSED, smoothAnimation);
    }

    private float offset(int target) {
        return target == OPENED ? 0 : target == PREVIEW ? Math.max(0, getHeight() - previewOffsetDistance) : getHeight();
    }

    private void move(int target, boolean smooth) {
        if (target == state) return;
        state = target;
        if (target != CLOSED) setVisibility(VISIBLE);
        if (listener != null) {
            if (target == OPENED) listener.onOpen();
            else if (target == PREVIEW) listener.onShowPreview();
            else listener.onClose();
        }
        Runnable end = () -> {
            if (state != target) return;
            if (target == CLOSED) setVisibility(INVISIBLE);
            if (listener == null) return;
            if (target == OPENED) listener.onOpened();
            else if (target == PREVIEW) listener.onPreviewShowed();
            else listener.onClosed();
        };
        animate().cancel();
        if (smooth) {
            animate().translationY(offset(target)).setDuration(300).withEndAction(end);
        } else {
            setTranslationY(offset(target));
            end.run();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setTranslationY(offset(state));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return drag(event) || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return drag(event) || state == PREVIEW || super.onTouchEvent(event);
    }

    /** In preview, a vertical drag past the touch slop opens (up) or closes (down) the layer. */
    private boolean drag(MotionEvent event) {
        if (state != PREVIEW) return false;
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) downY = event.getY();
        float dy = event.getY() - downY;
        if (event.getActionMasked() != MotionEvent.ACTION_MOVE || Math.abs(dy) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) return false;
        if (dy < 0) openLayer(true);
        else closeLayer(true);
        return true;
    }
}
