/*
 * Routes a numeric content type plus a string link to the screen that shows it. dispatch calls
 * each screen launcher with a trailing true flag and gives its own intents FLAG_ACTIVITY_NEW_TASK,
 * and on an unknown type or any exception it falls back to launchApp, which starts the package's
 * launcher entry. dispatchWithExtra covers the same types plus a few more, among them market,
 * dial, chat and exchange. It calls the launchers without that flag and swallows failures.
 * dispatchSimple is dispatchWithExtra with a null extra. In most cases the link is read as a
 * numeric id, 0 is used when it does not parse, and an empty link opens a list or home screen
 * instead.
 */
package app.support;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import app.context.ContextHolder;
import app.login.LoginManager;

import cc.fentefen.youbiquan.R;

import com.velnorel.base.ui.CommonBrowserActivity;
import com.velnorel.trade.ui.TradeExchangeListActivity;
import com.velnorel.priradex.ui.PriradexMainActivity;
import com.velnorel.priradex.ui.PriradexMerchantDetailActivity;
import com.velnorel.priradex.ui.PriradexOrderListActivity;
import com.velnorel.priradex.ui.PriradexProductDetailWithPutOrderActivity;
import com.velnorel.priradex.ui.ixdafen.QueryExpressActivity;
import com.velnorel.priradex.ui.ixdafen.IxdaFenCheckSellerApplicationActivity;
import com.velnorel.priradex.ui.ixdafen.IxdaFenFilterActivity;
import com.velnorel.priradex.ui.ixdafen.IxdaFenMainActivity;
import com.velnorel.priradex.ui.ixdafen.IxdaFenMerchantDetailActivity;
import com.velnorel.priradex.ui.ixdafen.IxdaFenProductDetailActivity;
import com.velnorel.priradex.ui.ixdafen.order.IxdaFenAgentOrderDetailActivity;
import com.velnorel.priradex.ui.ixdafen.order.IxdaFenAgentOrderPagerActivity;
import com.velnorel.priradex.ui.ixdafen.order.IxdaFenOrderDetailActivity;
import com.velnorel.youbiquan.ui.MainActivity;
import com.velnorel.youbiquan.ui.baike.BaikeActivity;
import com.velnorel.youbiquan.ui.fund.FundDetailActivity;
import com.velnorel.youbiquan.ui.fund.FundListActivity;
import com.velnorel.youbiquan.ui.group.GroupDetailActivity;
import com.velnorel.youbiquan.ui.group.GroupListActivity;
import com.velnorel.youbiquan.ui.information.InformationListActivity;
import com.velnorel.youbiquan.ui.information.InformationsMainActivity;
import com.velnorel.youbiquan.ui.market.CollectionDetailActivity;
import com.velnorel.youbiquan.ui.market.ElectiveCollectionsActivity;
import com.velnorel.youbiquan.ui.notice.NoticesActivity;
import com.velnorel.youbiquan.ui.notice.WebInfoDetailActivity;
import com.velnorel.youbiquan.ui.subject.SubjectListActivity;
import com.velnorel.youbiquan.ui.subscription.SubscribeCalendarActivity;
import com.velnorel.youbiquan.ui.topic.TopicDetailActivity;
import com.velnorel.youbiquan.ui.trends.StampOrComplainTrendListActivity;
import com.velnorel.youbiquan.ui.trends.TrendsDetailActivity;
import com.velnorel.youbiquan.ui.user.UserProfilesActivity;
import com.zx.datamodels.content.constants.ContentTypeDef;
import app.prefs.UserPrefs;

/**
 * Holds no fields. Each call routes on its arguments alone, so a given type and link take the same
 * branch every time for a given entry point, apart from the login-gated cases.
 */
public class DeepLinkRouter {

