/*
 * Collects a feedback message: four category labels toggle on and off, and the submit button
 * checks that at least one is chosen and the text box is not empty. It then hands the subject and
 * body to an email chooser. The isType flags hold the selection: onClick flips them and recolours
 * the labels, and sendEm reads them to build the subject. The warning view tvW appears when submit
 * is pressed with nothing chosen and hides when a category is selected.
 */
package com.zy.audio.page;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.hjq.toast.Toaster;
import com.zy.audio.R;
import com.zy.audio.base.BasicBaseActivity;

//设置问题与反馈
public class FkActivity extends BasicBaseActivity implements View.OnClickListener {

    private ImageView ivClose;
    private TextView tvFk1;
    private TextView tvFk2;
    private TextView tvFk3;
    private TextView tvFk4;
    private TextView tvW;
    private TextView tvB;
    private EditText et1;

    @Override
    protected void findViews() {
        // ivClose is bound to R.id.ivl, the same id that onClick matches to close the page.
        ivClose = findViewById(R.id.ivl);
        tvFk1 = findViewById(R.id.tvFk1);
        tvFk2 = findViewById(R.id.tvFk2);
        tvFk3 = findViewById(R.id.tvFk3);
        tvFk4 = findViewById(R.id.tvFk4);
        tvW = findViewById(R.id.tvW);
        tvB = findViewById(R.id.tvB);
        et1 = findViewById(R.id.et1);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fk;
    }

    @Override
    protected void setListener() {
        ivClose.setOnClickListener(this);
        tvFk1.setOnClickListener(this);
        tvFk2.setOnClickListener(this);
        tvFk3.setOnClickListener(this);
        tvFk4.setOnClickListener(this);
        tvB.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    /**
     * These are the selection flags for tvFk1 to tvFk4, one each. onClick sets and clears them,
     * and both the submit branch and sendEm read them.
     */
    private boolean isType1 = false;

    private boolean isType2 = false;

    private boolean isType3 = false;

    private boolean isType4 = false;
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.ivl:
                finish();
                break;
            case R.id.tvFk1:
                // Selecting a category hides the warning, but unselecting leaves it as it is. So
                // the warning stays hidden, even with no category selected, until the next submit.
                if(!isType1){
                    isType1 = true;
                    tvFk1.setBackgroundResource(R.drawable.bg_ff5760_c22);
                    tvW.setVisibility(View.GONE);
                }else{
                    isType1 = false;
                    tvFk1.setBackgroundResource(R.drawable.bg_333333_c22);
                }
                break;
            case R.id.tvFk2:
                if(!isType2){
                    isType2 = true;
                    tvFk2.setBackgroundResource(R.drawable.bg_ff5760_c22);
                    tvW.setVisibility(View.GONE);
                }else{
                    isType2 = false;
                    tvFk2.setBackgroundResource(R.drawable.bg_333333_c22);
                }
                break;
            case R.id.tvFk3:
                if(!isType3){
                    isType3 = true;
                    tvFk3.setBackgroundResource(R.drawable.bg_ff5760_c22);
                    tvW.setVisibility(View.GONE);
                }else{
                    isType3 = false;
                    tvFk3.setBackgroundResource(R.drawable.bg_333333_c22);
                }
                break;
            case R.id.tvFk4:
                if(!isType4){
                    isType4 = true;
                    tvFk4.setBackgroundResource(R.drawable.bg_ff5760_c22);
                    tvW.setVisibility(View.GONE);
                }else{
                    isType4 = false;
                    tvFk4.setBackgroundResource(R.drawable.bg_333333_c22);
                }
                break;
            case R.id.tvB:
                // Submitting needs at least one selected category, or else the warning is shown.
                // It also needs non-empty text; only then is the feedback sent, the toast shown and
                // the page closed.
                if(isType1||isType2||isType3||isType4){
                    // Only an empty box is refused; text made only of spaces passes.
                    if(et1.getText().length()<1){
                        Toaster.showShort("请输入您要反馈的内容");
                    }else{
                        // finish runs right after the chooser is started, so the user does not
                        // come back to this page from the chooser.
                        sendEm();
                        Toaster.showShort("我们会尽快处理您的反馈");
                        finish();
                    }
                }else{
                    tvW.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    private void sendEm(){
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_EMAIL, "");
            intent.setType("text/plain");

            // 替换为目标邮箱地址
            String recipientEmail = "recipient@example.com";
            // This replaces the empty string put a few lines above, so the intent carries a
            // one-element recipient array.
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{recipientEmail});
            // Selected labels are appended in order 1 to 4 with no separator: with the first and
            // third chosen, the subject is tvFk1's text followed directly by tvFk3's text.
            StringBuffer subject = new StringBuffer();
            if(isType1){
                subject.append(tvFk1.getText().toString());
            }
            if(isType2){
                subject.append(tvFk2.getText().toString());
            }
            if(isType3){
                subject.append(tvFk3.getText().toString());
            }
            if(isType4){
                subject.append(tvFk4.getText().toString());
            }

            intent.putExtra(Intent.EXTRA_SUBJECT, subject.toString());
            intent.putExtra(Intent.EXTRA_TEXT, et1.getText().toString());

            // 启动邮件应用
            startActivity(Intent.createChooser(intent, ""));
        } catch (Exception e) {
            // Any exception from the block above lands here. The fallback intent carries no
            // subject, no body and no recipient array, only an empty string under EXTRA_EMAIL.
            e.printStackTrace();
            // 出错时改用不带收件人的发送方式
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setData(Uri.parse("mailto:")); // 使用 mailto 协议
            intent.putExtra(Intent.EXTRA_EMAIL, "");
            intent.setType("text/plain");
            // If this second startActivity also throws, nothing inside this method catches it.
            startActivity(Intent.createChooser(intent, ""));
        }
    }




}
