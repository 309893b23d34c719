package com.cymetra.voice.translator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;

public class NonScrollListView extends ListView {

	public NonScrollListView(Context context) {
		super(context);
	}

	public NonScrollListView(Context context, AttributeSet attrs, int defStyle) { 
		super(context, attrs, defStyle); 
	}

	public NonScrollListView(Context context, AttributeSet attrs) { 
		super(context, attrs); 
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
/*
 Measure with an AT_MOST height of the largest allowed size so every row
 is laid out, then fix the layout height to the measured height.
 */
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
		ViewGroup.LayoutParams params = getLayoutParams();
		// Writing the measured height into the layout params makes the parent give the list room
		// for every row, so the list never scrolls itself.
		params.height = getMeasuredHeight();
	} 
}
