/*
 * Wraps a price EditText between minus and plus buttons that move the price by step and rewrite
 * the text through NumberFormatter, leaving the cursor at the end. A step of 0 disables both
 * buttons, and reset sets it back to 0, so setDecimalDigits must be called again after a reset.
 * floorPrice and ceilingPrice bound the steps: a floor of 0 still stops at 0, and a ceiling of 0
 * gives the plus button no upper bound.
 */
package com.velnorel.trade.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.ColorInt;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import app.util.NumberFormatter;

import cc.fentefen.youbiquan.R;

/**
 * Price field with minus and plus buttons that move by step. Each button stops at floorPrice or
 * ceilingPrice.
 */
public class TradePriceInputView extends RelativeLayout {

    private View reduceBtn;
    private View increaseBtn;
    private EditText priceEt;

    /**
     * Serves both as the amount each button moves and as the second argument passed to
     * NumberFormatter when the text is rewritten.
     */
    private double step;
    private double floorPrice;
    private double ceilingPrice;

    public void setFloorPrice(double floorPrice) {
        this.floorPrice = floorPrice;
    }

    public void setCeilingPrice(double ceilingPrice) {
        this.ceilingPrice = ceilingPrice;
    }

    public EditText getPriceEt() {
        return priceEt;
    }

    /**
     * 设置格式化规则
     */
    public void setDecimalDigits(double step) {
        this.step = step;
    }

    public void setTextSize(int size) {
        // The size is taken as raw pixels, not sp.
        priceEt.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public String getText() {
        return priceEt.getText().toString();
    }

    public void setText(String text) {
        priceEt.setText(text);
        priceEt.setSelection(priceEt.getText().length());
    }

    public void setSelection(int position) {
        priceEt.setSelection(position);
    }

    public void addTextWatcher(TextWatcher watcher) {
        priceEt.addTextChangedListener(watcher);
    }

    public void reset() {
        priceEt.setText("");
        step = 0;
        floorPrice = 0;
        ceilingPrice = 0;
    }

    public TradePriceInputView(Context context) {
        this(context, null);
    }

    public TradePriceInputView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TradePriceInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // setThemeColor later casts this background to GradientDrawable, so the drawable must
        // remain a shape.
        setBackgroundResource(R.drawable.trade_shape_red_frame_bg);
        LayoutInflater.from(getContext()).inflate(R.layout.trade_include_price_input_view, this, true);

        reduceBtn = findViewById(R.id.reduce_btn);
        increaseBtn = findViewById(R.id.increase_btn);
        priceEt = (EditText) findViewById(R.id.price_et);

        reduceBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (step == 0) {
                    return;
                }
                String priceStr = priceEt.getText().toString().trim();
                if (TextUtils.isEmpty(priceStr)) {
                    return;
                }

                // Unparsable text leaves price at 0, which the next check turns into no change.
                double price = 0;
                try {
                    price = Double.parseDouble(priceStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Never steps below 0 or below the floor price.
                if (price <= 0 || price <= floorPrice) {
                    return;
                }

                // Example: 10.5 with step 0.5 and floor 10.2 gives max(10.0, 10.2) = 10.2, so the
                // result never goes below the floor or below 0.
                price = Math.max(price - step, Math.max(floorPrice, 0));
                priceEt.setText(NumberFormatter.formatWithDecimalsOf(price, step));
                priceEt.setSelection(priceEt.getText().length());
            }
        });

        increaseBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (step == 0) {
                    return;
                }
                String priceStr = priceEt.getText().toString().trim();
                // Empty or unparsable text counts as 0 here, so stepping up starts from 0.
                double price = 0;
                try {
                    price = Double.parseDouble(priceStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // With no ceiling set, a price of 0 equals the ceiling and also stops here, so
                // empty text does not step up. A price already above a positive ceiling stays as
                // typed.
                if (price == ceilingPrice || (ceilingPrice > 0 && price > ceilingPrice)) {
                    return;
                }
                // Example: 9.8 with step 0.5 and ceiling 10 gives min(10.3, 10) = 10.
                price = ceilingPrice > 0 ? Math.min(price + step, ceilingPrice) : price + step;
                priceEt.setText(NumberFormatter.formatWithDecimalsOf(price, step));
                priceEt.setSelection(priceEt.getText().length());
            }
        });
    }

    public void setThemeColor(@ColorInt int color) {
        GradientDrawable selfDrawable = (GradientDrawable) getBackground();
        // The stroke is 1 pixel wide, and both buttons are filled with the same color.
        selfDrawable.setStroke(1, color);

        reduceBtn.setBackgroundColor(color);
        increaseBtn.setBackgroundColor(color);
    }
}
