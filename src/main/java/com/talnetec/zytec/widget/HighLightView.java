/*
 * Dims its whole area with translucent black and cuts a transparent circle over a target view,
 * then reports taps that both start and end inside that circle's bounding square. The constructor
 * taking the target measures it once in init, storing the centre and radius that onDraw and
 * onTouchEvent both use.
 */
package com.talnetec.zytec.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.talnetec.zytec.App;

public class HighLightView extends ImageView {
	private static final String TAG = "!!!!!!!!@@@@@@@@@@#####";
	private View destView;
	private boolean downInClickRect;

	public HighLightView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HighLightView(Context context, View destView) {
		super(context);
		this.destView = destView;
		// A software layer lets the CLEAR transfer mode erase this view's own pixels, so the hole
		// shows what lies beneath.
		setLayerType(LAYER_TYPE_SOFTWARE, null);
		init();
	}

	private int radius;
	private int cx;
	private int cy;

	private void init() {
		App.Logger.e(TAG,
				"屏幕宽高 W=" + App.getScreenWidth() + " H=" + App.getScreenHeight());
		int[] location = new int[2];
		// Window coordinates of the target's top-left corner; the target must already be laid out,
		// because getWidth and getHeight return zero before layout.
		destView.getLocationInWindow(location);
		int x = location[0];
		int y = location[1];
		App.Logger.e(TAG, "目标控件坐标 X=" + x + " Y=" + y);
		int w = destView.getWidth();
		int h = destView.getHeight();
		App.Logger.e(TAG, "目标控件宽高 W=" + w + " H=" + h);
		// The radius is half the shorter side, so the circle fits inside the target; a target at
		// (100, 200) sized 80 by 40 gives radius 20 and centre (140, 220).
		if (w <= h)
			radius = w / 2;
		else
			radius = h / 2;
		cx = x + w / 2;
		cy = y + h / 2;
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Alpha 0x64, which is 100 of 255, lays about 39 percent black over the whole canvas.
		canvas.drawARGB(0x64, 0x0, 0x0, 0x0);

		Paint paint = new Paint();
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		canvas.drawCircle(cx, cy, radius, paint);
		// 如果不使用 null，它会将 canvas 后续绘制的东西影响
		paint.setXfermode(null);
	}

	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Down and up must both land inside the area; a press that starts outside never fires,
			// even if it is released inside.
			if (isInClickRect(new PointF(event.getX(), event.getY())))
				downInClickRect = true;
			break;

		case MotionEvent.ACTION_UP:
			if (!downInClickRect)
				break;

			if (isInClickRect(new PointF(event.getX(), event.getY()))) {
				if (callBack != null)
					callBack.onClick();
			}
			downInClickRect = false;
			break;

		default:
			break;
		}
		// Returning true consumes every touch, so views below receive none.
		return true;
	}

	/**
	 * Tests the square that encloses the circle, not the circle itself, so its corners also count
	 * as hits; the edges are inclusive.
	 */
	private boolean isInClickRect(PointF p) {
		if (p.x >= cx - radius && p.x <= cx + radius && p.y >= cy - radius
				&& p.y <= cy + radius)
			return true;
		return false;
	}

	private OnClickDestViewListener callBack;

	public void setCallBack(OnClickDestViewListener callBack) {
		this.callBack = callBack;
	}

	public interface OnClickDestViewListener {
		public void onClick();
	}
}
