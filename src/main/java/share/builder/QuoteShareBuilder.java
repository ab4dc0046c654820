/*
 * Builds a share for a market quote snapshot and returns null if no quote was given. The title is
 * the quote name, prefixed with the bracketed market label when one is set. The text lists current
 * price, change rate and turnover on three lines, and the link holds the market number and the
 * quote code. WeChat and QQ use these directly, while the circle and Sina use a separate quote tag
 * line.
 */
package share.builder;

import android.content.Context;
import android.text.TextUtils;

import com.zx.datamodels.quote.entity.QuoteSnap;

import app.share.ShareMenuBuilder;
import app.share.ShareType;
import app.util.IntegerUtils;
import app.util.NumberFormatter;
import share.model.ShareContent;

public class QuoteShareBuilder extends ShareMenuBuilder {
	/** 行情信息 */
	private QuoteSnap quote;
	/** 市场名称 */
	private String marketLabel;
	/** 图片链接 */
	private String imageUrl = "http://pic.app.example/common/logo.png";

	public QuoteShareBuilder(Context context, QuoteSnap quote, String marketLabel) {
		super(context);
		this.quote = quote;
		this.marketLabel = marketLabel;
	}

	@Override
	protected ShareContent buildContent(ShareType type) {
		ShareContent content = null;
		if (quote != null) {
			String title;
			if (TextUtils.isEmpty(marketLabel)) {
				title = quote.getName();
			} else {
				title = "【" + marketLabel + "】" + quote.getName();
			}
			String text = "当前价：" + NumberFormatter.valueOrZero(quote.getCurrentPrice()) + "\n"
					+ "涨跌幅：" + NumberFormatter.formatPercent(quote.getWaveRate()) + "\n"
					+ "成交额：" + NumberFormatter.formatLargeNumber(quote.getTotalMoney());
			// The market goes through intOrZero before %d, while the code is inserted as-is with
			// %s, so a null code prints as "null".
			String target = String.format("https://www.app.example/web/index.html#/stocks/%d/%s?share=true",
					IntegerUtils.intOrZero(quote.getMarket()), quote.getCode());
			content = new ShareContent();
			switch (type) {
			case TYPE_WECHAT:
			case TYPE_QQ:
				content.setImageUrl(imageUrl);
				content.setTitle(title);
				content.setText(text);
				content.setTargetUrl(target);
				break;
			case TYPE_WXCIRCLE:
				content.setImageUrl(imageUrl);
				// Only a null label is replaced by empty here. For example, a null label and the
				// name "A" give the tag followed directly by "--A".
				content.setTitle("【行情】" + (marketLabel == null ? "" : marketLabel) + "--" + quote.getName());
				content.setTargetUrl(target);
				content.setText(" ");
				break;
			case TYPE_SINA:
				// Sina puts the same tag line in the text while keeping the bracketed title built
				// above.
				String contents = "【行情】" + (marketLabel == null ? "" : marketLabel) + "--" + quote.getName();
				content.setImageUrl(imageUrl);
				content.setTitle(title);
				content.setText(contents);
				content.setTargetUrl(target);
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
