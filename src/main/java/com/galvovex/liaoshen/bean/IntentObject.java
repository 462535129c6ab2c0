package com.galvovex.liaoshen.bean;

import android.content.Intent;

/**
 * One entry of a configured menu: what it shows (icon, title) and what a tap starts.
 */
public class IntentObject {
	public String name = "";
	public String title = "";
	public String description = "";
	/**
	 * A value of 0 in resID or layoutID means none; DigitalMoreAdapater then uses its default icon
	 * or row.
	 */
	public int resID = 0;
	public int layoutID = 0;
	public Intent intent = null;
}
