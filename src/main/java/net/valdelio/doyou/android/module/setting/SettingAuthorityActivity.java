/*
 * Offers two rows: one opens the SettingPassword screen, the other opens BindPhone with a
 * BindPhoneActivityParameter attached to the intent. Both go through the activity transponder, and
 * clicks reach onClick through ViewUtils.bindClickListenerOnViews.
 */
package net.valdelio.doyou.android.module.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import net.valdelio.doyou.android.data.auto.BindPhoneActivityParameter;
import net.valdelio.doyou.android.dictionary.ActivityType;
import net.valdelio.doyou.android.resource.R;
import net.valdelio.doyou.android.utility.ViewUtils;

public class SettingAuthorityActivity extends SettingBaseActivity implements View.OnClickListener {

    @Override
    public void onCreateUnsafe(Bundle savedInstanceState) {
        super.onCreateUnsafe(savedInstanceState);
        setContentView(R.layout.activity_setting_authority);

        this.initTopBanner(R.string.authority);
        this.initView();
    }

    @Override
    public void initView() {
        super.initView();

        ViewUtils.bindClickListenerOnViews(this,
                this,
                R.id.tbrow_modify_password,
                R.id.tbrow_bind_phone);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tbrow_modify_password) {
            this.getActivityTransponder().startActivity(this, ActivityType.SettingPassword);
        }
        else if (id == R.id.tbrow_bind_phone) {
            Intent intent = new Intent();
            BindPhoneActivityParameter parameter = new BindPhoneActivityParameter();
            parameter.fromActivity = 2;
            // The parameter, with fromActivity set to 2, is written into the intent by
            // setIntentParameter so it travels with the intent given to startActivity.
            parameter.setIntentParameter(intent);
            this.getActivityTransponder().startActivity(this, intent, ActivityType.BindPhone);
        }
    }
}
