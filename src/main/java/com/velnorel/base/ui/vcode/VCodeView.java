/*
 * A layout holding the code input and the request button, both looked up by id once inflation
 * finishes. A tap on the button is forwarded to the VCodeController that the controller's
 * constructor registers. getVcode returns the entered code with surrounding whitespace trimmed.
 */
package com.velnorel.base.ui.vcode;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.fentefen.youbiquan.R;

/**
 * 验证码View
 */

public class VCodeView extends RelativeLayout {

    private EditText codeInput;
    private TextView requestVcodeButton;
    private VCodeController controller;

    /**
     * The field is null until onFinishInflate runs, so a controller must be built only after this
     * view is inflated from XML.
     */
    public TextView getRequestVcodeView(){
        return requestVcodeButton;
    }

    public String getVcode(){
        return codeInput.getText().toString().trim();
    }


    public void setVCodeController(VCodeController controller){
        this.controller = controller;
    }

    public VCodeView(Context context) {
        this(context, null);
    }

    public VCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout must contain children with the ids vcode_et and request_vcode_btn, or these
        // lookups return null.
        codeInput = (EditText) findViewById(R.id.vcode_et);
        requestVcodeButton = (TextView) findViewById(R.id.request_vcode_btn);

        //发送验证码
        requestVcodeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps made before a controller registers are ignored.
                if(controller != null){
                    controller.onRequestClick();
                }
            }
        });
    }
}
