// Stand-in for the ad module's PolicyDialogHelper: the first-run consent dialog (agree, disagree and the two policy links).
package com.meldelor.admodule.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldelor.admodule.IPolicyDialogCallback;

public class PolicyDialogHelper {

    public static void showPolicyDialog(Activity activity, final IPolicyDialogCallback callback) {
        int pad = (int) (20 * activity.getResources().getDisplayMetrics().density);

        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(pad, pad / 2, pad, 0);

        TextView tvMessage = new TextView(activity);
        tvMessage.setText("感谢您使用本应用！我们非常重视您的个人信息和隐私保护。在您使用前，请仔细阅读并同意《用户协议》和《隐私政策》，点击“同意”即表示您已阅读并同意上述条款。");
        content.addView(tvMessage);

        LinearLayout links = new LinearLayout(activity);
        links.setOrientation(LinearLayout.HORIZONTAL);
        links.setPadding(0, pad / 2, 0, 0);
        TextView tvUser = new TextView(activity);
        tvUser.setText("《用户协议》");
        tvUser.setTextColor(Color.parseColor("#ff5760"));
        TextView tvPrivacy = new TextView(activity);
        tvPrivacy.setText("《隐私政策》");
        tvPrivacy.setTextColor(Color.parseColor("#ff5760"));
        links.addView(tvUser);
        links.addView(tvPrivacy);
        content.addView(links);

        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("用户协议与隐私政策")
                .setView(content)
                .setCancelable(false)
                .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        d.dismiss();
                        callback.onSure();
                    }
                })
                .setNegativeButton("不同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        d.dismiss();
                        callback.onCancel();
                    }
                })
                .create();

        tvUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onClickUserPolicy();
            }
        });
        tvPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onClickPrivacyPolicy();
            }
        });
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor("#ff5760"));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.LTGRAY);
    }
}
