/*
 * Url helpers for in-app web pages. They test whether a url belongs to the app's own domain,
 * append the common request parameters to such urls, and hand mailto, tel, sms and other non-http
 * schemes to other apps through intents.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.zx.datamodels.common.request.Request;

import api.ApiHelper;
import app.callback.RequestParams;

public class UrlUtils {

    private static final String QUERY_START = "?";
    private static final String PARAM_SEPARATOR = "&";
    private static final String FRAGMENT_START = "#";

    /**
     * isOwnDomainUri matches this host or any subdomain of it, ignoring case.
     */
    private static final String DOMAIN = "sampleapp.example";

    public static String appendCommonParams(Context ctx, String url) {
        if (!TextUtils.isEmpty(url) && ctx != null) {
            Uri uri = Uri.parse(url);
            // Urls on any other host are returned unchanged, so common params are only added for
            // own-domain pages.
            if (!TextUtils.isEmpty(uri.getHost()) && isOwnDomainUri(uri)) {
                String fragment = uri.getEncodedFragment();

                if (!TextUtils.isEmpty(fragment)) {
                    url = url.replace(FRAGMENT_START + fragment, "");
                }
                StringBuilder sb = new StringBuilder();

                sb.append(url);
                // A '?' still in the url after the fragment is removed means a query exists, so
                // the params follow an '&'.
                if (url.contains(QUERY_START)) {
                    sb.append(PARAM_SEPARATOR);
                } else {
                    sb.append(QUERY_START);
                }

                sb.append(buildCommonParams(ctx));

                if (!TextUtils.isEmpty(fragment)) {
                    sb.append(FRAGMENT_START);
                    sb.append(fragment);
                }

                url = sb.toString();
            }
        }
        return url;
    }

    public static boolean isOwnDomainUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        Uri uri = Uri.parse(url);
        return isOwnDomainUri(uri);
    }

    public static boolean isOwnDomainUri(Uri uri) {
        String host = uri.getHost();
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        String lowerHost = host.toLowerCase();
        // The dot in the suffix test keeps a host such as othersampleapp.example from matching.
        boolean isOwnDomain = lowerHost.equals(DOMAIN) || lowerHost.endsWith("." + DOMAIN);
        return isOwnDomain;
    }

    public static boolean openExternal(Activity activity, String url) {
        return openExternal(activity, url, false);
    }

    public static boolean openExternal(Activity activity, String url, boolean finish) {
        boolean handled = false;
        // http and https urls are never handled here and always give false. Only other schemes are
        // routed.
        if (activity != null && !url.startsWith("http://") && !url.startsWith("https://")) {
            // The mail, dial and sms branches count as handled even when no app resolves the
            // intent. In that case a toast is shown instead.
            if (url.startsWith("mailto:")) {
                MailTo mailTo = MailTo.parse(url);
                Intent i = new Intent(Intent.ACTION_SEND);
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{mailTo.getTo()});
                i.putExtra(Intent.EXTRA_TEXT, mailTo.getBody());
                i.putExtra(Intent.EXTRA_SUBJECT, mailTo.getSubject());
                // A missing cc gives a null extra rather than an array that holds null.
                i.putExtra(Intent.EXTRA_CC, mailTo.getCc() == null ? null : new String[]{mailTo.getCc()});
                i.setType("message/rfc822");

                if (i.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivity(i);
                } else {
                    Toast.makeText(activity, "没有找到邮件程序", Toast.LENGTH_SHORT).show();
                }

                handled = true;
            } else if (url.startsWith("tel:")) {
                Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                if (i.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivity(i);
                } else {
                    Toast.makeText(activity, "没有找到电话程序", Toast.LENGTH_SHORT).show();
                }
                handled = true;
            } else if (url.startsWith("sms:")) {
                Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                if (i.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivity(i);
                } else {
                    Toast.makeText(activity, "没有找到短信程序", Toast.LENGTH_SHORT).show();
                }
                handled = true;
            } else {
                // Any other scheme is tried as ACTION_VIEW. If the start throws, the exception is
                // swallowed, false is returned and finish is not called.
                try {
                    Uri content_url = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, content_url);
                    activity.startActivity(intent);
                    if(finish){
                        activity.finish();
                    }
                    handled = true;
                } catch (Exception e) {

                }
            }
        }

        return handled;
    }

    /**
     * Fills a Request with ApiHelper.fillCommonParams, then turns it into a query string through
     * RequestParams in mode 1.
     */
    private static String buildCommonParams(Context ctx) {
        RequestParams params = new RequestParams();
        Request request = new Request();
        ApiHelper.fillCommonParams(ctx, request);
        params.setRequest(request);
        params.setMode(1);
        return params.toQueryString();
    }
}
