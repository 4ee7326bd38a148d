/*
 * Builds the about screen: it fills the name, logo text, logo image and version line from
 * UserConfig where those are set, shows the logout entry only for a logged-in user, and wires
 * three rows to other screens. The agreement and privacy rows open a web page whose address and
 * title come from string resources, and the logout row opens the logout screen. Each click also
 * sends a behaviour log event with its own tag.
 */
package com.tormevex.settings;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.base.ETActivity;
import com.tormevex.base.ForwardHelper;
import com.tormevex.base.UserConfig;
import com.tormevex.base.util.BehaviourLogUtils;
import com.tormevex.user.UserDataMan;

public class FeedActivity extends ETActivity {

    /**
     * Reads versionName from the package manager for the context's own package; if the lookup
     * throws NameNotFoundException, the empty string is returned instead.
     */
    public String getAppVersion(Context context) {
        try {
            String packageName = context.getPackageName();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {

        }
        return "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(app.ixdetec.R.layout.activity_feed);
        TextView tv = (TextView) findViewById(app.ixdetec.R.id.logo_text);
        TextView tvName = (TextView) findViewById(app.ixdetec.R.id.app_name_text);

        ImageView ivLogo = (ImageView) findViewById(app.ixdetec.R.id.logo_image);
        TextView tvVersion = (TextView) findViewById(app.ixdetec.R.id.copyright_text);
        View llAgree = findViewById(app.ixdetec.R.id.user_agreement);
        View llPolicy = findViewById(app.ixdetec.R.id.user_privacy);
        TextView logOut = (TextView) findViewById(app.ixdetec.R.id.logout);


        // Each UserConfig value overrides the layout only when it is set; a null text or a logo
        // resource of 0 leaves what the layout already shows.
        if (UserConfig.APP_NAME != null) {
            tvName.setText(UserConfig.APP_NAME);
        }
        if (UserConfig.APP_LOGO_TEXT != null) {
            tv.setText(UserConfig.APP_LOGO_TEXT);
        }
        if (UserConfig.APP_LOGO_RES != 0) {
            Drawable drawable = getResources().getDrawable(UserConfig.APP_LOGO_RES);
            ivLogo.setImageDrawable(drawable);
        }
        String version = getAppVersion(this);
        // The version line is written only when a company name exists; for version 2.1 and a
        // company name N, the text reads v2.1, a line break, then N.
        if (!TextUtils.isEmpty(UserConfig.COMPANY_NAME) && version != null) {
            tvVersion.setText("v" + version + "\n" + UserConfig.COMPANY_NAME);
        }
        // Login state is read once here, so the logout row does not change if the user logs in or
        // out while this screen stays open.
        if (UserDataMan.getUserDataMan().isLogin()) {
            logOut.setVisibility(View.VISIBLE);
        } else {
            logOut.setVisibility(View.GONE);
        }
        llAgree.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ForwardHelper.toWebActivity(mInstance, getString(app.ixdetec.R.string.user_agreement_url), getString(app.ixdetec.R.string.user_agreement_title));
                BehaviourLogUtils.sendBehaviourLog(mInstance, "-about-user-agreement");
            }
        });
        llPolicy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ForwardHelper.toWebActivity(mInstance, getString(app.ixdetec.R.string.user_privacy_url), getString(app.ixdetec.R.string.user_privacy_title));
                BehaviourLogUtils.sendBehaviourLog(mInstance, "-about-user-privacy");
            }
        });
        logOut.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingNavigator.openLogOut(mInstance);
                BehaviourLogUtils.sendBehaviourLog(mInstance, "-logout-action");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
