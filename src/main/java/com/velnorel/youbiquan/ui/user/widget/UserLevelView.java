/*
 * Draws a user's grade as a tier background plus one image per decimal digit. setGrade clears the
 * digit container and picks the copper, silver or gold tier from the grade. It then loads each
 * digit's drawable by a name built from the tier and the digit.
 */
package com.velnorel.youbiquan.ui.user.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cc.fentefen.youbiquan.R;

import app.util.IntegerUtils;

public class UserLevelView extends FrameLayout{
    private LinearLayout levelDigitContainer;
    private ImageView levelBg;


    public UserLevelView(Context context) {
        super(context);
        initViews();
    }

    public UserLevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public UserLevelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }


    private void initViews() {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.include_level_layout, this, true);
        levelDigitContainer = (LinearLayout) rootView.findViewById(R.id.level_digit_container);
        levelBg = (ImageView) rootView.findViewById(R.id.level_bg);
    }


    public void setGrade(Integer grade) {
        // Cleared first so repeated calls do not stack digits. A negative grade then returns with
        // the container empty and the background unchanged.
        levelDigitContainer.removeAllViews();
        int intGrade = IntegerUtils.intOrZero(grade);
        if (intGrade < 0) {
            return;
        }
        String levelGrade;
        // Tiers are 0 to 4 copper, 5 to 9 silver, and 10 and up gold. For example, 12 gives the
        // gold background and the digits 1 and 2.
        if (intGrade < 5) {
            levelBg.setImageResource(R.drawable.level_copper_bg);
            levelGrade = "copper";
        } else if (intGrade < 10) {
            levelBg.setImageResource(R.drawable.level_silver_bg);
            levelGrade = "silver";
        } else {
            levelBg.setImageResource(R.drawable.level_gold_bg);
            levelGrade = "gold";
        }
        String strGrade = String.valueOf(intGrade);
        ImageView tmpLevelIcon;
        for (int i = 0; i < strGrade.length(); i++) {
            int num;
            try {
                 // The string comes from a non-negative int, so each character is a digit and the
                 // fallback to 0 is not reached in practice.
                 num = Integer.parseInt(String.valueOf(strGrade.charAt(i)));
            } catch (Exception e) {
                num = 0;
            }
            tmpLevelIcon = new ImageView(getContext());
            tmpLevelIcon.setScaleType(ImageView.ScaleType.FIT_END);
            // For grade 12 this looks up level_gold_1 and then level_gold_2 by name in the app
            // package. getIdentifier returns 0 when no such drawable exists.
            tmpLevelIcon.setImageResource(getResources().getIdentifier("level_" + levelGrade + "_" + num, "drawable", getContext().getPackageName()));
            levelDigitContainer.addView(tmpLevelIcon);
        }
    }

}
