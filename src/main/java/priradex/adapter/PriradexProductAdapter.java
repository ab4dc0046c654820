/*
 * Fills product rows from the same layout MarketProductAdapter uses, but as a flat list with no
 * section headers or divider handling. The superclass receives the layout id, resolved by name,
 * and the holder class, whose constructor looks views up by id name. Each bind writes the stock
 * name, formatted prices with dash placeholders and the two periods, and sets a click that opens
 * the offer list for that product.
 */
package priradex.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnorel.priradex.ui.PriradexOfferListByProductActivity;
import com.zx.datamodels.store.entity.HostStockProductMeta;

import app.photo.ui.InflatingAdapter;
import app.util.DecimalUtils;
import app.util.NumberFormatter;
import app.util.ResourceUtil;
import com.velnorel.common.utils.StringUtils;

public class PriradexProductAdapter extends InflatingAdapter<HostStockProductMeta, PriradexProductAdapter.ProductViewHolder> {
    public PriradexProductAdapter(Context context  ) {
        // The layout is resolved by name once, when the adapter is built.
        super(context, ResourceUtil.getLayoutResource(context, "priradex_row_priradex_item"),
                ProductViewHolder.class);
    }

    @Override
    public void bindView(int position, View view, ViewGroup parent, final HostStockProductMeta entity, ProductViewHolder viewHolder) {
        viewHolder.stockNameView.setText(entity.getStockName());
        // setFlags replaces the whole flag set, dropping anti-aliasing, so the next line turns it
        // back on.
        viewHolder.seePriceView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        viewHolder.seePriceView.getPaint().setAntiAlias(true);
        viewHolder.priradexPriceView.setText(NumberFormatter.formatValueOrDash(entity.getBaotuoPrice()));
        // Missing prices show the "- -" placeholder instead of an empty field.
        viewHolder.publishPriceView.setText(DecimalUtils.formatDecimalWithDefault(entity.getShengouPrice(), "- -"));
        viewHolder.rukuPriceView.setText(StringUtils.formatOrDefault(entity.getTuoguanCost(), "- -"));
        viewHolder.yuyueTimeView.setText(entity.getYuyuePeriod());
        viewHolder.priradexTimeView.setText(entity.getTuoguanPeriod());
        // Reassigned on every bind since row views are recycled; it captures this row's entity.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PriradexOfferListByProductActivity.start(getContext(),entity);
            }
        });
    }


    /**
     * Holds no divider field, so the layout's divider keeps whatever visibility the layout gives
     * it.
     */
    public static class ProductViewHolder {
        View itemView;
        TextView stockNameView;  //品种名字
        TextView seePriceView;   //查看价格
        TextView publishPriceView; //发行价格
        TextView priradexPriceView; //托管价格
        TextView rukuPriceView; //入库成本
        TextView priradexTimeView; //托管周期
        TextView yuyueTimeView; //预约周期

        /**
         * Ids are resolved by name and must match priradex_row_priradex_item.
         */
        public ProductViewHolder(View itemView) {
            this.itemView=itemView;
            stockNameView=(TextView) itemView.findViewById(ResourceUtil.getIdResource(itemView.getContext(),"stock_name_tv"));
            seePriceView=(TextView) itemView.findViewById(ResourceUtil.getIdResource(itemView.getContext(),"see_price_tv"));
            publishPriceView=(TextView) itemView.findViewById(ResourceUtil.getIdResource(itemView.getContext(),"price_to_publish_tv"));
            priradexPriceView=(TextView) itemView.findViewById(ResourceUtil.getIdResource(itemView.getContext(),"price_to_priradex_tv"));
            rukuPriceView=(TextView) itemView.findViewById(ResourceUtil.getIdResource(itemView.getContext(),"price_to_ruku_tv"));
            priradexTimeView=(TextView) itemView.findViewById(ResourceUtil.getIdResource(itemView.getContext(),"priradex_time_tv"));
            yuyueTimeView=(TextView) itemView.findViewById(ResourceUtil.getIdResource(itemView.getContext(),"yuyue_time_tv"));
        }
    }
}
