/*
 * Builds a share for a product listing and returns null if no product was given. The title joins a
 * tag for the product type, a sale or buy word and the product name. The promotion link uses the
 * product id, with product type 1 choosing the "trust" path and every other type the "goods" path.
 * Price and quantity from the product's availability are formatted into text laid out per
 * platform.
 */
package share.builder;

import android.content.Context;

import com.zx.datamodels.store.entity.Product;

import app.share.ShareMenuBuilder;
import app.share.ShareType;
import app.util.BooleanUtils;
import app.util.IntegerUtils;
import app.util.LongUtils;
import app.util.NumberFormatter;
import share.model.ShareContent;

public class ProductShareBuilder extends ShareMenuBuilder {
	/** 产品 */
	private Product product;
	/** 图片链接 */
	private String imageUrl = "http://pic.app.example/common/logo.png";

	public ProductShareBuilder(Context context, Product product) {
		super(context);
		this.product = product;
	}

	@Override
	protected ShareContent buildContent(ShareType type) {
		ShareContent content = null;
		if (product != null) {
			// 标题，描述，网址
			String title, text, target;
			// A null type id becomes 0 here, which falls into the non-1 branch for both the tag
			// and the link.
			long productTypeId = LongUtils.longOrZero(product.getProductTypeId());
			// Example: type 1, a true sale flag and name "X" give the type-1 tag, then the sale
			// word, then "X". The flag is unboxed through BooleanUtils before this choice.
			title = (productTypeId == 1 ? "【包托管】" : "【现货】")
					+ (BooleanUtils.unboxBoolean(product.getSaleBuyFlag()) ? "出售" : "求购")
					+ product.getProductDesc().getName();
			if (productTypeId == 1) { // 托管
				target = String
						.format("https://promotion.app.example/promotion-frontend/%s/product/%d",
								"trust", LongUtils.longOrZero(product.getProductId()));
			} else { // 现货
				target = String
						.format("https://promotion.app.example/promotion-frontend/%s/product/%d",
								"goods", LongUtils.longOrZero(product.getProductId()));
			}
			content = new ShareContent();
			switch (type) {
			case TYPE_WECHAT:
			case TYPE_QQ:
				// WeChat/QQ and Sina build the same two-line text, with price on the first line
				// and quantity on the second, each formatted through the app's number helpers.
				text = "单价："
						+ NumberFormatter.formatLargeNumber(product.getProductAvailability()
								.getProductPrice())
						+ "\n"
						+ "数量："
						+ IntegerUtils.formatIntegerOrZero(product.getProductAvailability()
								.getQuantity());
				content.setImageUrl(imageUrl);
				content.setTitle(title);
				content.setText(text);
				content.setTargetUrl(target);
				break;
			case TYPE_WXCIRCLE:
				// The circle gets one line joining title, price and quantity, used as the title,
				// with a single-space text.
				text = title
						+ " 单价:"
						+ NumberFormatter.formatLargeNumber(product.getProductAvailability()
								.getProductPrice())
						+ " 数量:"
						+ IntegerUtils.formatIntegerOrZero(product.getProductAvailability()
								.getQuantity());
				content.setImageUrl(imageUrl);
				content.setTitle(text);
				content.setText(" ");
				content.setTargetUrl(target);
				break;
			case TYPE_SINA:
				text = "单价："
						+ NumberFormatter.formatLargeNumber(product.getProductAvailability()
								.getProductPrice())
						+ "\n"
						+ "数量："
						+ IntegerUtils.formatIntegerOrZero(product.getProductAvailability()
								.getQuantity());
				content.setImageUrl(imageUrl);
				content.setTitle(title);
				content.setTargetUrl(target);
				content.setText(text);
				break;
			}
		}
		return content;
	}

	@Override
	protected ShareType[] getAvailableTypes() {
		return new ShareType[] { ShareType.TYPE_WECHAT,
				ShareType.TYPE_WXCIRCLE, ShareType.TYPE_QQ, ShareType.TYPE_SINA };
	}
}
