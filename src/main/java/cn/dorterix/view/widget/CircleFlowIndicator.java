package cn.dorterix.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆点翻页指示器：一页一个圆点，当前页的圆点为实心
 */
public class CircleFlowIndicator extends View implements FlowIndicator {
	private int count = 0;
	private int currentPos = 0;
	private float radius;
	private Paint paintActive = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint paintInactive = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleFlowIndicator(Context context) {
		super(context);
		initPaint();
	}

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	/** 当前页为白色实心圆点，其余为白色空心圆点 */
	private void initPaint() {
		radius = 4 * getResources().getDisplayMetrics().density;
		paintActive.setColor(Color.WHITE);
		paintActive.setStyle(Paint.Style.FILL);
		paintInactive.setColor(Color.WHITE);
		paintInactive.setStyle(Paint.Style.STROKE);
	}

	/**
	 * 设置圆点个数（页数）
	 */
	public void setCount(int count) {
		this.count = count;
		requestLayout();
		invalidate();
	}

	/**
	 * @param horizontalOffset 当前页已滑过的像素（圆点不随之移动）
	 * @param pos 当前页
	 */
	@Override
	public void onScrolled(int horizontalOffset, int pos) {
		if (pos != currentPos) {
			currentPos = pos;
			invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 圆点间隔一个半径
		int width = (int) (count * 3 * radius + radius) + getPaddingLeft() + getPaddingRight();
		int height = (int) (2 * radius + 1) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float step = 3 * radius;
		// 整排圆点水平居中
		float left = (getWidth() - count * step + radius) / 2f + radius;
		float cy = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * step, cy, radius, i == currentPos ? paintActive : paintInactive);
		}
	}
}
