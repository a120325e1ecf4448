package com.customgallery;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The gallery the Home and NewsDetail layouts inflate.
 */
public class CustomGallery extends Gallery {

	/**
	 * This two-argument constructor is the one layout inflation calls.
	 */
	public CustomGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