    // Opens the target of a link type as a new task; unknown types or any failure fall back to launching the app.
    public static void dispatch(Context context, int linkType, String link) {
        // One try wraps the whole switch, so a runtime exception from any launcher ends in
        // launchApp instead of reaching the caller.
        try {
            // What link means depends on the case. It is handed straight to the browser screen for
            // H5, is a tag and id pair for STOCK, is a numeric id for most others, and is passed
            // on as a raw string for BLOG_TYPE and SUBJECT_LIST.
            switch (linkType) {
                case ContentTypeDef.H5:
                    CommonBrowserActivity.startWithFlags(context, 0, "", link, true);
                    break;
                case ContentTypeDef.STOCK:
                    if (!TextUtils.isEmpty(link)) {
                        // STOCK links have the form tag-id. "3-ABC" splits into userTag 3 and
                        // collection id "ABC". Any other part count, such as "ABC" or "1-2-3",
                        // matches neither branch and opens nothing.
                        String[] splits = link.split("-");
                        if (splits != null && splits.length == 2) {

                            int userTag = 0;
                            try {
                                // A non-numeric tag, as in "x-ABC", is logged and leaves userTag
                                // at 0, and the collection still opens with id "ABC".
                                userTag = Integer.parseInt(splits[0]);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            CollectionDetailActivity.startWithFlags(context, splits[1], userTag, null, true);
                        }
                    } else {
                        // An empty STOCK link opens the main screen on its market tab. The
                        // new-task flag lets startActivity work when the context is not an
                        // activity.
                        Intent intent = new Intent(context, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("extra_select_tag", "market");
                        context.startActivity(intent);
                    }
                    break;
                case ContentTypeDef.NOTICE:
                    if (!TextUtils.isEmpty(link)) {
                        long annoucementId = 0;
                        try {
                            // This parse pattern repeats in most cases below. "123" gives 123,
                            // while "12a" is logged and leaves the id at 0, and that 0 is still
                            // passed to the detail screen.
                            annoucementId = Long.parseLong(link);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // NOTICE, BLOG and BAIKE ids all open the same web detail screen, told
                        // apart by the content type passed with the id.
                        WebInfoDetailActivity.start(context, ContentTypeDef.NOTICE, annoucementId, true);
                    } else {
                        // An empty link opens the notice list instead of a single notice.
                        NoticesActivity.startInNewTask(context, true);
                    }
                    break;
                case ContentTypeDef.BLOG:
                    if (!TextUtils.isEmpty(link)) {
                        long newsId = 0;
                        try {
                            newsId = Long.parseLong(link);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        WebInfoDetailActivity.start(context, ContentTypeDef.BLOG, newsId, true);
                    } else {
                        InformationsMainActivity.launch(context, true);
                    }
                    break;
                case ContentTypeDef.GROUP:
                    if (!TextUtils.isEmpty(link)) {
                        long groupId = 0;
                        try {
                            groupId = Long.parseLong(link);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        GroupDetailActivity.launch(context, groupId, true);
                    } else {
                        // With no group id, the group list opens.
                        GroupListActivity.launch(context, true);
                    }
                    break;
                case ContentTypeDef.FUND:
                    if (!TextUtils.isEmpty(link)) {
                        long fundId = 0;
                        try {
                            fundId = Long.parseLong(link);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        FundDetailActivity.startWithOptions(context, fundId, null, false, true);
                    } else {
                        // With no fund id, the fund list opens.
                        FundListActivity.startNewTask(context, true);
                    }
                    break;
                case ContentTypeDef.USER:
                    // USER has no fallback: an empty link opens nothing.
                    if (!TextUtils.isEmpty(link)) {
                        long userId = 0;
                        try {
                            userId = Long.parseLong(link);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        UserProfilesActivity.startWithFlags(context, userId, true);
                    }
                    break;
                // These four types share the topic detail screen, which receives linkType to tell
                // them apart.
                case ContentTypeDef.PRIRADEX:
                case ContentTypeDef.SPOT_GOODS:
                case ContentTypeDef.QUESTION:
                case ContentTypeDef.USER_TOPIC:
                    if (!TextUtils.isEmpty(link)) {
                        long topicId = 0;
                        try {
                            topicId = Long.parseLong(link);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // An empty link and an unparseable one both reach the topic screen with id
                        // 0.
                        TopicDetailActivity.launch(context, linkType, topicId, true, true);
                    } else {
                        TopicDetailActivity.launch(context, linkType, 0, true, true);
                    }
                    break;
                case ContentTypeDef.SUBSCRIBE_CALENDAR:
                    // The subscription calendar ignores link.
                    SubscribeCalendarActivity.start(context, true);
                    break;
                case ContentTypeDef.BLOG_TYPE:
                    // Only dispatchWithExtra carries an extra, so this path passes null for it.
                    InformationListActivity.launch(context, link, null, true);
                    break;
                case 50:
                    // Opening the collections screen depends on login. If loginWithListener
                    // returns true the screen opens at once. Otherwise the listener opens it when
                    // onLoginSuccess fires.
                    if (LoginManager.getInstance().loginWithListener(context,
                            new LoginManager.LoginListener() {
                                @Override
                                public void onLoginSuccess(boolean fromManual) {
                                    // The user id is read from UserPrefs inside the callback, so
                                    // it reflects what is stored after login, not a value captured
                                    // before it.
                                    long userId = UserPrefs.getUserId(context);
                                    ElectiveCollectionsActivity.start(context, userId, true);
                                }
                            })) {
                        long userId = UserPrefs.getUserId(context);
                        ElectiveCollectionsActivity.start(context, userId, true);
                    }
                    break;
                case ContentTypeDef.FEED:
                // FEED and type 991 share the trends detail screen.
                case 991:
                    if (!TextUtils.isEmpty(link)) {
                        long trendsId = 0;
                        try {
                            trendsId = Long.parseLong(link);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        TrendsDetailActivity.start(context, 1, trendsId, true);
                    } else {
                        // An empty link opens the main screen on its trends tab, built the same
                        // way as the STOCK fallback.
                        Intent intent = new Intent(context, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("extra_select_tag", "trends");
                        context.startActivity(intent);
                    }
                    break;
                case ContentTypeDef.BAIKE:
                    if (!TextUtils.isEmpty(link)) {
                        long baikeId = 0;
                        try {
                            baikeId = Long.parseLong(link);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        WebInfoDetailActivity.start(context, ContentTypeDef.BAIKE, baikeId, true);
                    } else {
                        BaikeActivity.start(context, true);
                    }
                    break;
                case ContentTypeDef.SPOT_GOODS_STORE:
                    if (!TextUtils.isEmpty(link)) {
                        try {
                            Long.parseLong(link);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // An empty link opens the store main screen as a new task.
                        IxdaFenMainActivity.startWithFlags(context, true);
                    }
                    break;
                case ContentTypeDef.BAO_TUO_GUAN:
                    if (!TextUtils.isEmpty(link)) {
                        long productId = 0;
                        try {
                            productId = Long.parseLong(link);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // A non-empty link opens the product detail with order placing by product
                        // id.
                        PriradexProductDetailWithPutOrderActivity.startWithFlags(context, productId, true);
                    } else {
                        PriradexMainActivity.startNewTask(context, true);
                    }
                    break;
                // Opens the same detail screen as BAO_TUO_GUAN for a non-empty link, but an empty
                // link opens nothing instead of the main screen.
                case ContentTypeDef.BAO_TUO_GUAN_PRODUCT:
                    if (!TextUtils.isEmpty(link)) {
                        long productId = 0;
                        try {
                            productId = Long.parseLong(link);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        PriradexProductDetailWithPutOrderActivity.startWithFlags(context, productId, true);
                    }
                    break;
                case ContentTypeDef.SUBJECT_LIST:
                    // SUBJECT_LIST passes link unparsed, whether empty or not.
                    SubjectListActivity.start(context, link, true);
                    break;
                case ContentTypeDef.PRIRADEX_MERCHANT_DETAIL:
                    // The merchant and product detail cases below have no fallback: an empty link
                    // opens nothing.
                    if (!TextUtils.isEmpty(link)) {
                        long merchantId = 0;
                        try {
                            merchantId = Long.parseLong(link);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        PriradexMerchantDetailActivity.startWithFlags(context, merchantId, true);
                    }
                    break;
                case ContentTypeDef.IXDAFEN_MERCHANT_DETAIL:
                    if (!TextUtils.isEmpty(link)) {
                        long merchantUid = 0;
                        try {
                            merchantUid = Long.parseLong(link);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        IxdaFenMerchantDetailActivity.startWithNewTaskOption(context, merchantUid, true);
                    }
                    break;
                case ContentTypeDef.IXDAFEN_PRODUCT:
                    if (!TextUtils.isEmpty(link)) {
                        long productId = 0;
                        try {
                            productId = Long.parseLong(link);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        IxdaFenProductDetailActivity.launchInNewTask(context, productId, true);
                    }
                    break;
                case ContentTypeDef.ORDER:
                    if (!TextUtils.isEmpty(link)) {
                        long itemId = 0;
                        try {
                            itemId = Long.parseLong(link);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // A non-empty link opens one order by item id. An empty one opens the
                        // order list.
                        IxdaFenOrderDetailActivity.openOptionalNewTask(context, itemId, true);
                    } else {
                        PriradexOrderListActivity.start(context, 2,
                                0, true);
                    }
                    break;
                case ContentTypeDef.AGENT_ORDER:
                    if (!TextUtils.isEmpty(link)) {
                        long itemId = 0;
                        try {
                            itemId = Long.parseLong(link);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // A non-empty link opens one agent order. An empty one opens the agent
                        // order pager.
                        IxdaFenAgentOrderDetailActivity.startWithNewTask(context, itemId, true);
                    } else {
                        IxdaFenAgentOrderPagerActivity.startWithNewTask(context, 5, true);
                    }
                    break;
                default:
                    // Types without a case just bring up the app. This includes types only
                    // dispatchWithExtra handles, such as MARKET or TEL.
                    launchApp(context);
                    break;
            }
        } catch (Exception e) {
            // Reached when something throws outside the per-id parses, for example a launcher
            // failing, so the user still lands in the app.
            launchApp(context);
        }
    }

    /**
     * Starts the package's launcher entry point. If the package manager returns no launch intent,
     * nothing happens and nothing is thrown.
     */
    private static void launchApp(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (null != intent) {
            // Clears the package that getLaunchIntentForPackage sets, leaving the component and
            // launcher category to identify the target.
            intent.setPackage(null);
            // addFlags keeps the flags the returned intent already carries and makes sure NEW_TASK
            // is among them, which a non-activity context needs.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Behaves exactly like dispatchWithExtra for every type except BLOG_TYPE, the only case that
     * reads extra.
     */
    public static void dispatchSimple(Context context, int linkType, String link) {
        dispatchWithExtra(context, linkType, link, null);
    }

    // Opens the target of a link type from within the app; unknown types and failures are ignored.
    public static void dispatchWithExtra(Context context, int linkType, String link, String extra) {
        // There is no default case and the outer catch is empty. An unknown type or a throwing
        // launcher leaves the user where they are, and launchApp is never used here.
        try {
            switch (linkType) {
                case ContentTypeDef.H5:
                    // Unlike dispatch, the launchers here are called without the trailing flag.
                    CommonBrowserActivity.start(context, 0, "", link);
                    break;
                case ContentTypeDef.STOCK:
                    if (!TextUtils.isEmpty(link)) {
                        String[] splits = link.split("-");
                        if (splits != null && splits.length == 2) {

                            int userTag = 0;
                            try {
                                userTag = Integer.parseInt(splits[0]);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Same tag-id split as in dispatch. "3-ABC" opens collection "ABC"
                            // with tag 3, and any other part count opens nothing.
                            CollectionDetailActivity.start(context, splits[1], userTag, null);
                        }
                    } else {
                        // With an empty STOCK link, only a MainActivity context switches to its
                        // market tab. Any other context starts nothing.
                        if (context instanceof MainActivity)
                            ((MainActivity) context).selectTab("market");
                    }
                    break;
                case ContentTypeDef.MARKET:
                    // From MainActivity the switch to page 0 of the market tab happens in place.
                    if (context instanceof MainActivity) {
                        ((MainActivity) context).selectTabPage("market", 0);
                    } else {
                        // Elsewhere, the main screen is reached through an action read from a
                        // string resource, with the same tab and page sent as extras.
                        // FLAG_ACTIVITY_CLEAR_TOP closes screens above an existing MainActivity in
                        // the task instead of stacking another copy.
                        Intent mainIntent = new Intent(ContextHolder.getContext().getResources().getString(R.string.base_action_MainActivity));
                        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        mainIntent.putExtra("extra_select_tag", "market");
                        mainIntent.putExtra("extra_default_page", 0);
                        context.startActivity(mainIntent);
                    }
                    break;
                case ContentTypeDef.NOTICE:
                    if (!TextUtils.isEmpty(link)) {
                        long annoucementId = 0;
                        try {
                            annoucementId = Long.parseLong(link);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // An empty link falls back to the notice list, as in dispatch.
                        WebInfoDetailActivity.start(context, ContentTypeDef.NOTICE, annoucementId);
                    } else {
                        NoticesActivity.start(context);
                    }
                    break;
                case ContentTypeDef.BLOG:
                    if (!TextUtils.isEmpty(link)) {
                        long newsId = 0;
                        try {
                            newsId = Long.parseLong(link);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        WebInfoDetailActivity.start(context, ContentTypeDef.BLOG, newsId, true);
                    } else {
                        InformationsMainActivity.launch(context, true);
                    }
                    break;
                case ContentTypeDef.GROUP:
                    if (!TextUtils.isEmpty(link)) {
                        long groupId = 0;
                        try {
                            groupId = Long.parseLong(link);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // A group id opens its detail, and an empty link opens the group list.
                        GroupDetailActivity.launch(context, groupId);
                    } else {
                        GroupListActivity.launch(context);
                    }
                    break;
                case ContentTypeDef.FUND:
                    if (!TextUtils.isEmpty(link)) {
                        long fundId = 0;
                        try {
                            fundId = Long.parseLong(link);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        FundDetailActivity.start(context, fundId, null);
                    } else {
                        FundListActivity.start(context);
                    }
                    break;
                case ContentTypeDef.USER:
                    if (!TextUtils.isEmpty(link)) {
                        long userId = 0;
                        try {
                            userId = Long.parseLong(link);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // USER again opens nothing for an empty link.
                        UserProfilesActivity.start(context, userId);
                    }
                    break;
                case ContentTypeDef.PRIRADEX:
                case ContentTypeDef.SPOT_GOODS:
                case ContentTypeDef.QUESTION:
                case ContentTypeDef.USER_TOPIC:
                    if (!TextUtils.isEmpty(link)) {
                        long topicId = 0;
                        try {
                            topicId = Long.parseLong(link);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        TopicDetailActivity.launch(context, linkType, topicId);
                    } else {
                        // As in dispatch, an empty link reaches the topic screen with id 0.
                        TopicDetailActivity.launch(context, linkType, 0);
                    }
                    break;
                case ContentTypeDef.SUBSCRIBE_CALENDAR:
                    SubscribeCalendarActivity.start(context);
                    break;
                case ContentTypeDef.BLOG_TYPE:
                    // The only case that reads extra; it is null when called through
                    // dispatchSimple.
                    InformationListActivity.launch(context, link, extra);
                    break;
                case 50:
                    if (LoginManager.getInstance().loginWithListener(context,
                            new LoginManager.LoginListener() {
                                @Override
                                public void onLoginSuccess(boolean fromManual) {
                                    long userId = UserPrefs.getUserId(context);
                                    ElectiveCollectionsActivity.start(context, userId);
                                }
                            })) {
                        long userId = UserPrefs.getUserId(context);
                        // Same login gate as in dispatch: open now if loginWithListener returns
                        // true, else open from onLoginSuccess with the freshly stored user id.
                        ElectiveCollectionsActivity.start(context, userId);
                    }
                    break;
                case ContentTypeDef.TREND_STAMP_OR_COMPLAIN:
                    // These two cases use Integer.parseInt with no local try. "2" passes 2, but an
                    // empty, null or non-numeric link throws NumberFormatException into the outer
                    // catch, so nothing opens rather than falling back to 0.
                    StampOrComplainTrendListActivity.start(context, Integer.parseInt(link));
                    break;
                case ContentTypeDef.BLOG_CHILD:
                    InformationsMainActivity.launch(context, Integer.parseInt(link));
                    break;
                case ContentTypeDef.FEED:
                case 991:
                    if (!TextUtils.isEmpty(link)) {
                        long trendsId = 0;
                        try {
                            trendsId = Long.parseLong(link);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        TrendsDetailActivity.start(context, 1, trendsId);
                    } else {
                        // An empty FEED link switches to the trends tab only in a MainActivity
                        // context.
                        if (context instanceof MainActivity)
                            ((MainActivity) context).selectTab("trends");
                    }
                    break;
                case ContentTypeDef.BAIKE:
                    if (!TextUtils.isEmpty(link)) {
                        long baikeId = 0;
                        try {
                            baikeId = Long.parseLong(link);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        WebInfoDetailActivity.start(context, ContentTypeDef.BAIKE, baikeId);
                    } else {
                        BaikeActivity.start(context);
                    }
                    break;
                case ContentTypeDef.SPOT_GOODS_STORE:

                    if (!TextUtils.isEmpty(link)) {
                        try {
                            Long.parseLong(link);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // An empty link opens the filter screen here, whereas dispatch opens the
                        // store main screen.
                        IxdaFenFilterActivity.start(context);
                    }
                    break;
                case ContentTypeDef.ORDER:
                    if (!TextUtils.isEmpty(link)) {
                        long itemId = 0;
                        try {
                            itemId = Long.parseLong(link);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        IxdaFenOrderDetailActivity.open(context, itemId);
                    } else {
                        // An empty ORDER link opens the order list with the same arguments
                        // dispatch uses, minus the trailing flag.
                        PriradexOrderListActivity.start(context, 2, 0);
                    }
                    break;
                case ContentTypeDef.AGENT_ORDER:
                    if (!TextUtils.isEmpty(link)) {
                        long itemId = 0;
                        try {
                            itemId = Long.parseLong(link);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        IxdaFenAgentOrderDetailActivity.start(context, itemId);
                    } else {
                        IxdaFenAgentOrderPagerActivity.start(context, 5);
                    }
                    break;
                case ContentTypeDef.QUERY_EXPRESS:
                    // Login-gated like type 50. The express query screen ignores link and opens at
                    // once or after onLoginSuccess.
                    if (LoginManager.getInstance().loginWithListener(context,
                            new LoginManager.LoginListener() {
                                @Override
                                public void onLoginSuccess(boolean fromManual) {
                                    QueryExpressActivity.launch(context);
                                }
                            })) {
                        QueryExpressActivity.launch(context);
                    }
                    break;
                case ContentTypeDef.BAO_TUO_GUAN:
                    if (!TextUtils.isEmpty(link)) {
                        long productId = 0;
                        try {
                            productId = Long.parseLong(link);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        PriradexProductDetailWithPutOrderActivity.start(context, productId);
                    } else {
                        // An empty link opens the main screen in place.
                        PriradexMainActivity.start(context);
                    }
                    break;
                case ContentTypeDef.BAO_TUO_GUAN_PRODUCT:
                    if (!TextUtils.isEmpty(link)) {
                        long productId = 0;
                        try {
                            productId = Long.parseLong(link);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // As in dispatch, the product-only type has no empty-link fallback.
                        PriradexProductDetailWithPutOrderActivity.start(context, productId);
                    }
                    break;
                case ContentTypeDef.PRIRADEX_MERCHANT_DETAIL:
                    if (!TextUtils.isEmpty(link)) {
                        long merchantId = 0;
                        try {
                            merchantId = Long.parseLong(link);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        PriradexMerchantDetailActivity.start(context, merchantId);
                    }
                    break;
                case ContentTypeDef.IXDAFEN_MERCHANT_DETAIL:
                    if (!TextUtils.isEmpty(link)) {
                        long merchantUid = 0;
                        try {
                            merchantUid = Long.parseLong(link);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The merchant detail is opened by uid here.
                        IxdaFenMerchantDetailActivity.startByUid(context, merchantUid);
                    }
                    break;
                case ContentTypeDef.IXDAFEN_PRODUCT:
                    if (!TextUtils.isEmpty(link)) {
                        long productId = 0;
                        try {
                            productId = Long.parseLong(link);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        IxdaFenProductDetailActivity.launch(context, productId);
                    }
                    break;
                case ContentTypeDef.TRADE_APPLY_AS_SG_SELLER:
                    // Opens the seller application check by item id, and nothing for an empty
                    // link.
                    if (!TextUtils.isEmpty(link)) {
                        long itemId = 0;
                        try {
                            itemId = Long.parseLong(link);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        IxdaFenCheckSellerApplicationActivity.start(context, itemId);
                    }
                    break;
                case ContentTypeDef.TEL:
                    try {
                        // ACTION_DIAL only fills in the number in the dialer without placing the
                        // call, so "12345" shows tel:12345. If no app handles it, the local catch
                        // drops the exception and the switch breaks normally.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + link));
                        context.startActivity(intent);
                    } catch (Exception e) {
                    }

                    break;
                case ContentTypeDef.QQ:
                    try {
                        // link is appended as-is as the uin value of a chat URI. If no installed
                        // app handles the scheme, startActivity throws and the local catch drops
                        // it.
                        String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + link;
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        context.startActivity(i);
                    } catch (Exception e) {
                    }

                    break;
                case ContentTypeDef.JIAOYI:
                    try {
                        // The exchange list ignores link.
                        TradeExchangeListActivity.start(context);
                    } catch (Exception e) {
                    }
                    break;
                case ContentTypeDef.SUBJECT_LIST:
                    // The raw link is passed on, empty or not, as in dispatch.
                    SubjectListActivity.start(context, link);
                    break;
            }
        } catch (Exception e) {
            // failures are ignored here
        }
    }

}
