package cn.dorterix.view.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 带翻页指示器的ViewPager：滑动时把当前页告诉FlowIndicator（滑过一半即算下一页）
 */
public class IndicatorViewPager extends ViewPager {

	private FlowIndicator mFlowIndicator;

	public IndicatorViewPager(Context context) {
		super(context);
	}

	public IndicatorViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setFlowIndicator(FlowIndicator flowIndicator) {
		mFlowIndicator = flowIndicator;
		mFlowIndicator.onScrolled(0, getCurrentItem());
	}

	@Override
	protected void onPageScrolled(int position, float offset, int offsetPixels) {
		super.onPageScrolled(position, offset, offsetPixels);
		if (mFlowIndicator != null) {
			mFlowIndicator.onScrolled(offsetPixels, offset > 0.5f ? position + 1 : position);
		}
	}
}
