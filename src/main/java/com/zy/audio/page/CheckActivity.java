/*
 * Scans the device's audio files after a reward ad and filters them by a chosen folder or by
 * duration and size thresholds. It then hands the result back to the caller. The option rows only
 * toggle check icons; checkFile reads those icon visibilities, and the folder path set from the
 * picker result, when the scan callback arrives. checkFile first makes sure the storage or audio
 * permission is granted, asking for it and re-entering from onRequestPermissionsResult when
 * needed. A non-empty result is saved under "list" and the activity finishes with result code
 * 3333; an empty one only shows a message.
 */
package com.zy.audio.page;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;

import com.meldelor.admodule.outmanager.OutRewardAdApi;
import com.meldelor.admodule.outmanager.listener.IOutRewardCallback;
import com.zy.audio.R;
import com.zy.audio.base.BasicBaseActivity;
import com.zy.audio.bean.MusicFile;
import com.zy.audio.utils.FileUtils;
import com.zy.audio.utils.SpUtils;
import com.zy.audio.view.MusicScannerUtil;

import java.util.ArrayList;
import java.util.List;

public class CheckActivity extends BasicBaseActivity implements View.OnClickListener {
    /**
     * The visible icon of each pair is the selected option: ivSe22 visible means a 60 second
     * minimum instead of 30, ivSe44 visible means 100 KB instead of 50. No other field holds this
     * choice.
     */
    private ImageView ivSe11, ivSe22, ivSe44;
    private TextView tvSeTx, tvSeTxDe;
    List<MusicFile> listFile;
    /**
     * Folder filter from the picker; null or empty means no folder filter.
     */
    private String path;
    private ViewGroup layerPermission;
    /**
     * Filtered result of the latest scan, cleared at the start of each scan callback and filled
     * only through addData.
     */
    List<MusicFile> listCheck = new ArrayList<>();
    private ObjectAnimator rotationAnimator;


