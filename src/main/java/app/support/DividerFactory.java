/*
 * Builds a full-width view one pixel high, filled with the divider color and sized with
 * LinearLayout parameters, to sit as a separator row in a LinearLayout.
 */
package app.support;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import cc.fentefen.youbiquan.R;

public class DividerFactory {
	public static View createDivider(Context context) {
		View v = new View(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);

		v.setBackgroundColor(context.getResources().getColor(R.color.divider));
		v.setLayoutParams(lp);
		return v;
	}
}
