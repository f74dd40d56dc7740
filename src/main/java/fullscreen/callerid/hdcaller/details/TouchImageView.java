package fullscreen.callerid.hdcaller.details;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that fits its image, zooms it with a pinch (1x to 4x) and moves it with a drag
 * while zoomed. The listener hears of every move.
 */
public class TouchImageView extends ImageView {

	public interface OnTouchImageViewListener {
		void onMove();
	}

	private static final float MAX_ZOOM = 4f;
	private final Matrix matrix = new Matrix();
	private float currentZoom = 1f;
	private final PointF last = new PointF();
	private ScaleGestureDetector scaleDetector;
	private OnTouchImageViewListener touchImageViewListener;

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float factor = Math.max(1f / currentZoom, Math.min(detector.getScaleFactor(), MAX_ZOOM / currentZoom));
				currentZoom *= factor;
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				moved();
				return true;
			}
		});
	}

	public void setOnTouchImageViewListener(OnTouchImageViewListener listener) {
		touchImageViewListener = listener;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	// shows the whole image centred, unzoomed
	private void fitImage() {
		Drawable d = getDrawable();
		if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0) {
			return;
		}
		RectF image = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.setRectToRect(image, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		currentZoom = 1f;
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			last.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() == 1 && !scaleDetector.isInProgress() && isZoomed()) {
				matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
				moved();
			}
			last.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// the finger that stays carries on the drag from where it is
			int stays = event.getActionIndex() == 0 ? 1 : 0;
			last.set(event.getX(stays), event.getY(stays));
			break;
		}
		return true;
	}

	// keeps the image on the screen: centred along a side it does not fill, edge to edge otherwise
	private void moved() {
		RectF shown = shownImage();
		float dx = keepOn(shown.left, shown.right, getWidth());
		float dy = keepOn(shown.top, shown.bottom, getHeight());
		matrix.postTranslate(dx, dy);
		setImageMatrix(matrix);
		if (touchImageViewListener != null) {
			touchImageViewListener.onMove();
		}
	}

	private static float keepOn(float start, float end, float size) {
		if (end - start <= size) {
			return (size - start - end) / 2;
		}
		if (start > 0) {
			return -start;
		}
		return end < size ? size - end : 0;
	}

	// where the image stands on the view
	private RectF shownImage() {
		Drawable d = getDrawable();
		RectF rect = new RectF(0, 0, d == null ? 0 : d.getIntrinsicWidth(), d == null ? 0 : d.getIntrinsicHeight());
		matrix.mapRect(rect);
		return rect;
	}

	public float getCurrentZoom() {
		return currentZoom;
	}

	public boolean isZoomed() {
		return currentZoom > 1f;
	}

	/** The part of the image on the screen, as fractions of its width and height. */
	public RectF getZoomedRect() {
		RectF shown = shownImage();
		if (shown.width() <= 0 || shown.height() <= 0) {
			return new RectF(0, 0, 1, 1);
		}
		RectF rect = new RectF(-shown.left / shown.width(), -shown.top / shown.height(),
				(getWidth() - shown.left) / shown.width(), (getHeight() - shown.top) / shown.height());
		rect.intersect(0, 0, 1, 1);
		return rect;
	}

	/** The point of the image at the centre of the view, as fractions of its width and height. */
	public PointF getScrollPosition() {
		RectF rect = getZoomedRect();
		return new PointF(rect.centerX(), rect.centerY());
	}
}
