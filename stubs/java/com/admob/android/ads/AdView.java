// Stand-in for the ad SDK's AdView: a plain, empty view that shows no ad and fetches nothing.
package com.admob.android.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
