/*
 * Shows a product's comment summary and four comment tabs: all, good, medium and bad. initView
 * builds one GoodsCommentListFragment per tab, gives each its tab index and the goods id, and
 * shows the first. Tapping a tab hides the current child and adds or shows the chosen one.
 * loadData requests the totals and ratings, which the Handler writes into the tab labels and three
 * rating bars. Fields set in getLayout, onCreate and initView are used by these later calls, so
 * that order is relied on.
 */
package com.ixrazo.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixrazo.R;
import com.ixrazo.bean.CommentStarNum;
import com.ixrazo.utils.ConnUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论
 */

public class GoodsAttrCommentFragment extends LazyLoadFragment implements View.OnClickListener {

    /**
     * Tab labels in tab order; index i matches commentListFragments index i and the child's pos
     * argument.
     */
    private TextView[] select;
    private FragmentManager mfManager;
    /**
     * Index of the selected tab. It starts at 0, matching the first child shown by initView.
     */
    private int pos;
    private List<GoodsCommentListFragment> commentListFragments;
    private String goodsId;
    /**
     * Child now visible; switchFragment hides it when another tab is chosen.
     */
    private Fragment currentFragment;
    private RatingBar description, logistics, attitude;
    private static final String TAG = "cwr";

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0://获取评论信息
                    // getString needs an attached fragment, so replies arriving after detachment
                    // are dropped.
                    if (!isAdded()) break;

                    Gson gson = new GsonBuilder().create();

                    Log.i(TAG, "handleMessage: " + msg.obj);

                    // The whole reply is parsed as one CommentStarNum. Gson returns null for an
                    // empty body, and the else branch shows that as zero counts and ratings.
                    CommentStarNum commentStarNum = gson.fromJson((String) msg.obj, CommentStarNum.class);
                    if (commentStarNum != null) {

                        // Each count is turned into a string and formatted into its label's
                        // resource string. For example, a total of 12 fills the all-comments
                        // placeholder with "12".
                        select[0].setText(getString(R.string.categoryAttr_comment_allComment, commentStarNum.getCount() + ""));
                        select[1].setText(getString(R.string.categoryAttr_comment_goodComment, commentStarNum.getGoodscomment() + ""));
                        select[2].setText(getString(R.string.categoryAttr_comment_mediunComment, commentStarNum.getComment() + ""));
                        select[3].setText(getString(R.string.categoryAttr_comment_badComment, commentStarNum.getBodcomment() + ""));

                        description.setRating(commentStarNum.getGoods_rank());
                        logistics.setRating(commentStarNum.getDeliver_rank());
                        attitude.setRating(commentStarNum.getService_rank());
                    } else {
                        select[0].setText(getString(R.string.categoryAttr_comment_allComment, "0"));
                        select[1].setText(getString(R.string.categoryAttr_comment_goodComment, "0"));
                        select[2].setText(getString(R.string.categoryAttr_comment_mediunComment, "0"));
                        select[3].setText(getString(R.string.categoryAttr_comment_badComment, "0"));

                        description.setRating(0);
                        logistics.setRating(0);
                        attitude.setRating(0);
                    }

                    break;
            }
        }
    };


    @Override
    public int getLayout() {
        goodsId = getArguments().getString("goodsId");
        return R.layout.fragment_goods_attr_comment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Children live in this fragment's own manager, which places them in
        // R.id.frame_goodsComment and ties them to this fragment's lifecycle.
        mfManager = getChildFragmentManager();

    }

    @Override
    public void initView(View view) {
        description = (RatingBar) view.findViewById(R.id.rat_goodsComment_description);
        logistics = (RatingBar) view.findViewById(R.id.rat_goodsComment_logistics);
        attitude = (RatingBar) view.findViewById(R.id.rat_goodsComment_attitude);

        select = new TextView[4];
        select[0] = (TextView) view.findViewById(R.id.tv_goodsComment_all);
        select[1] = (TextView) view.findViewById(R.id.tv_goodsComment_good);
        select[2] = (TextView) view.findViewById(R.id.tv_goodsComment_medium);
        select[3] = (TextView) view.findViewById(R.id.tv_goodsComment_bad);

        for (int i = 0; i < select.length; i++) {
            select[i].setOnClickListener(this);    //给所有按钮注册点击事件
        }

        // All four children are created up front, but only the first is added here. The others are
        // added the first time their tab is chosen.
        commentListFragments = new ArrayList<>();
        for (int i = 0; i < select.length; i++) {
            GoodsCommentListFragment goodsCommentListFragment = new GoodsCommentListFragment();
            Bundle bundle = new Bundle();
            // The child turns this index into its commentType, so the tab order here must match
            // the request types.
            bundle.putInt("pos", i);
            bundle.putString("goodsId", goodsId);
            goodsCommentListFragment.setArguments(bundle);
            commentListFragments.add(goodsCommentListFragment);
        }

        currentFragment = commentListFragments.get(0);

        //初始化添加全部评论Fragment
        mfManager.beginTransaction().replace(R.id.frame_goodsComment, commentListFragments.get(0)).commit();
    }

    @Override
    public void loadData() {
        super.loadData();
        // Fetches the totals and average ratings for the goods. The reply arrives as what code 0
        // in the Handler above.
        ConnUtils.post("https://www.shop.example/index.php?m=Api&c=Goods&a=getAllComment", "&goods_id=" + goodsId, mHandler, 0);
    }

    // 参数1:代表上一個页面
    // 参数2:代表要跳转到的页面
    private void switchFragment(Fragment from, Fragment to) {
        // from是当前fragment
        // to是即将切换的fragment
        if (currentFragment != to) {

            // 真正要显示的页面才更换当前的显示——currentFragment
            currentFragment = to;
            // 判断即将跳转到的页面是否被添加过，
            // 没有添加过才去添加
            if (!to.isAdded()) {// 判断是否被添加过
                // 隐藏from，添加to
                mfManager.beginTransaction().hide(from)
                        .add(R.id.frame_goodsComment, to)
                        .commitAllowingStateLoss();
            } else {// 即將要跳转到的页面已经被加载过
                // 隐藏from，显示to
                mfManager.beginTransaction().hide(from).show(to)
                        .commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_goodsComment_all:
                changeSelect(0);
                break;
            case R.id.tv_goodsComment_good:
                changeSelect(1);
                break;
            case R.id.tv_goodsComment_medium:
                changeSelect(2);
                break;
            case R.id.tv_goodsComment_bad:
                changeSelect(3);
                break;
        }
    }

    /**
     * Does nothing when the tab is already selected. Otherwise it colors the new tab red, resets
     * the old one, switches children and only then stores the new index, because select[pos] must
     * still name the old tab. Example: going from 0 to 2 turns tab 2 red, resets tab 0, and sets
     * pos to 2.
     */
    private void changeSelect(int index) {
        //选中当前Fragment逻辑
        if (pos != index) {
            select[index].setTextColor(getResources().getColor(R.color.color_red));
            select[pos].setTextColor(getResources().getColor(R.color.color_word4));

            switchFragment(currentFragment, commentListFragments.get(index));
            pos = index;
        }
    }
}
