/*
 * Stand-in for kankan.wheel.widget.WheelView (android-wheel library, not served by any registry
 * here). It is a stand-in written from the app's calls, not the library: a small vertical wheel
 * that draws the adapter's items around the current one, follows a finger drag and settles on
 * the nearest item when the finger lifts.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class WheelView extends View {

	/** 同时显示的条目数（奇数，当前条目居中） */
	private static final int VISIBLE_ITEMS = 5;

	private ArrayWheelAdapter<?> adapter;
	private int currentItem = 0;
	/** 拖动中的偏移（像素），松手后归零 */
	private float scrollOffset = 0;
	private float lastY;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public WheelView(Context context) {
		super(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		this.adapter = adapter;
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
				adapter.getTextSize(), getResources().getDisplayMetrics()));
		paint.setTextAlign(Paint.Align.CENTER);
		setCurrentItem(currentItem);
		requestLayout();
	}

	public void setCurrentItem(int index) {
		int count = getCount();
		if (count == 0) {
			currentItem = 0;
		} else {
			currentItem = Math.max(0, Math.min(index, count - 1));
		}
		scrollOffset = 0;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	private int getCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private int getItemHeight() {
		return (int) (paint.getTextSize() * 2);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		int width = getSuggestedMinimumWidth();
		for (int i = 0; i < getCount(); i++) {
			width = Math.max(width, (int) paint.measureText(adapter.getItemText(i).toString()));
		}
		width += getPaddingLeft() + getPaddingRight();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int itemHeight = getItemHeight();
		float centerY = getHeight() / 2f;
		float centerX = getWidth() / 2f;

		// 当前条目上下的两条分隔线
		paint.setColor(Color.GRAY);
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, paint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);

		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= getCount()) {
				continue;
			}
			float y = centerY + i * itemHeight + scrollOffset;
			paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			// 文字基线：让文字在条目中垂直居中
			float baseline = y - (paint.descent() + paint.ascent()) / 2f;
			canvas.drawText(adapter.getItemText(index).toString(), centerX, baseline, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getCount() == 0) {
			return false;
		}
		int itemHeight = getItemHeight();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			// 拖动期间不让外层滚动容器截走触摸
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			scrollOffset += event.getY() - lastY;
			lastY = event.getY();
			// 向下拖露出前面的条目，向上拖露出后面的条目
			while (scrollOffset > itemHeight / 2f && currentItem > 0) {
				currentItem--;
				scrollOffset -= itemHeight;
			}
			while (scrollOffset < -itemHeight / 2f && currentItem < getCount() - 1) {
				currentItem++;
				scrollOffset += itemHeight;
			}
			// 到头后不再越界
			if ((currentItem == 0 && scrollOffset > 0)
					|| (currentItem == getCount() - 1 && scrollOffset < 0)) {
				scrollOffset = 0;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 松手后停在最近的条目上
			scrollOffset = 0;
			invalidate();
			break;
		}
		return true;
	}
}
