/*
 * Base for building a share menu. A subclass names the allowed platforms in getAvailableTypes and
 * supplies the content for each one in buildContent. buildItems turns the platform list into
 * ShareParams entries with an icon, a label and a type, which ShareDialog renders. The same list
 * object is reused and rebuilt on every call.
 */
package app.share;

import android.content.Context;

import app.util.ResourceUtil;

import share.model.ShareContent;
import share.model.ShareParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享的选项管理
 */
public abstract class ShareMenuBuilder {

    /**
     * Shared result list. buildItems clears and refills it, so callers holding an earlier return
     * see it change.
     */
    protected List<ShareParams> shareItems = new ArrayList<>();
    protected Context context;

    public ShareMenuBuilder(Context context) {
        this.context = context;
    }

    //构建分享内容
    protected abstract ShareContent buildContent(ShareType shareType);

    //构建分享的平台
    protected abstract ShareType[] getAvailableTypes();

    //取得分享的标题
    protected String getShareTitle() {
        return "分享到";
    }

    /**
     * Returns null, not an empty list, when getAvailableTypes returns null. ShareDialog reads null
     * as having no menu to show.
     */
    public List<ShareParams> buildItems() {
        shareItems.clear();
        ShareType[] types = getAvailableTypes();
        if (types == null) {
            return null;
        }
        // Items follow the array order, and repeats are kept. For example, {TYPE_QQ, TYPE_WECHAT,
        // TYPE_QQ} yields QQ, 微信, QQ.
        for (int i = 0; i < types.length; i++) {
            switch (types[i]) {
                case TYPE_WECHAT:
                    addWechatItem();
                    break;
                case TYPE_WXCIRCLE:
                    addWxCircleItem();
                    break;
                case TYPE_SINA:
                    addSinaItem();
                    break;
                case TYPE_QQ:
                    addQqItem();
                    break;
            }
        }
        return shareItems;
    }

    /**
     * Icons are looked up by drawable name through ResourceUtil, not by a compiled R reference.
     */
    protected void addWechatItem() {
        ShareParams sp = new ShareParams();
        sp.setSourceId(ResourceUtil.getDrawableResource(context, "app_selector_share_wechat"));
        sp.setTitle("微信");
        sp.setShareType(ShareType.TYPE_WECHAT);
        shareItems.add(sp);
    }

    protected void addWxCircleItem() {
        ShareParams sp = new ShareParams();
        sp.setSourceId(ResourceUtil.getDrawableResource(context, "app_selector_share_wxcircle"));
        sp.setTitle("朋友圈");
        sp.setShareType(ShareType.TYPE_WXCIRCLE);
        shareItems.add(sp);
    }

    protected void addSinaItem() {
        ShareParams sp = new ShareParams();
        sp.setSourceId(ResourceUtil.getDrawableResource(context, "app_selector_share_sina"));
        sp.setTitle("新浪微博");
        sp.setShareType(ShareType.TYPE_SINA);
        shareItems.add(sp);
    }

    protected void addQqItem() {
        ShareParams sp = new ShareParams();
        sp.setSourceId(ResourceUtil.getDrawableResource(context, "app_selector_share_qq"));
        sp.setTitle("QQ");
        sp.setShareType(ShareType.TYPE_QQ);
        shareItems.add(sp);
    }
}
