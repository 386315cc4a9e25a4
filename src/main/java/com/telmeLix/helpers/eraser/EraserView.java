/*
 * Lets the user erase and restore the background of a picture with brush strokes, or erase with a
 * tap-based flood fill or colour fill. Every action draws into the mask, and compose rebuilds
 * tmpBitmap from startBitmap minus the mask. Each stroke or fill is also kept as a Step, so undo
 * and redo can clear the mask and replay the remaining steps in order. The owner must set
 * startBitmap, tmpBitmap, bmpForCanvas, maskCanvas (drawing into bmpForCanvas) and colorFlood, all
 * the same size, before the first draw or touch.
 */
package com.telmeLix.helpers.eraser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Erases the background of startBitmap. bmpForCanvas (drawn through maskCanvas) is the mask of the erased
 * pixels; tmpBitmap is startBitmap with the masked pixels made transparent.
 */
public class EraserView extends View {

	/**
	 * touchStart gets the raw event position, without OFFSET; the fill callbacks get true when the
	 * tap erased nothing.
	 */
	public interface EraseInterface {
		void touchStart(float x, float y);
		void touchUp();
		void successFlood(boolean empty);
		void successColorFill(boolean empty);
	}

	// how far a colour may be from the touched one and still count as the same
	private static final int TOLERANCE = 32;

	/**
	 * colorFlood must be as large as tmpBitmap, because fill writes a full w*h pixel array into
	 * it.
	 */
	public Bitmap startBitmap, tmpBitmap, bmpForCanvas, colorFlood;
	public Canvas maskCanvas;
	public boolean floodFill, colorFill, eraser, drawAll;
	public boolean enableDrawCircles = true;
	/**
	 * Subtracted from the y of brush strokes only; fill taps use the event position unchanged.
	 */
	public int OFFSET;
	/**
	 * Stroke widths are multiplied by this, so a width of 20 at density 2 draws a 40-pixel stroke.
	 */
	public float scale;

	private EraseInterface listener;
	private Paint paint = new Paint();
	private Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint dstOutPaint = new Paint();
	private Path path;
	private float mX, mY;
	private boolean touched;
	/**
	 * Starting a new stroke or fill clears undoneSteps, so redo only reaches steps undone since
	 * the last new action.
	 */
	private ArrayList<Step> steps = new ArrayList<>();
	private ArrayList<Step> undoneSteps = new ArrayList<>();

	// one erase/restore stroke (path, paint) or one flood/colour fill (fill)
	private static class Step {
		Path path;
		Paint paint;
		Bitmap fill;

		void draw(Canvas canvas) {
			if (fill != null)
				canvas.drawBitmap(fill, 0, 0, null);
			else
				canvas.drawPath(path, paint);
		}
	}

	public EraserView(Context context) {
		this(context, null);
	}

