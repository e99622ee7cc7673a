/*
 * Draws a minute count, or whole hours followed by "+", centred over the stretched wait_time
 * drawable. It can also render that picture offscreen into a bitmap. createBitmap gets the view
 * from the replaceable static clockFactory, then measures it, lays it out and draws it onto a new
 * canvas.
 */
package com.ixlerex.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.ixlerex.R;

public class RegisClockIndicator extends View {

	public static interface ClockFactory {
		public RegisClockIndicator buildClock(Context context);
	}

	public static Bitmap createBitmap(Context context, int minutes, int width, int height) {
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

		Canvas c = new Canvas(b);

		RegisClockIndicator v = clockFactory.buildClock(context);
		v.setMinutes(minutes);

		int measuredWidth = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
		int measuredHeight = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);

		// Exact measure specs and a layout at the origin give the view the requested size; without
		// them getWidth and getHeight would stay 0 in onDraw.
		v.measure(measuredWidth, measuredHeight);
		v.layout(0, 0, width, height);

		v.draw(c);

		return b;
	}

	public RegisClockIndicator(Context context) {
		super(context);
	}

	protected int minutes = 0;

	public void setMinutes(int minutes) {
		this.minutes = minutes;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();

		// Decoded only on the first draw and kept in a static field that every instance shares
		// afterwards.
		if (waitTimeBitmap == null) {
			waitTimeBitmap = BitmapFactory.decodeResource(getContext().getResources(),
					R.drawable.wait_time);
		}

		canvas.drawBitmap(waitTimeBitmap, null, new Rect(0, 8, width, height + 23), null);

		// Draw the wait time text
		drawDetails(canvas, width, height);
	}

	protected void drawDetails(Canvas canvas, int width, int height) {
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setTypeface(RegisMediumTextView.tf);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize((int) (width * .3));
		// Above 60 minutes, integer division shows whole hours: 135 gives 2 and draws "2+", while
		// exactly 60 still draws "60".
		if (minutes > 60) {
			canvas.drawText((minutes / 60) + "+", width * 0.43f, getHeight() * 0.38f, paint);
		} else
			canvas.drawText("" + (minutes), width * 0.43f, getHeight() * 0.38f, paint);
	}

	public static ClockFactory clockFactory = new ClockFactory() {

		@Override
		public RegisClockIndicator buildClock(Context context) {
			RegisClockIndicator clock = new RegisClockIndicator(context);
			return clock;
		}
	};

	private static Bitmap waitTimeBitmap;

}
