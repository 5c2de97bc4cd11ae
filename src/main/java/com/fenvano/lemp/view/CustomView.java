/*
 * Provides a LinearLayout subclass whose two constructors only pass the context, XML attributes
 * and optional default style up to the parent, so it can be inflated from layout files.
 */
package com.fenvano.lemp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/*-------------------------------------------------------------------------------------------------
 * You can add custom view in this class
-------------------------------------------------------------------------------------------------*/
public class CustomView extends LinearLayout {

	public CustomView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
