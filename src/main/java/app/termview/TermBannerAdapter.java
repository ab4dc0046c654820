/*
 * Supplies banner pages for a view pager that has an icon indicator. Each page is a center-cropped
 * ImageView that loads one TermItem's image and, when tapped, logs a click event and routes to the
 * item's target through DeepLinkRouter. Pages are recycled through a ViewHolder kept in the view's
 * tag. With infinite looping on, getCount reports Integer.MAX_VALUE and each pager position is
 * folded back onto the list by modulo, while the indicator still counts only the real items.
 */
package app.termview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cc.fentefen.youbiquan.R;

import com.viewpagerindicator.InfiniteIconPagerAdapter;
import com.zx.datamodels.content.bean.entity.TermItem;

import app.pager.ViewRecyclingPagerAdapter;
import app.support.DeepLinkRouter;
import app.util.DisplayOptionsFactory;
import app.util.IntegerUtils;
import app.util.StatEvents;

import java.util.List;
import com.nostra13.universalimageloader.core.ImageLoader;

public class TermBannerAdapter extends ViewRecyclingPagerAdapter implements InfiniteIconPagerAdapter {
    private Context context;
    private List<TermItem> termItems;
    private int itemCount;

    /** 是否是展示无限循环的数据*/
    private boolean infiniteLoop;

    public TermBannerAdapter(Context context, List<TermItem> termItems) {
        this.context = context;
        this.termItems = termItems;
        // itemCount is fixed here, while getCount, getIconCount() and the loop wrap read the
        // list's live size.
        this.itemCount = termItems.size();
        this.infiniteLoop = false;
    }


    /**
     * While looping, Integer.MAX_VALUE pages are reported so the pager can keep scrolling in one
     * direction; toRealPosition maps each page back to an item.
     */
    @Override
    public int getCount() {
        // 无限循环
        return infiniteLoop ? Integer.MAX_VALUE : termItems.size();
    }

    /**
     * 返回验证后的position
     */
    private int toRealPosition(int position) {
        // Modulo wraps pager positions onto the list, e.g. with 3 items position 7 gives 7 % 3 =
        // 1; looping therefore needs a non-empty list.
        if (infiniteLoop) {
            return position % termItems.size();
        }else {
            return position;
        }
    }

    @Override
    public View getView(int position, View itemView, ViewGroup parent) {
        // A recycled view already carries its ViewHolder in the tag, so only the first bind
        // creates the ImageView and sets its scale type.
        ViewHolder viewHolder = null;
        if (itemView == null) {
            viewHolder = new ViewHolder();
            itemView = new ImageView(context);
            viewHolder.imageView = (ImageView) itemView;
            viewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            itemView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) itemView.getTag();
        }
        final TermItem termItem = termItems.get(toRealPosition(position));
        ImageLoader.getInstance().displayImage(termItem.getItemImage(), viewHolder.imageView, DisplayOptionsFactory.grayPlaceholderOptions());

        // The listener is set again on each bind so a recycled view always opens the item it
        // currently shows, not the one it showed before.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(termItem != null) {
                    StatEvents.logEvent(context, "click_banner_210");
                    DeepLinkRouter.dispatchWithExtra(context, IntegerUtils.intOrZero(termItem.getObjType()),
                            termItem.getObjId(), termItem.getItemName());
                }
            }
        });
        return itemView;
    }

    /**
     * 在滑动页面配合滑动导航
     */

    @Override
    public int getIconResId(int index) {
        return R.drawable.selector_main_indicator;
    }

    @Override
    public int getIconCount() {
        // Returning 0 for a single item (or none) hides the indicator, since one dot would carry
        // no meaning.
        return termItems.size() > 1 ? termItems.size() : 0;
    }


    private static class ViewHolder {
        ImageView imageView;
    }

    public boolean isInfiniteLoop() {
        return infiniteLoop;
    }

    /**
     * Returns this so it can be chained after the constructor; getCount and toRealPosition read
     * the flag on every call.
     */
    public TermBannerAdapter setInfiniteLoop(boolean infiniteLoop) {
        this.infiniteLoop = infiniteLoop;
        return this;
    }
}
