/*
 * Draws its image clipped to a circle over a slightly larger white disc, leaving a thin white ring
 * around a round picture.
 */
package com.cymevex.app.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Region;
import android.util.AttributeSet;
import android.widget.ImageView;

//继承ImageView
public class CircleImageViewText extends ImageView {
	public PaintFlagsDrawFilter mPaintFlagsDrawFilter;// 抗锯齿
	Paint paint;
	/**
	 * Clip circle, built on the first draw from the size at that time and reused on every later
	 * draw.
	 */
	Path path;

	public CircleImageViewText(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public CircleImageViewText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CircleImageViewText(Context context) {
		super(context);
		init();
	}

	//抗锯齿   画笔  属性以及颜色
	public void init() {
		mPaintFlagsDrawFilter = new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setColor(0xFFFFFFFF);
	}

	//在onDraw中画成圆形
	protected void onDraw(Canvas canvas) {
		// Shrinks the drawing box by 3px; for a 100x100 view, w = h = 97, so the centre is at
		// 48.5,48.5 and the clip radius is 48.5.
		float h = this.getMeasuredHeight() - 3;
		float w = this.getMeasuredWidth() - 3;
		if (path == null) {
			path = new Path();
			path.addCircle(w / 2, h / 2, (float) Math.min(w / 2, h / 2.0D),Path.Direction.CCW);
			path.close();
		}
		// The disc radius is 1.5px larger than the clip radius (50 in that example), so a white
		// ring stays visible outside the image.
		canvas.drawCircle(w / 2, h / 2,1.5F+Math.min(w / 2, h / 2), paint);
		//记录当前保存层数
		int saveCount = canvas.getSaveCount();
		//save()保存画布
		canvas.save();
		//设置抗屈齿绘制
		canvas.setDrawFilter(this.mPaintFlagsDrawFilter);
		// REPLACE discards any clip inherited from the parent and keeps only the circle.
		canvas.clipPath(path, Region.Op.REPLACE);
		canvas.setDrawFilter(this.mPaintFlagsDrawFilter);
		// Fills the circle with opaque white so transparent image areas show white.
		canvas.drawColor(Color.WHITE);
		super.onDraw(canvas);
		// Removes the clip so later drawing on this canvas is no longer limited to the circle.
		canvas.restoreToCount(saveCount);
	}
}
