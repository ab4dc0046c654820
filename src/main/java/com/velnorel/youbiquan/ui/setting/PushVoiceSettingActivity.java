/*
 * Lets the user turn push sound and vibration on or off, storing both flags in CommonPrefs.
 * initView reads the saved values into the two switches, and initListeners writes each later
 * change back.
 */
package com.velnorel.youbiquan.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import cc.fentefen.youbiquan.R;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.velnorel.base.ui.swipeback.SwipeBackActivity;

import app.inject.ViewInjector;

import app.prefs.CommonPrefs;

import app.util.IntentThrottle;

public class PushVoiceSettingActivity extends SwipeBackActivity {

    @ViewInject(R.id.setting_voice_push)
    private ToggleButton voicePushToggle;

    @ViewInject(R.id.setting_vibrate_push)
    private ToggleButton vibratePushToggle;

    public static void start(Context context){
        Intent i = new Intent(context,PushVoiceSettingActivity.class);

        IntentThrottle.startActivity(context,i);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_push_voice_setting;
    }

    @Override
    protected void initToolbar() {
        setupBackNavigation();
        toolbar.setTitle("推送声音设置");
    }

    @Override
    protected void initView() {
        ViewInjector.inject(this);
        // Both switches take their starting state from CommonPrefs.
        voicePushToggle.setChecked(CommonPrefs.getPushVoiceModel(this));
        vibratePushToggle.setChecked(CommonPrefs.getPushVibrateModel(this));
    }

    @Override
    protected void initListeners() {

        voicePushToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The value is written only when the new state differs from the stored one, so
                // setting the switch to its saved value leaves CommonPrefs untouched.
                boolean oldValue = CommonPrefs.getPushVoiceModel(activity);
                if (oldValue != isChecked){
                    CommonPrefs.setPushVoiceModel(activity,isChecked);
                }
            }
        });

        vibratePushToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Vibration follows the same rule: an unchanged value is not written back.
                boolean oldValue = CommonPrefs.getPushVibrateModel(activity);
                if (oldValue != isChecked){
                    CommonPrefs.setPushVibrateModel(activity,isChecked);
                }
            }
        });
    }
}
