/*
 * A list adapter that shows one emoji image per EmojiItem row. BaseListAdapter receives the holder
 * class and calls bindView with each item and its holder, and bindView only sets the image.
 */
package emoticon;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cc.fentefen.youbiquan.R;

import com.velnorel.common.annotation.Layout;
import com.velnorel.common.annotation.ResourceId;

import emoji.span.EmojiItem;
import emoji.span.EmojiManager;

import widget.adapter.BaseListAdapter;

public class EmotionIconAdapter extends BaseListAdapter<EmojiItem, EmotionIconAdapter
        .EmotionIconHolder> {

    public EmotionIconAdapter(Context context) {
        super(context, EmotionIconHolder.class);
    }

    @Override
    public void bindView(int position, View convertView, ViewGroup parent, EmojiItem bean,
                         EmotionIconHolder holder) {
        String unicode = bean.getUnicode();
        // The item's unicode string is turned into a drawable resource id through the EmojiManager
        // instance for this context, and that id goes straight into setImageResource.
        int resId = EmojiManager.getInstance(getContext()).getLeadingEmojiResource(unicode);
        holder.emotionIcon.setImageResource(resId);
    }

    @Layout(R.layout.row_emotion_icon_item)
    public static class EmotionIconHolder {
        @ResourceId(R.id.image)
        public ImageView emotionIcon;
    }

}
