/*
 * A Preference subclass that only passes its context and XML attributes to the base constructor.
 */
package com.torvefen.livewallpaper;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

public class IconPreferenceScreen extends Preference {

	public IconPreferenceScreen(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
