// Part of the small working replacement for the sliding-up panel library (com.sothree.slidinguppanel,
// written for the app's 2.0-style calls): the panel's slide listener, under the obfuscated name the
// app's code uses. a(View, float) reports the slide offset (0 = collapsed, 1 = expanded).
package com.sothree.slidinguppanel;

import android.view.View;

public interface b_2 {

	/** The panel moved; slideOffset runs from 0 (collapsed) to 1 (expanded). */
	void a(View panel, float slideOffset);

	void onPanelCollapsed(View panel);

	void onPanelExpanded(View panel);

	void onPanelAnchored(View panel);

	void onPanelHidden(View panel);
}
