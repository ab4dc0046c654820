/*
 * Renders one emoji as an image span aligned to the text's bottom. It loads the drawable from
 * resources on first request and caches it with square bounds.
 */
package emoji.span;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

/**
 * Draws an emoji's drawable in place of its characters, size pixels square.
 */
public class EmojiSpan extends DynamicDrawableSpan {
	private final Context context;
	private final int resourceId;
	private final int size;
	private Drawable drawable;

	public EmojiSpan(Context context, int resourceId, int size) {
		super(ALIGN_BOTTOM);
		this.context = context;
		this.resourceId = resourceId;
		this.size = size;
	}

	@Override
	public Drawable getDrawable() {
		// The drawable is loaded once and reused, so its bounds are set only here.
		if (drawable == null) {
			drawable = context.getResources().getDrawable(resourceId);
			drawable.setBounds(0, 0, size, size);
		}
		return drawable;
	}
}
