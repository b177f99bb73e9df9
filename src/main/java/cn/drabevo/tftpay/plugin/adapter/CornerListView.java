/*
 * A ListView that, on each touch-down over a row, swaps the selector drawable according to the
 * row's place in the list: first, last, only or middle. It then lets the normal interception run,
 * so touch handling is otherwise unchanged.
 */
package cn.drabevo.tftpay.plugin.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.drabevo.tftpay.plugin.R;

/**
 * CornerList view
 */
public class CornerListView extends ListView {

	public CornerListView(Context context) {
		super(context);
	}

	public CornerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CornerListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			int itemnum = pointToPosition(x, y);
			if (itemnum == AdapterView.INVALID_POSITION)
				break;
			else {
				// With one item, row 0 is both first and last, so the single-row selector is
				// chosen; touches outside any row keep the current selector.
				if (itemnum == 0) {
					if (itemnum == (getAdapter().getCount() - 1))
						setSelector(R.drawable.single_button_selector);
					else
						setSelector(R.drawable.top_button_selector);
				} else if (itemnum == (getAdapter().getCount() - 1))
					setSelector(R.drawable.bottom_button_selector);
				else {
					setSelector(R.drawable.center_button_selector);
				}
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

}
