/*
 * Shows a list of plain strings, one per row, each written into the row's tvPop1 text view. The
 * row layout comes from the resource id passed to the constructor.
 */
package com.zy.audio.adapter;

import android.content.Context;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zy.audio.R;

import java.util.List;

public class ListStrAdapter extends BaseQuickAdapter<String, BaseViewHolder> {



    private final Context context;

    public ListStrAdapter(int layoutResId, List<String> data, Context context) {
        super(layoutResId, data);
        this.context = context;
    }

    @Override
    protected void convert(final BaseViewHolder helper, String item) {
        TextView tvPop1 = helper.getView(R.id.tvPop1);

        tvPop1.setText(item);

    }

}
