package cn.dorterix.view.widget;

/**
 * 
 * interface to a FlowIndicator
 */
public interface FlowIndicator {

	/**
	 * Scrolling indicator to position
	 */
	public void onScrolled(int horizontalOffset, int pos);
}
