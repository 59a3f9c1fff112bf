package cn.dorterix.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * 联系人列表右侧的字母索引条：按住或滑过某个字母时，在提示框中显示该字母，
 * 并把列表定位到该字母分组的第一行（列表的Adapter需实现SectionIndexer，
 * 分组以字母的字符值表示）
 */
public class SideBar extends View {
	private static final char[] LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#".toCharArray();

	private ListView listView;
	private TextView mDialogText;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	public void setTextView(TextView textView) {
		mDialogText = textView;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			if (mDialogText != null) {
				mDialogText.setVisibility(View.INVISIBLE);
			}
			return true;
		}
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		index = Math.max(0, Math.min(index, LETTERS.length - 1));
		char letter = LETTERS[index];
		if (mDialogText != null) {
			mDialogText.setVisibility(View.VISIBLE);
			mDialogText.setText(String.valueOf(letter));
		}
		if (listView != null) {
			ListAdapter adapter = listView.getAdapter();
			if (adapter instanceof SectionIndexer) {
				int position = ((SectionIndexer) adapter).getPositionForSection(letter);
				if (position != -1) {
					listView.setSelection(position);
				}
			}
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float itemHeight = getHeight() / (float) LETTERS.length;
		paint.setColor(Color.GRAY);
		paint.setTextSize(itemHeight * 0.8f);
		paint.setTextAlign(Paint.Align.CENTER);
		float x = getWidth() / 2f;
		for (int i = 0; i < LETTERS.length; i++) {
			canvas.drawText(String.valueOf(LETTERS[i]), x, itemHeight * (i + 1) - itemHeight * 0.2f, paint);
		}
	}
}
