// Stand-in for JazzyViewPager's OutlineContainer (the library is not served by any registry);
// this app only tests for it and reads its first child in the adapters' isViewFromObject.
package com.jfeinstein.jazzyviewpager;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Frame that can wrap one pager page. This stand-in's pager never wraps pages.
 */
public class OutlineContainer extends FrameLayout {

	public OutlineContainer(Context context) {
		super(context);
	}
}
