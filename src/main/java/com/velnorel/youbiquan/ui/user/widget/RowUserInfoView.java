/*
 * Shows one user's name with a level badge and optional merchant icons in a horizontal row. Each
 * constructor goes through initView, which reads the text color attribute, inflates the row layout
 * into this view and keeps references to its children. bindUser then fills those children from a
 * User, and setUser is the same call with no highlight keywords. showMerchantIcon is read only
 * while binding, so it must be set before bindUser to take effect.
 */
package com.velnorel.youbiquan.ui.user.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cc.fentefen.youbiquan.R;

import com.velnorel.base.widget.text.ForumTextView;
import com.zx.datamodels.user.bean.entity.User;

import java.util.Set;

/**
 * 用户信息条
 */
public class RowUserInfoView extends LinearLayout {
    private ImageView sexIcon;
    private ForumTextView unameTv;
    private UserLevelView userLevelView;
    private ImageView priradexVerifiedIv;
    private ImageView ixdafenVerifiedIv;
    /**
     * Read at bind time only, so toggling it leaves icons already shown as they are until the next
     * bindUser.
     */
    private boolean showMerchantIcon;

    public ForumTextView getUnameTv() {
        return unameTv;
    }

    public void setIsShowMerchantIcon(boolean showMerchantIcon) {
        this.showMerchantIcon = showMerchantIcon;
    }

    /**
     * Taken from the first attribute of the RowUserInfoView styleable, or white when that
     * attribute is absent, and applied once to the name text.
     */
    private int textColor;

    public RowUserInfoView(Context context) {
        super(context);
        initView(null, 0);
    }

    public RowUserInfoView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView(attributeSet, 0);
    }

    public RowUserInfoView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        initView(attributeSet, defStyle);
    }
    private void initView(AttributeSet attrs, int defStyle) {
        // defStyle is passed as the default style attribute, and the TypedArray is recycled right
        // after its single read.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.RowUserInfoView, defStyle, 0);
        textColor = a.getColor(0, getResources().getColor(R.color.white));
        a.recycle();
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // attachToRoot is true, so the layout's views become children of this row and are found
        // through the returned view.
        View rowUserInfoView = LayoutInflater.from(getContext()).inflate(R.layout.include_user_info_for_list, this, true);
        unameTv = (ForumTextView) rowUserInfoView.findViewById(R.id.uname_tv);
        unameTv.setTextColor(textColor);
        sexIcon = (ImageView) rowUserInfoView.findViewById(R.id.sex_icon);
        userLevelView = (UserLevelView) rowUserInfoView.findViewById(R.id.user_level_view);
        priradexVerifiedIv = (ImageView) rowUserInfoView.findViewById(R.id.priradex_verified_iv);
        ixdafenVerifiedIv = (ImageView) rowUserInfoView.findViewById(R.id.ixdafen_verified_iv);
    }

    /**
     * A null user clears the name and hides the sex icon, the level view and the merchant icons.
     * Keywords may be null (see setUser).
     */
    public void bindUser(User user, Set<String> mHighlightKeywords) {
        if (user == null) {
            unameTv.setText("");
            sexIcon.setVisibility(View.GONE);
            userLevelView.setVisibility(View.GONE);
            priradexVerifiedIv.setVisibility(View.GONE);
            ixdafenVerifiedIv.setVisibility(View.GONE);

        } else {
            unameTv.setHighlightKeyword(mHighlightKeywords);
            unameTv.setText(user.getUserName());
            // Every icon is hidden first and only turned on below, so rebinding this view to
            // another user never keeps icons from the previous one. The sex icon stays hidden in
            // both branches.
            sexIcon.setVisibility(View.GONE);
            priradexVerifiedIv.setVisibility(View.GONE);
            ixdafenVerifiedIv.setVisibility(View.GONE);
            if (showMerchantIcon) {
                if (user.getHsMct()) {
                    priradexVerifiedIv.setVisibility(View.VISIBLE);
                }
                // Either merchant flag shows the same icon. With showMerchantIcon false, neither
                // icon appears whatever the user's flags are.
                if (user.getGoodsMct() || user.getGoodsBuyerMct()) {
                    ixdafenVerifiedIv.setVisibility(View.VISIBLE);
                }
            }

            // Made visible again here because an earlier bind with a null user may have hidden it.
            userLevelView.setVisibility(View.VISIBLE);
            userLevelView.setGrade(user.getGrade());
        }
    }

    public void setUser(User user) {
        bindUser(user, null);
    }
}
