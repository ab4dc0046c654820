/*
 * Builds the rows of a drag-sortable table of exchange accounts, each showing the exchange logo,
 * its short name and an account label. The constructor takes the activity and inflater from the
 * hosting DragSortFragment, and both measureRowHeight and createView depend on them. createView
 * asks TradeSessionManager whether the row's exchange id and account content match a logged-in
 * account, and only then adds a green dot to the label.
 */
package app.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnorel.base.common.drag.DragSortFragment;
import com.velnorel.base.common.drag.DragTableAdapter;
import com.velnorel.base.common.drag.ViewAttr;
import com.velnorel.base.model.BisExchangeModel;
import com.velnorel.trade.model.BisAccount;
import com.zx.datamodels.market.bean.entity.Exchange;
import com.zx.datamodels.trade.common.vo.CheckUserPasswdVo;

import app.account.TradeSessionManager;
import app.util.DisplayOptionsFactory;
import com.nostra13.universalimageloader.core.ImageLoader;
import cc.fentefen.youbiquan.R;

public class AccountExchangeAdapter extends DragTableAdapter<BisExchangeModel> {
	private Activity activity;
	private LayoutInflater inflater;

	/**
	 * Inflates the same row layout that createView uses and measures it at an exact width of a
	 * quarter of the display, with no height limit; a 1080 px wide display gives a 270 px width.
	 * The returned height is what one row needs at that width.
	 */
	public int measureRowHeight() {
		View view = inflater.inflate(
				R.layout.trade_row_exchange_list_item, null);
		view.measure(
				View.MeasureSpec.makeMeasureSpec(
						activity.getWindowManager().getDefaultDisplay()
								.getWidth() / 4, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		return view.getMeasuredHeight();
	}

	public AccountExchangeAdapter(DragSortFragment f) {
		super(f);
		activity = f.getActivity();
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public View createView(int position, ViewGroup parent,
			BisExchangeModel exchangeModel, ViewAttr<BisExchangeModel> viewAttr) {
		// The model is attached to the ViewAttr before the row is built, so the drag table can
		// link this row back to its item.
		viewAttr.setModel(exchangeModel);
		View exchangeRow = inflater.inflate(
				R.layout.trade_row_exchange_list_item, parent,
				false);
		ImageView exchangeImg = (ImageView) exchangeRow
				.findViewById(R.id.exchange_img);
		TextView exchangeNameTv = (TextView) exchangeRow
				.findViewById(R.id.exchange_name_tv);
		TextView accountNameTv = (TextView) exchangeRow
				.findViewById(R.id.account_name_tv);
		Exchange exchange = exchangeModel.getExchange();
		ImageLoader.getInstance().displayImage(exchange.getLogo(),
				exchangeImg, DisplayOptionsFactory.grayPlaceholderOptions());
		exchangeNameTv.setText(exchange.getShortName());
		// A name made only of spaces counts as missing. For example, "  " trims to empty, so the
		// account content is shown instead, ellipsized at the start so its end stays visible.
		if (exchangeModel.getAccountName() != null
				&& !TextUtils.isEmpty(exchangeModel.getAccountName().trim())) {
			accountNameTv.setEllipsize(TextUtils.TruncateAt.END);
			accountNameTv.setText(exchangeModel.getAccountName());
		} else {
			accountNameTv.setEllipsize(TextUtils.TruncateAt.START);
			accountNameTv.setText(exchangeModel.getAccountContent());
		}
		// The label starts visible and with no drawable, so a row gets the dot only when the login
		// check below passes.
		accountNameTv.setVisibility(View.VISIBLE);
		accountNameTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		BisAccount account = new BisAccount(exchange.getExchangeId(),
				exchangeModel.getAccountContent());
		// a green dot marks the account that is currently logged in
		if (TradeSessionManager.getInstance().hasAccount(account)) {
			CheckUserPasswdVo loginVo = TradeSessionManager.getInstance()
					.getAccountVos().get(account);
			// Both checks must pass: the session must hold this key, and its stored vo must carry
			// the same account content.
			if (loginVo != null
					&& exchangeModel.getAccountContent().equals(
							loginVo.getAccountContent())) {
				accountNameTv.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.trade_shape_green_dot, 0, 0,
						0);
			}
		}
		return exchangeRow;
	}
}
