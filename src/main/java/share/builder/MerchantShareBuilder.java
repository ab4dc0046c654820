/*
 * Builds a share for a merchant's price listing, choosing title, text and promotion link by
 * service type. It returns null if no merchant was given. A type matching the host-stock service
 * code selects the "trust" link path and its texts, and any other value selects the "goods" path.
 * The merchant's user name goes into the text and the user id into the link.
 */
package share.builder;

import android.content.Context;

import com.zx.datamodels.store.entity.Identification;
import com.zx.datamodels.store.entity.Merchant;

import app.share.ShareMenuBuilder;
import app.share.ShareType;
import app.util.LongUtils;
import share.model.ShareContent;

public class MerchantShareBuilder extends ShareMenuBuilder {
	/** 商家 */
	private Merchant merchant;
	/** 服务类型，区分包托管与现货 */
	private int type;
	/** 图片 */
	private String imageUrl = "http://pic.app.example/common/logo.png";

	public MerchantShareBuilder(Context context, Merchant merchant, int type) {
		super(context);
		this.merchant = merchant;
		this.type = type;
	}

	@Override
	protected ShareContent buildContent(ShareType shareType) {
		// Stays null when merchant is null, so whoever uses the result of buildContent must handle
		// null.
		ShareContent shareContent = null;
		if (merchant != null) {
			// 标题，描述，网址
			String title, text, url;
			// type is compared with the constant's short value; every other value, including zero,
			// takes the else branch.
			if (type == Identification.Service.HOST_STOCK_SERVICE.shortValue()) {
				title = "包托管就找示例应用";
				text = "【包托管】" + merchant.getUser().getUserName() + "的报价";
				// A null user id is passed through longOrZero before %d, so it yields a link
				// ending in merchant/0.
				url = String
						.format("https://promotion.app.example/promotion-frontend/%s/merchant/%d",
								"trust", LongUtils.longOrZero(merchant.getUserId()));
			} else {
				title = "邮币卡现货交易就找示例应用";
				text = "【现货】" + merchant.getUser().getUserName() + "的报价";
				url = String
						.format("https://promotion.app.example/promotion-frontend/%s/merchant/%d",
								"goods", LongUtils.longOrZero(merchant.getUserId()));
			}
			shareContent = new ShareContent();
			switch (shareType) {
			case TYPE_WECHAT:
			case TYPE_QQ:
				shareContent.setImageUrl(imageUrl);
				shareContent.setTitle(title);
				shareContent.setText(text);
				shareContent.setTargetUrl(url);
				break;
			case TYPE_WXCIRCLE:
				shareContent.setImageUrl(imageUrl);
				// For the circle, the quote text becomes the title and the text is a single space.
				shareContent.setTitle(text);
				shareContent.setText(" ");
				shareContent.setTargetUrl(url);
				break;
			case TYPE_SINA:
				shareContent.setImageUrl(imageUrl);
				shareContent.setTitle(title);
				shareContent.setTargetUrl(url);
				shareContent.setText(text);
				break;
			}
		}
		return shareContent;
	}

	@Override
	protected ShareType[] getAvailableTypes() {
		return new ShareType[] { ShareType.TYPE_WECHAT,
				ShareType.TYPE_WXCIRCLE, ShareType.TYPE_QQ, ShareType.TYPE_SINA };
	}
}
