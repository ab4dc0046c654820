/*
 * Lists exchanges as rows of logo and name, and on tap tries to open the exchange's detail link in
 * whatever installed app can view it. If no activity can handle that link, the user is steered to
 * downloading a trading plugin instead. That path checks the network first. With no network only a
 * toast appears. On a connection that is not Wi-Fi, a dialog asks before using mobile data, and on
 * Wi-Fi a dialog asks to install. Both dialogs start the same Downloader call built from the same
 * dict fields.
 */
package com.velnorel.youbiquan.adapter.main;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.fentefen.youbiquan.R;

import com.nostra13.universalimageloader.core.ImageLoader;
import app.util.DialogFactory;
import app.util.DisplayOptionsFactory;
import app.util.Downloader;
import app.util.ToastUtil;
import widget.adapter.BaseListAdapter;
import com.velnorel.common.annotation.Layout;
import com.velnorel.common.annotation.ResourceId;
import com.velnorel.common.utils.NetworkUtils;
import com.velnorel.base.model.BisDictModel;

import java.util.List;

/**
 * 交易所
 */
public class ExchangeListAdapter extends BaseListAdapter<BisDictModel, ExchangeListAdapter.ViewHolder> {

    public ExchangeListAdapter(Context context) {
        super(context, ViewHolder.class);
    }

    @Override
    public void bindView(int position, View convertView, ViewGroup parent, final BisDictModel dict, ViewHolder holder) {
        // The avatar string goes to the image loader as it is, with a gray placeholder shown while
        // it loads.
        ImageLoader.getInstance().displayImage(dict.getDictKeyAvatar(), holder.exchangeImg,
                DisplayOptionsFactory.grayPlaceholderOptions());

        holder.exchangeTv.setText(dict.getDictKeyDesc());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dict's detail description is parsed as a URI and used as the target of a
                // VIEW intent.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(dict.getDictKeyDetailDesc()));
                // With flag 0, queryIntentActivities returns every activity that matches the
                // intent. An empty list means startActivity would have nowhere to go, so the
                // download path runs instead.
                List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(intent, 0);
                if (resolveInfos.size() > 0) {
                    // After the handler is launched, the hosting screen is finished, but only when
                    // the adapter's context is an Activity. With any other context the screen is
                    // left open.
                    context.startActivity(intent);
                    if (getContext() instanceof Activity) {
                        ((Activity) getContext()).finish();
                    }
                } else {

                    // With no network the download cannot start, so the tap ends with a toast and
                    // no dialog appears.
                    if (!NetworkUtils.isNetworkAvailable(getContext())) {
                        ToastUtil.showShortToast(getContext(),
                                "网络不给力，请确认网络已连接！");
                        return;
                    }
                    // Being connected without Wi-Fi is treated as mobile data, so the user must
                    // confirm before the download begins.
                    if (!NetworkUtils.isWifiConnected(getContext())) {
                        DialogFactory.newAlertDialogBuilder(getContext())
                                .setMessage("当前连接的是2G/3G/4G网络，是否继续下载交易端插件？")
                                .setPositiveButton("下载", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The download receives the dict's getDictdesc value, its
                                        // display name and its avatar, in that order, which is the
                                        // same as in the Wi-Fi branch below.
                                        Downloader.getInstance().download(context,
                                                dict.getDictdesc(), dict.getDictKeyDesc(),
                                                dict.getDictKeyAvatar());
                                    }
                                })
                                .setNegativeButton("取消", null)
                                .show();
                    } else {
                        // On Wi-Fi only the prompt text and button label differ. The download call
                        // is identical.
                        DialogFactory.newAlertDialogBuilder(getContext())
                                .setMessage("安装插件后才能进行交易？")
                                .setPositiveButton("安装", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Downloader.getInstance().download(context,
                                                dict.getDictdesc(), dict.getDictKeyDesc(),
                                                dict.getDictKeyAvatar());
                                    }
                                })
                                .setNegativeButton("取消", null)
                                .show();
                    }
                }

            }
        });
    }

    @Layout(R.layout.row_exchange_list_item)
    public static class ViewHolder {
        @ResourceId(R.id.exchange_img)
        ImageView exchangeImg;
        @ResourceId(R.id.exchange_name_tv)
        TextView exchangeTv;
    }
}
