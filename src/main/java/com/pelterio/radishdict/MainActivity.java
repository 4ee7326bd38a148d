/*
 * Decides at launch between the agreement dialog and the home tab. Accepting saves isShowAgreement
 * as false, the same preference BlockChecker reads, and opens home. Declining only finishes the
 * activity, so the dialog appears again on the next launch.
 */
package com.pelterio.radishdict;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.view.AgreementTipDialog;

/**
 * 启动页：首次启动先显示用户协议与隐私政策，同意后进入首页。startType 1 是应用内再次进入，不再显示协议。
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Either an in-app return or an agreement already accepted skips the dialog entirely.
        if (getIntent().getIntExtra("startType", 0) == 1 || !SuperDataMan.getPref("isShowAgreement", true)) {
            openHome();
            return;
        }
        // A dialog restored by the fragment manager after recreation is dismissed, so only the new
        // one, whose listeners are set here, stays on screen.
        Fragment restored = getSupportFragmentManager().findFragmentByTag("AgreementTipDialog");
        if (restored instanceof AgreementTipDialog) {
            ((AgreementTipDialog) restored).dismiss();
        }
        final AgreementTipDialog dialog = AgreementTipDialog.newInstance();
        dialog.setContent("欢迎使用萝卜词典！在使用前，请阅读并同意《用户协议》和《隐私政策》。我们会按照协议和政策保护您的个人信息。");
        dialog.setPosText("同意");
        dialog.setNegText("不同意");
        dialog.setBtnCommitListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saved before opening home, so later launches and BlockChecker see the agreement
                // as accepted.
                SuperDataMan.savePref("isShowAgreement", false);
                dialog.dismiss();
                openHome();
            }
        });
        dialog.setBtnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show(getSupportFragmentManager(), "AgreementTipDialog");
    }

    private void openHome() {
        ActivityLauncher.openTabHome(this);
        finish();
    }
}
