/*
 * Marked for API 14. It reuses the OverScroller inherited from OverScrollerHelper and overrides
 * computeScrollOffset with the same forwarding call, so it behaves exactly like its parent.
 */
package app.scroll;

import android.annotation.TargetApi;
import android.content.Context;

@TargetApi(14)
public class Api14OverScroller extends OverScrollerHelper {
	public Api14OverScroller(Context context) {
		super(context);
	}

	@Override
	public boolean computeScrollOffset() {
		return scroller.computeScrollOffset();
	}
}
