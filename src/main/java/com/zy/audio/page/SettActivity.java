/*
 * Settings screen with three on/off switches, each kept as an int (1 on, 0 off) in SpUtils under
 * "sxType", "bcType" and "lyType". findViews paints each icon from its stored value, and a tap on
 * a row or its icon reaches onClick, which flips the stored value and the icon together. From
 * Android 12 the third switch needs BLUETOOTH_CONNECT: onClick requests it, and
 * onRequestPermissionsResult finishes the toggle through toggleLy once it is granted. setListener
 * dereferences views that findViews assigns, so findViews must run first.
 */
package com.zy.audio.page;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.zy.audio.R;
import com.zy.audio.base.BasicBaseActivity;
import com.zy.audio.utils.SpUtils;

public class SettActivity extends BasicBaseActivity implements View.OnClickListener {

    /**
     * Switch icons showing each stored state; ivM is the button that closes this screen.
     */
    private ImageView iv1, iv2, iv3, ivM;
    /**
     * Each row toggles the same setting as the icon inside it, so the two share one case in
     * onClick.
     */
    private RelativeLayout rely1, rely2, rely3;
    private TextView btnIcp;
    /**
     * Overlay shown while the Bluetooth permission request is pending and hidden again once its
     * result arrives.
     */
    private ViewGroup layerPermission;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sett;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void findViews() {
        LinearLayout linearTop = findViewById(R.id.linearTop);
        layerPermission = findViewById(R.id.layer_permission);
        // adContainer is not declared in this class, so it is an inherited field that this screen
        // fills from its own layout.
        adContainer = findViewById(R.id.ad_container);
        btnIcp = findViewById(R.id.btn_icp);
        rely1 = findViewById(R.id.rely1);
        rely2 = findViewById(R.id.rely2);
        rely3 = findViewById(R.id.rely3);
        iv1 = findViewById(R.id.iv1);
        iv2 = findViewById(R.id.iv2);
        iv3 = findViewById(R.id.iv3);
        ivM = findViewById(R.id.ivM);

        setMarginTop(linearTop);

        // The defaults differ: with nothing stored, "sxType" reads 1 and starts on, while the
        // other two read 0 and start off; any value other than 1 is shown as off.
        int sxType = SpUtils.getInstance().getInt("sxType", 1);
        if (sxType == 1) {
            iv1.setBackgroundResource(R.drawable.icon_open);
        } else {
            iv1.setBackgroundResource(R.drawable.icon_close);
        }

        int bcType = SpUtils.getInstance().getInt("bcType", 0);
        if (bcType == 1) {
            iv2.setBackgroundResource(R.drawable.icon_open);
        } else {
            iv2.setBackgroundResource(R.drawable.icon_close);
        }

        int lyType = SpUtils.getInstance().getInt("lyType", 0);
        if (lyType == 1) {
            iv3.setBackgroundResource(R.drawable.icon_open);
        } else {
            iv3.setBackgroundResource(R.drawable.icon_close);
        }
    }


    @Override
    protected void setListener() {
        ivM.setOnClickListener(this);
        rely1.setOnClickListener(this);
        rely2.setOnClickListener(this);
        rely3.setOnClickListener(this);

        iv1.setOnClickListener(this);
        iv2.setOnClickListener(this);
        iv3.setOnClickListener(this);

        btnIcp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Uri uri = Uri.parse("https://beian.miit.gov.cn");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception e) {
                }
            }
        });

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.iv1:
            case R.id.rely1:
                // Read with the same default as findViews, so on a fresh install the first tap
                // turns it from 1 to 0 and shows the closed icon.
                int sxType = SpUtils.getInstance().getInt("sxType", 1);
                if (sxType == 1) {
                    iv1.setBackgroundResource(R.drawable.icon_close);
                    SpUtils.getInstance().putInt("sxType", 0);
                } else {
                    iv1.setBackgroundResource(R.drawable.icon_open);
                    SpUtils.getInstance().putInt("sxType", 1);
                }
                break;
            case R.id.iv2:
            case R.id.rely2:
                int bcType = SpUtils.getInstance().getInt("bcType", 0);
                // Any stored value other than 0 counts as on here and is written back as 0.
                if (bcType == 0) {
                    iv2.setBackgroundResource(R.drawable.icon_open);
                    SpUtils.getInstance().putInt("bcType", 1);
                } else {
                    iv2.setBackgroundResource(R.drawable.icon_close);
                    SpUtils.getInstance().putInt("bcType", 0);
                }
                break;
            case R.id.iv3:
            case R.id.rely3:
                // From Android 12 (S) BLUETOOTH_CONNECT is a runtime permission, so without it the
                // toggle waits for the result callback; below S it runs at once with the overlay
                // kept hidden.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    if (checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                        layerPermission.setVisibility(View.VISIBLE);
                        // Request code 11111 must match the case in onRequestPermissionsResult,
                        // the only path that toggles after a grant.
                        this.requestPermissions(new String[]{Manifest.permission.BLUETOOTH_CONNECT}, 11111);
                    } else {
                        toggleLy();
                    }
                } else {
                    layerPermission.setVisibility(View.GONE);
                    toggleLy();
                }
                break;
            case R.id.ivM:
                finish();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 11111:
                // grantResults can be empty when the request is interrupted, hence the length
                // check; a denial shows the settings hint only when the system will no longer
                // offer a rationale, as after a "don't ask again" choice.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //用户点击允许则调用您的相关代码
                    toggleLy();
                } else if (permissions.length > 0
                        && !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                    //用户点击了“不再提示” 或者多次拒绝，需要提示前往设置页面开启，否则影响APP心功能使用
                    Toast.makeText(this, "请到设置里面开启权限", Toast.LENGTH_SHORT).show();
                }
                // Hidden on every outcome, grant or denial.
                layerPermission.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Flips "lyType" between 0 and 1 and updates iv3; registerLy runs only when switching on,
     * after the new value is stored, and nothing is called when switching off.
     */
    private void toggleLy() {
        int lyType = SpUtils.getInstance().getInt("lyType", 0);
        if (lyType == 0) {
            SpUtils.getInstance().putInt("lyType", 1);
            registerLy();
            iv3.setBackgroundResource(R.drawable.icon_open);
        } else {
            iv3.setBackgroundResource(R.drawable.icon_close);
            SpUtils.getInstance().putInt("lyType", 0);
        }
    }
}
