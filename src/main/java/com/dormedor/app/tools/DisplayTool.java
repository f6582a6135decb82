/*
 * Converts dp to pixels, e.g. 8 dp at density 2.75 is 22 px after rounding.
 */
package com.dormedor.app.tools;

import android.content.Context;

public class DisplayTool {
	public static int dp2px(Context _context, int dp) {
		return Math.round(dp * _context.getResources().getDisplayMetrics().density);
	}
}
