/*
 * Base fragment that delays loadData until its view exists and the fragment is marked visible to
 * the user. It then calls loadData once per created view. Subclasses give the layout and bind
 * views in initView before any load.
 */
package com.ixrazo.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 懒加载 Fragment：创建视图时先 getLayout() 再 initView()，
 * 视图创建后且对用户可见时调用一次 loadData()。
 */
public abstract class LazyLoadFragment extends Fragment {

    //视图是否已创建
    private boolean isPrepared;
    //本次视图是否已加载过数据
    private boolean isLoaded;

    public abstract int getLayout();

    public abstract void initView(View view);

    /**
     * 加载数据，子类按需重写
     */
    public void loadData() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int layout = getLayout();
        View view = inflater.inflate(layout, container, false);
        initView(view);
        // Reset for each new view, so a recreated view loads its data again.
        isLoaded = false;
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view now exists; this may trigger the load if the fragment is already visible.
        isPrepared = true;
        lazyLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The visibility hint can arrive before the view exists, for example from a ViewPager, so
        // lazyLoad also checks isPrepared.
        super.setUserVisibleHint(isVisibleToUser);
        lazyLoad();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops loads from a later visibility change while no view exists.
        isPrepared = false;
    }

    private void lazyLoad() {
        // A hint that arrives first does nothing. onActivityCreated then loads, and later hint
        // changes do not reload because isLoaded is true.
        if (isPrepared && getUserVisibleHint() && !isLoaded) {
            isLoaded = true;
            loadData();
        }
    }
}
