/*
 * Stand-in for kankan.wheel.widget.adapters.ArrayWheelAdapter (android-wheel library, not served
 * by any registry here). It is a stand-in written from the app's calls, not the library: it only
 * holds the items and a text size for the stand-in WheelView to draw.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;

public class ArrayWheelAdapter<T> {

	private Context context;
	private T[] items;
	/** 文字大小，单位sp */
	private int textSize = 24;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public int getTextSize() {
		return textSize;
	}

	public int getItemsCount() {
		return items == null ? 0 : items.length;
	}

	public CharSequence getItemText(int index) {
		if (index < 0 || index >= getItemsCount() || items[index] == null) {
			return "";
		}
		return items[index].toString();
	}
}
