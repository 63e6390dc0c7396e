/*
 * Draws a draggable marker whose circle centre is the point it reports. All sizes are multiples of
 * a radius derived from the screen width. The view is positioned purely through FrameLayout
 * margins. setPointCoords converts a point into margins, and onTouchEvent converts the margins
 * back into a point on every event. While it is being dragged, the view grows upward and shows a
 * crop of the linked view around the point. Callers must call setType and setViewToZoom before
 * setPointCoords, and must give it a view to crop before the first touch.
 */
package com.evvovo.free;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class ZoomPoint extends View {

	/**
	 * Kept equal to the layout margins plus the circle offset, even while dragging. The activity
	 * reads this as the marker's result.
	 */
	private PointF mPointCoords; // Coordenadas absolutas del punto.
	private PointF mPointCoordsCircle; // Coordenadas del punto en el canvas.
	public static final int TIPO_OJOS = 1, TIPO_BOCA = 2, TIPO_BARBILLA = 3;
	private int mType;
	private View mViewToZoom;

	/**
	 * The view is 14r wide and 4r high at rest, and 22r high while dragged, where r is mRadius.
	 */
	private int mWidthView = 0;
	private int mHeightView = 0;
	private int mRadius = 0;
	private boolean mIsTouch = false;

	/**
	 * The margins and raw screen position captured at ACTION_DOWN. Each move is applied as an
	 * offset from these values, so the view follows the finger without accumulating drift.
	 */
	private int inicioMargenL;
	private int inicioMargenT;
	private int inicioX;
	private int inicioY;

	public ZoomPoint(Context context) {
		super(context);
		init();
	}

	public ZoomPoint(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		init();
	}

	public ZoomPoint(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Renders the linked view into a bitmap of its own size and cuts out a 12r square starting 6r
	 * left of and 3r above the point. It only does this when that square, including a margin down
	 * to 9r below the point, fits inside the image; otherwise it returns a 1×1 bitmap. With r = 20
	 * and the point at (200, 300), the crop is 240×240 from (80, 240).
	 */
	private Bitmap getBitmapZoom() {
		Bitmap b = Bitmap.createBitmap(mViewToZoom.getWidth(),
				mViewToZoom.getHeight(), Bitmap.Config.RGB_565);
		Canvas c = new Canvas(b);
		mViewToZoom.draw(c);

		Bitmap bm = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);

		// Solo se recorta la zona ampliada si cabe entera dentro de la imagen.
		if( ((mPointCoords.y + mRadius * 3 * 3) < b.getHeight())  &&
			((mPointCoords.y - mRadius * 3) > 0) &&
			((mPointCoords.x + mRadius * 3 * 2) < b.getWidth()) &&
			((mPointCoords.x - mRadius * 3 * 2) > 0)) {
			

			bm = Bitmap.createBitmap( b, 
					   (int) (mPointCoords.x - mRadius * 3 * 2),
					   (int) (mPointCoords.y - mRadius * 3),
					   mRadius * 3 * 4,
					   mRadius * 3 * 4, null, true);
	
		}
	
		return bm;
	}


	public PointF getPointCoords() {
		return mPointCoords;
	}

	public View getViewToZoom() {
		return mViewToZoom;
	}

	private void init() {
		// mRadius is the screen width divided by R.integer.divisor. Everything else is scaled from
		// it.
		int widthScreen = this.getResources().getDisplayMetrics().widthPixels;
		mRadius = widthScreen
				/ this.getResources().getInteger(R.integer.divisor);
		mWidthView = mRadius * 2 * 7;
		mHeightView = mRadius * 2 * 2;

		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth((mRadius / 2));
		mPaint.setColor(0x88FFFFFF);

		// The circle centre in view coordinates, centred horizontally and two-thirds of the way
		// down. With r = 20 the view is 280×80 and the centre is (140, 52.8).
		mPointCoordsCircle = new PointF(mWidthView / 2, mHeightView * 0.66f);
		this.invalidate();
	}

	private Paint mPaint;

	@Override
	protected void onDraw(Canvas canvas) {

		canvas.drawCircle(mPointCoordsCircle.x, mPointCoordsCircle.y, mRadius,
				mPaint);

		// The mouth type adds a full-width line through the centre and a rounded band 2r tall
		// around it.
		if ( mType == ZoomPoint.TIPO_BOCA) {
			canvas.drawLine(0, mPointCoordsCircle.y, mWidthView,
					mPointCoordsCircle.y, mPaint);
			
			canvas.drawRoundRect(new RectF(0, mPointCoordsCircle.y - mRadius, mWidthView,
					mPointCoordsCircle.y + mRadius), mRadius, mRadius, mPaint);
		}

		// The chin type draws the lower half of an oval 4r tall whose bottom edge touches the
		// centre line.
		if (mType == ZoomPoint.TIPO_BARBILLA) {
			RectF rectF = new RectF(0, mPointCoordsCircle.y - mRadius * 4,
					mWidthView, mPointCoordsCircle.y);
			canvas.drawArc(rectF, 0, 180, false, mPaint);

		}
		// While touched, the crop is drawn at the top, offset by half the width difference (r for
		// a 12r crop), with a larger circle over it.
		if (mIsTouch) {
			canvas.drawBitmap(getBitmapZoom(), Math.abs((getBitmapZoom()
					.getWidth() - mWidthView) / 2), 0, null);
			canvas.drawCircle(mPointCoordsCircle.x, mRadius * 1.75f * 2,
					mRadius * 1.75f, mPaint);


		}


	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// Try for a width based on the desired width
		int desiredWidth = mWidthView;

		// Try for a height based on the desired height
		int desiredHeight = mHeightView;

		// Exact specs win, AT_MOST caps the wanted size, and otherwise the wanted size is used.
		// Because setLayoutParams requests a new layout, changes to mHeightView made in
		// onTouchEvent take effect here.
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);

		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int width;
		int height;

		// Measure Width
		if (widthMode == MeasureSpec.EXACTLY) {
			// Must be this size
			width = widthSize;
		} else if (widthMode == MeasureSpec.AT_MOST) {
			// Can't be bigger than...
			width = Math.min(desiredWidth, widthSize);
		} else {
			// Be whatever you want
			width = desiredWidth;
		}

		// Measure Height
		if (heightMode == MeasureSpec.EXACTLY) {
			// Must be this size
			height = heightSize;
		} else if (heightMode == MeasureSpec.AT_MOST) {
			// Can't be bigger than...
			height = Math.min(desiredHeight, heightSize);
		} else {
			// Be whatever you want
			height = desiredHeight;
		}

		// MUST CALL THIS
		setMeasuredDimension(width, height);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {


		// Recomputes the point from the current margins on every event. During a drag the top
		// margin is 18r lower and the circle 18r further down, so their sum is unchanged.
		FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams) this
				.getLayoutParams();
		mPointCoords = new PointF(lParams.leftMargin + mPointCoordsCircle.x,
				lParams.topMargin + mPointCoordsCircle.y);

		switch (event.getAction() & MotionEvent.ACTION_MASK){
		case MotionEvent.ACTION_DOWN:
			// Obtener las coordenadas absolutas del punto.
			mPointCoords = new PointF(lParams.leftMargin + mPointCoordsCircle.x,
					lParams.topMargin + mPointCoordsCircle.y);

			// A touch counts only inside a 4r square around the circle centre. Otherwise mIsTouch
			// stays false and the move and up events do nothing.
			if ((event.getX() >= mPointCoordsCircle.x - mRadius * 2) && // deja a la izquierda
					(event.getX() <= (mPointCoordsCircle.x + mRadius * 2)) && // deja a la derecha
					(event.getY() >= mPointCoordsCircle.y - mRadius * 2) && // deja arriba
					(event.getY() <= (mPointCoordsCircle.y + mRadius * 2))) { // deja abajo
				mIsTouch = true;
				mHeightView = mRadius * 2 * 11;
			}

			// Grows the view upward by 18r and moves the circle down by the same amount, so the
			// circle stays in place on screen and the space above it holds the crop.
			if (mIsTouch) {
				inicioMargenL = lParams.leftMargin;
				inicioMargenT = lParams.topMargin - mRadius * 2 * 9;
				mPointCoordsCircle.y += (mRadius * 2 * 9);
				lParams.topMargin = inicioMargenT;
				setLayoutParams(lParams);
				inicioX = (int) event.getRawX();
				inicioY = (int) event.getRawY();
			}


			break;

		case MotionEvent.ACTION_MOVE:
			if (mIsTouch) {
				mHeightView = mRadius * 2 * 11;
				// Raw screen coordinates are used because the view itself moves, which would shift
				// event-local coordinates.
				int finalX = (int) event.getRawX();
				int finalY = (int) event.getRawY();
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
				lp.leftMargin = inicioMargenL + (finalX - inicioX);
				lp.topMargin = inicioMargenT + (finalY - inicioY);
				setLayoutParams(lp);



			}

			break;

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// Undoes the 18r shift so the resting layout matches the dragged position.
			if (mIsTouch) {

				mIsTouch = false;

				mHeightView = mRadius * 2 * 2;

				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
				mPointCoordsCircle.y -= (mRadius * 2 * 9);
				lp.topMargin += mRadius * 2 * 9;
				setLayoutParams(lp);

			}
			break;

		default:
			break;
		}

		FrameLayout parent = (FrameLayout) this.getParent();
		if (parent != null) {
			parent.invalidate();
		}
		this.invalidate();
		// Every event is consumed, including those that missed the circle.
		return true;
	}

	/**
	 * Places the circle centre on the given point by setting the margins to the point minus the
	 * circle offset. The point object itself is kept as mPointCoords.
	 */
	public void setPointCoords(PointF point) {
		this.mPointCoords = point;
		PointF point2 = new PointF(point.x - mPointCoordsCircle.x, point.y
				- mPointCoordsCircle.y);

		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) this
				.getLayoutParams();
		lp.leftMargin = (int) point2.x;
		lp.topMargin = (int) point2.y;
		this.setLayoutParams(lp);
	}

	/**
	 * Reruns init, which resets the size, paint and circle offset.
	 */
	public void setType(int type) {
		mType = type;
		init();
	}

	public void setViewToZoom(View view) {
		this.mViewToZoom = view;
	}

}