	public EraserView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scale = getResources().getDisplayMetrics().density;
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		circlePaint.setStyle(Paint.Style.STROKE);
		circlePaint.setColor(Color.RED);
		circlePaint.setStrokeWidth(2 * scale);
		dstOutPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
	}

	public void setListener(EraseInterface listener) {
		this.listener = listener;
	}

	/** restore: strokes bring the original pixels back */
	public void setErase() {
		eraser = true;
		// CLEAR wipes mask pixels, so compose shows the original pixels there again.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	}

	/** erase: strokes make the pixels transparent */
	public void setDraw() {
		eraser = false;
		// With no xfermode the black paint adds opaque mask pixels, which compose then cuts out of
		// the picture.
		paint.setXfermode(null);
	}

	public void setScratchWidth(int width) {
		paint.setStrokeWidth(width * scale);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (tmpBitmap == null)
			return;
		// The owner can set drawAll to force tmpBitmap to be rebuilt on the next draw.
		if (drawAll) {
			compose();
			drawAll = false;
		}
		canvas.drawBitmap(tmpBitmap, 0, 0, null);
		if (enableDrawCircles && touched)
			canvas.drawCircle(mX, mY, paint.getStrokeWidth() / 2, circlePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (tmpBitmap == null)
			return false;
		// In fill modes only the down event acts; later events of the gesture are consumed and do
		// nothing.
		if (floodFill || colorFill) {
			if (event.getAction() == MotionEvent.ACTION_DOWN)
				fill((int) event.getX(), (int) event.getY());
			return true;
		}
		float x = event.getX(), y = event.getY() - OFFSET;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touched = true;
			undoneSteps.clear();
			path = new Path();
			// A zero-length line with the round cap leaves a dot, so a tap without moving still
			// erases or restores.
			path.moveTo(x, y);
			path.lineTo(x, y);
			maskCanvas.drawPath(path, paint);
			listener.touchStart(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			path.lineTo(x, y);
			// The mask gets just the newest segment, while path keeps the whole stroke for replay.
			maskCanvas.drawLine(mX, mY, x, y, paint);
			break;
		case MotionEvent.ACTION_UP:
			Step step = new Step();
			step.path = path;
			// The paint is copied because its width and mode can change before an undo replays
			// this stroke.
			step.paint = new Paint(paint);
			steps.add(step);
			touched = false;
			listener.touchUp();
			break;
		default:
			break;
		}
		mX = x;
		mY = y;
		compose();
		invalidate();
		return true;
	}

	/** erases the touched area of similar colour (floodFill) or every pixel of the touched colour (colorFill) */
	private void fill(int x, int y) {
		int w = tmpBitmap.getWidth(), h = tmpBitmap.getHeight();
		int[] pixels = new int[w * h];
		tmpBitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		// A tap outside the bitmap uses a transparent seed, so nothing is erased and the listener
		// is told empty.
		boolean onImage = x >= 0 && y >= 0 && x < w && y < h;
		int seed = onImage ? pixels[y * w + x] : Color.TRANSPARENT;
		int[] region = new int[w * h];
		int count = 0;
		// A seed that is already transparent (erased) also matches nothing.
		if (Color.alpha(seed) != 0) {
			if (colorFill) {
				for (int i = 0; i < pixels.length; i++) {
					if (similar(pixels[i], seed)) {
						region[i] = Color.BLACK;
						count++;
					}
				}
			} else {
				int[] stack = new int[w * h];
				int top = 0;
				region[y * w + x] = Color.BLACK;
				stack[top++] = y * w + x;
				while (top > 0) {
					int p = stack[--top];
					count++;
					// Left and right are only taken inside the row, so a pixel in column 0 never
					// reaches the end of the row above. Up and down are range-checked below: with
					// w = 100, p = 200 has neighbours 201, 100 and 300.
					int[] next = {p % w > 0 ? p - 1 : -1, p % w < w - 1 ? p + 1 : -1, p - w, p + w};
					for (int q : next) {
						// Marking region before pushing means each pixel is pushed at most once,
						// so a stack of w*h entries is enough.
						if (q >= 0 && q < region.length && region[q] == 0 && similar(pixels[q], seed)) {
							region[q] = Color.BLACK;
							stack[top++] = q;
						}
					}
				}
			}
		}
		boolean empty = count == 0;
		if (!empty) {
			colorFlood.setPixels(region, 0, w, 0, 0, w, h);
			Step step = new Step();
			// A copy is kept because colorFlood is overwritten by the next fill.
			step.fill = colorFlood.copy(Bitmap.Config.ARGB_8888, false);
			steps.add(step);
			undoneSteps.clear();
			step.draw(maskCanvas);
			compose();
			invalidate();
		}
		if (colorFill)
			listener.successColorFill(empty);
		else
			listener.successFlood(empty);
	}

	private static boolean similar(int color, int seed) {
		// Only non-transparent pixels match, each channel within TOLERANCE: with a seed red of
		// 200, 230 matches and 233 does not.
		return Color.alpha(color) != 0
				&& Math.abs(Color.red(color) - Color.red(seed)) <= TOLERANCE
				&& Math.abs(Color.green(color) - Color.green(seed)) <= TOLERANCE
				&& Math.abs(Color.blue(color) - Color.blue(seed)) <= TOLERANCE;
	}

	/** tmpBitmap = startBitmap without the masked pixels */
	private void compose() {
		// DST_OUT removes startBitmap pixels wherever the mask is opaque, and the cleared bitmap
		// keeps those spots transparent.
		tmpBitmap.setHasAlpha(true);
		tmpBitmap.eraseColor(Color.TRANSPARENT);
		Canvas canvas = new Canvas(tmpBitmap);
		canvas.drawBitmap(startBitmap, 0, 0, null);
		canvas.drawBitmap(bmpForCanvas, 0, 0, dstOutPaint);
	}

	private void redrawSteps() {
		// The mask is rebuilt from nothing so that undone steps leave no trace.
		bmpForCanvas.eraseColor(Color.TRANSPARENT);
		for (Step step : steps)
			step.draw(maskCanvas);
		compose();
		invalidate();
	}

	public void onClickUndo() {
		if (steps.size() > 0) {
			undoneSteps.add(steps.remove(steps.size() - 1));
			redrawSteps();
		}
	}

	public void onClickRedo() {
		if (undoneSteps.size() > 0) {
			steps.add(undoneSteps.remove(undoneSteps.size() - 1));
			redrawSteps();
		}
	}

	/**
	 * Fills and strokes share one history, so each of these undoes or redoes the latest step of
	 * either kind.
	 */
	public void requestUndoFloodFill() {
		onClickUndo();
	}

	public void requestRedoFloodFill() {
		onClickRedo();
	}

	public void requestUndoColorFill() {
		onClickUndo();
	}

	public void requestRedoColorFill() {
		onClickRedo();
	}

	/**
	 * Releases the bitmaps this view created or copied; startBitmap is left alone. After this
	 * tmpBitmap is null, so drawing and touches do nothing.
	 */
	public void onStop() {
		if (tmpBitmap == null)
			return;
		for (Step step : steps)
			if (step.fill != null)
				step.fill.recycle();
		for (Step step : undoneSteps)
			if (step.fill != null)
				step.fill.recycle();
		steps.clear();
		undoneSteps.clear();
		tmpBitmap.recycle();
		bmpForCanvas.recycle();
		colorFlood.recycle();
		tmpBitmap = null;
		bmpForCanvas = null;
		colorFlood = null;
	}
}
