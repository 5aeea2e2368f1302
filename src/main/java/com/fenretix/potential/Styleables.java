package com.fenretix.potential;

/**
 * The app's attribute sets, each in the index order its view reads them; the ids
 * ascend, as obtainStyledAttributes expects
 */
public final class Styleables {
	public static final int[] MaterialButton = { R.attr.text, R.attr.textColor,
			R.attr.textSize, R.attr.icon, R.attr.cornerRadius, R.attr.normalColor,
			R.attr.shadowColor, R.attr.rippleColor };
}