    /**
     * Click listeners are attached in findViews instead.
     */
    @Override
    protected void setListener() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.ac_c;
    }

    @Override
    protected void findViews() {
        LinearLayout linearT = findViewById(R.id.linearT);
        ConstraintLayout cons1 = findViewById(R.id.cons1);
        ConstraintLayout cons2 = findViewById(R.id.cons2);
        ConstraintLayout cons3 = findViewById(R.id.cons3);
        ConstraintLayout cons4 = findViewById(R.id.cons4);
        ivSe11 = findViewById(R.id.ivSe11);
        ivSe22 = findViewById(R.id.ivSe22);
        ImageView ivSe33 = findViewById(R.id.ivSe33);
        ivSe44 = findViewById(R.id.ivSe44);
        ImageView ivl = findViewById(R.id.ivl);
        ImageView iv1 = findViewById(R.id.iv1);
        TextView tvb = findViewById(R.id.tvb);
        TextView tvSe = findViewById(R.id.tvSe);
        tvSeTx = findViewById(R.id.tvSeTx);
        tvSeTxDe = findViewById(R.id.tvSeTxDe);
        layerPermission = findViewById(R.id.layer_permission);
        setMarginTop(linearT);
        // The spinner turns once every two seconds without end while a scan runs; the scan
        // callback pauses it, and the next start call begins it again.
        rotationAnimator = ObjectAnimator.ofFloat(iv1, "rotation", 0f, 360f);
        // 设置动画持续时间
        rotationAnimator.setDuration(2000); // 2秒完成一次旋转

        // 设置动画重复次数，-1表示无限循环
        rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);

        // 设置插值器，LinearInterpolator为线性旋转
        rotationAnimator.setInterpolator(new LinearInterpolator());
        ivl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The scan starts only from onRewardEnd; no other callback of the ad starts it.
        tvb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //看广告
                OutRewardAdApi.showRewardAd(CheckActivity.this, "check", new IOutRewardCallback() {
                    @Override
                    public void onRewardEnd() {
                        checkFile();
                    }
                });
            }
        });

        tvSe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFileManager();
            }
        });

        tvSeTxDe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing path removes the folder filter for the next scan.
                path = "";
                tvSeTx.setText("文件夹:");
                tvSeTx.setVisibility(View.GONE);
                tvSeTxDe.setVisibility(View.GONE);
            }
        });

        // Rows 1 and 2, and rows 3 and 4, each act as a two-way choice: selecting one hides the
        // other's icon, and nothing else happens until a scan reads them.
        cons1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivSe11.setVisibility(View.VISIBLE);
                ivSe22.setVisibility(View.GONE);
            }
        });
        cons2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivSe22.setVisibility(View.VISIBLE);
                ivSe11.setVisibility(View.GONE);
            }
        });
        cons3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivSe33.setVisibility(View.VISIBLE);
                ivSe44.setVisibility(View.GONE);
            }
        });
        cons4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivSe44.setVisibility(View.VISIBLE);
                ivSe33.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void initData() {

    }

    public void openFileManager() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The chosen tree comes back in onActivityResult under request code 1111.
        startActivityForResult(intent, 1111);
    }

    private void checkFile() {
        String per;
        // Below API 33 the older storage permission is checked; from 33 on, the audio media
        // permission.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            per = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        } else {
            per = Manifest.permission.READ_MEDIA_AUDIO;
        }
        if (ContextCompat.checkSelfPermission(this, per)
                != PackageManager.PERMISSION_GRANTED) {
            // The explanation layer stays up while the system dialog shows and is hidden in
            // onRequestPermissionsResult.
            layerPermission.setVisibility(View.VISIBLE);
            ActivityCompat.requestPermissions(CheckActivity.this,
                    new String[]{per}, 2222);
        } else {
            layerPermission.setVisibility(View.GONE);
            rotationAnimator.start();
            // Each callback replaces listFile and rebuilds listCheck from scratch, so repeated
            // scans do not pile up results.
            new MusicScannerUtil().loadMusicFiles(CheckActivity.this, new MusicScannerUtil.OnCallBackListener() {
                @Override
                public void onCallBack(List<MusicFile> scannedFiles) {
                    listFile = scannedFiles;
                    listCheck.clear();
                    rotationAnimator.pause();
                    // With a folder chosen, only files under it are kept, all of them. Otherwise a
                    // file is kept if it is longer than the duration threshold or larger than the
                    // size threshold. addData drops repeats, so a file that meets several criteria
                    // appears once.
                    for (int i = 0; i < listFile.size(); i++) {
                        if (!TextUtils.isEmpty(path)) {
                            // The folder test is a substring match on the file's full path, not a
                            // directory check.
                            if (listFile.get(i).getPath().contains(path)) {
                                addData(listFile.get(i));
                            } else {
                                continue;
                            }
                        }

                        // Duration is in milliseconds and cut to whole seconds before a strict
                        // comparison: 45,000 ms passes the 30 second minimum but not 60, and
                        // 30,999 ms becomes 30, which does not pass 30.
                        int minDurationSec = 30;
                        if (ivSe22.getVisibility() == View.VISIBLE) {
                            minDurationSec = 60;
                        }
                        if (listFile.get(i).getDuration() / 1000 > minDurationSec) {
                            addData(listFile.get(i));
                        }

                        int minSizeKb = 50;
                        if (ivSe44.getVisibility() == View.VISIBLE) {
                            minSizeKb = 100;
                        }
                        // Size uses the same strict test: with the 100 KB option a file must
                        // report more than 100 KB.
                        if (FileUtils.getFileSizeInKB(listFile.get(i).getPath()) > minSizeKb) {
                            addData(listFile.get(i));
                        }
                    }

                    // An empty result keeps the activity open with the spinner paused, so the user
                    // can change options and scan again.
                    if (listCheck.isEmpty()) {
                        Toast.makeText(CheckActivity.this, "没扫描到音频文件", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(CheckActivity.this, "扫描到" + listCheck.size() + "个音频文件", Toast.LENGTH_SHORT).show();
                        // Overwrites any list saved earlier under this key; the caller learns of
                        // it through result code 3333.
                        SpUtils.getInstance().putList("list", listCheck);
                        setResult(3333);
                        finish();
                    }
                }
            });
        }
    }

    public void addData(MusicFile m) {
        // Repeats are found with MusicFile's equals, by a linear search of listCheck on each add.
        if (!listCheck.contains(m)) {
            listCheck.add(m);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1111) {
            if (resultCode == RESULT_OK && data != null) {
                Uri treeUri = data.getData();
                // The path can be null when the uri is null or the lookup fails, and a null path
                // applies no folder filter.
                String filePath = getPathFromUri(treeUri);
                path = filePath;
                tvSeTx.setText("文件夹:" + filePath);
                tvSeTx.setVisibility(View.VISIBLE);
                tvSeTxDe.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes are ignored here.
        if (requestCode == 2222) {
            // 判断用户是否勾选不再提醒
            layerPermission.setVisibility(View.GONE);

            // 如果权限请求被取消，grantResults的长度为0
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // With the permission now granted, checkFile takes its scan branch.
                checkFile();
            } else {
                // When the system will no longer show a rationale, the user is pointed to Settings
                // instead of being asked again. An interrupted request has no permissions and
                // shows nothing.
                boolean showRequestPermission = permissions.length == 0 || ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]);
                if (!showRequestPermission) {
                    Toast.makeText(this, "请到设置里面开启权限", Toast.LENGTH_SHORT).show();
                }
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        // No view ids are handled; every click listener is set in findViews.
        super.onClick(v);
        switch (v.getId()) {
        }
    }


    /**
     * Turns a picked folder tree uri into a file system path, or null when the uri is null or the
     * folder cannot be found.
     */
    private String getPathFromUri(Uri uri) {
        String path = null;
        if (uri == null) {
            return null;
        }
        try {
            DocumentFile folder = DocumentFile.fromTreeUri(this, uri);

            // 检查文件夹是否存在
            if (folder != null && folder.exists()) {
                path = folder.getUri().getPath();

                // 对于 Android 4.4 及以上版本，获取实际路径
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    String documentId = DocumentsContract.getTreeDocumentId(uri);
                    // An id such as "primary:Music/Rock" yields the external storage directory
                    // plus "/Music/Rock"; the part before the colon is not used. "primary:" splits
                    // into one part, so the uri's own path is kept.
                    String[] split = documentId.split(":");

                    if (split.length > 1) {
                        String relPath = split[1];

                        path = Environment.getExternalStorageDirectory() + "/" + relPath;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception is printed and the path found so far is returned, which can be null.
            e.printStackTrace();
        }
        return path;
    }


}
