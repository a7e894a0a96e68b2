package com.dalvito.rtdrivelenz;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ListView;

/** Cette class herite de la class LinearLayout et garde une reference sur une ListView */

public class LinearLayoutListView extends LinearLayout {
	/**
	 * Null until setListView is called.
	 */
	ListView listView;
	public LinearLayoutListView(Context context) {
		super(context);
	}
	public LinearLayoutListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public LinearLayoutListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Replaces any earlier reference, and passing null clears it.
	 */
	public void setListView(ListView listView) {
		this.listView = listView;
	}
}
