/*
 * Gathers the colour constants used across the app as static final ints, packed by Color.rgb from
 * red, green and blue components in the range 0 to 255. Color.rgb fixes alpha at 255, so each
 * value is fully opaque and can be passed straight to setters such as setTextColor or
 * setBackgroundColor.
 */
package com.talsara.mitopubdemo;

import android.graphics.Color;

public class ColorManager {
	public static final int WHITE = Color.rgb(255, 255, 255);
	
	public static final int BG_YELLOW = Color.rgb(237, 237, 237);
	
	public static final int BG_GREEN = Color.rgb(237, 237, 237);
	
	public static final int BG_BLUE = Color.rgb(237, 237, 237);
	
	public static final int BG_PURPLE = Color.rgb(237, 237, 237);
	
	public static final int BG_RED = Color.rgb(237, 237, 237);
	
	public static final int BG_ORANGE = Color.rgb(237, 237, 237);
	
	public static final int BLUE = Color.rgb(51, 51, 55);
	
	public static final int DARK_BLUE = Color.rgb(65, 65, 72);
	
	public static final int LIGHT_GRAY = Color.rgb(23, 234, 187);
	
	public static final int LIGHT_GRAY2 = Color.rgb(242, 242, 242);
	
	public static final int LIGHT_GRAY3 = Color.rgb(229, 229, 229);
	
	public static final int GRAY = Color.rgb(90, 90, 91);
	
	public static final int LIGHT_RED = Color.rgb(23, 234, 187);
	
	public static final int STATUS_RED = Color.rgb(255, 83, 136);
	
	public static final int STATUS_ORANGE = Color.rgb(255, 210, 0);
	
	public static final int STATUS_GREEN = Color.rgb(23, 234, 187);
	
	public static final int PURPLE_GREY = Color.rgb(187, 194, 213);
	
}
