/*
 * Provides a base fragment that inflates a subclass layout, runs the subclass init hook, shows a
 * native ad and loads data unless lazy loading was requested. Subclasses supply the layout id and
 * the init and loadData hooks. init runs in onViewCreated and loadData in onActivityCreated, so
 * views exist before data is loaded. It also offers a five-item popup menu that acts on a list of
 * tracks through the hosting HomeActivity and SaveListUtils, and a helper that returns the most
 * frequent elements of a list.
 */
package com.zy.audio.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;

import com.meldelor.admodule.outmanager.OutNativeApi;
import com.zy.audio.R;
import com.zy.audio.bean.MusicFile;
import com.zy.audio.page.HomeActivity;
import com.zy.audio.utils.SaveListUtils;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.OptionalLong;
import java.util.function.Function;
import java.util.stream.Collectors;

public abstract class BaseLazyFragment extends Fragment {
    /**
     * When true, onActivityCreated skips loadData; setLazyLoad only has an effect if it is called
     * before that callback runs.
     */
    private boolean isLazyLoad = false;
    public boolean isVisibleToUser;
    public View contentView;

    protected FrameLayout adContainer;
    public Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the root's layout_ attributes from the XML are not
        // applied against the container.
        contentView = inflater.inflate(setLayoutId(), null);
        mContext = getActivity();
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(view);
        // The ad shows only if init has assigned adContainer, because checkShowNativeAd returns
        // early while it is null.
        checkShowNativeAd();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!isLazyLoad) {
            loadData();
        }
    }

 

    protected abstract int setLayoutId();

    protected abstract void init(View view);

    protected abstract void loadData();

    /**
     * Searches the inflated layout, so it only works after onCreateView has set contentView.
     */
    protected View findViewById(int resId) {
        return contentView.findViewById(resId);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;

    }

    public void setLazyLoad(boolean isLazyLoad) {
        this.isLazyLoad = isLazyLoad;
    }

    /**
     * Every item dismisses the popup before it acts. Items 1, 2 and 5 cast the host to
     * HomeActivity, so the menu only works inside that activity; items 3 and 4 save the list
     * through SaveListUtils.
     */
    public void showPopupWindow(View anchorView, List<MusicFile> list) {
        // 加载弹出窗口布局
        View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_window_item, null);

        // 获取各菜单项
        LinearLayout linearPop1 = popupView.findViewById(R.id.linearPop1);
        LinearLayout linearPop2 = popupView.findViewById(R.id.linearPop2);
        LinearLayout linearPop3 = popupView.findViewById(R.id.linearPop3);
        LinearLayout linearPop4 = popupView.findViewById(R.id.linearPop4);
        LinearLayout linearPop5 = popupView.findViewById(R.id.linearPop5);

        // 创建PopupWindow
        final PopupWindow popupWindow = new PopupWindow(
                popupView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true);

        popupWindow.setOutsideTouchable(true);
        // A non-null background together with outside touch lets a tap outside the popup dismiss
        // it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // 利用getLocationOnScreen来动态获取锚点位置，以便自适应
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        // Positions the popup in screen coordinates just below the anchor's bottom-left corner;
        // for an anchor at (40, 300) with height 60 it appears at (40, 360).
        popupWindow.showAtLocation(anchorView,
                Gravity.NO_GRAVITY,
                location[0],  // 根据锚点的X坐标来显示
                location[1] + anchorView.getHeight());  // 根据锚点的Y坐标加上其高度

        // 为每个菜单项设置点击事件

        linearPop1.setOnClickListener(v -> {
            popupWindow.dismiss();
            ((HomeActivity) getActivity()).setFragmentMusicList(list);
        });

        linearPop2.setOnClickListener(v -> {
            popupWindow.dismiss();

            ((HomeActivity) getActivity()).setNextMusic(list);
        });

        linearPop3.setOnClickListener(v -> {
            popupWindow.dismiss();
            SaveListUtils.saveLbList(getActivity(), list);
        });

        linearPop4.setOnClickListener(v -> {
            popupWindow.dismiss();
            SaveListUtils.saveDlList(getActivity(), list);
        });

        linearPop5.setOnClickListener(v -> {
            popupWindow.dismiss();
            ((HomeActivity) getActivity()).setDelete(list);

        });

    }

    /**
     * Groups elements by equals and hashCode, counts each group, and returns every element tied
     * for the highest count, in hash-map order rather than input order. For example, [a, b, a, b,
     * c] gives a and b. Null or empty input returns an empty list.
     */
    public static <T> List<T> findMostFrequent(List<T> list) {
        if (list == null || list.isEmpty()) {
            return Collections.emptyList();
        }

        // 统计每个元素的出现次数
        Map<T, Long> frequencyMap = list.stream()
                .collect(Collectors.groupingBy(Function.identity(), Collectors.counting()));

        // 找到最大次数
        OptionalLong maxFrequency = frequencyMap.values().stream().mapToLong(v -> v).max();

        // 检查是否存在最大值（适配Android 13及以上）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && maxFrequency.isEmpty()) {
            return Collections.emptyList();
        }

        // 提取最大值并收集所有可能的结果
        long max = maxFrequency.getAsLong();
        // The list is non-empty here, so the frequency map has at least one entry and getAsLong
        // finds a maximum.
        return frequencyMap.entrySet().stream()
                .filter(entry -> entry.getValue() == max)
                .map(Map.Entry::getKey)
                .collect(Collectors.toList());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 是否使用默认的原生广告
     */
    protected boolean useDefaultNativeAd() {
        // Subclasses return false to keep checkShowNativeAd from filling adContainer; the
        // fragment's tag is passed along with the container.
        return true;
    }

    protected void checkShowNativeAd() {
        if (adContainer == null) return;
        if (!useDefaultNativeAd()) return;
        OutNativeApi.showNativeAd(getActivity(), adContainer, this.getTag());
    }
}
