/*
 * Two-pane product category browser: a vertical list of top-level categories on the left and a
 * three-column grid of sub-categories on the right. loadData requests parent 0 as message 0 for
 * the left list and parent 1 as message 1 for the grid. Picking another left item requests that
 * category's children, again as message 1. Each onResume also requests the unread-message count as
 * message 6 to drive the notice badge. Opening a grid item starts CategoryListActivity, and a
 * result code of 2 from it switches MainActivity to the cart.
 */
package com.ixrazo.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.ixrazo.R;
import com.ixrazo.activity.CategoryListActivity;
import com.ixrazo.activity.MainActivity;
import com.ixrazo.activity.MessageActivity;
import com.ixrazo.activity.SearchActivity;
import com.ixrazo.adapter.CategoryAreaAdapter;
import com.ixrazo.adapter.CategoryContentAdapter;
import com.ixrazo.bean.CategoryEntity;
import com.ixrazo.http.HttpResult;
import com.ixrazo.utils.ConnUtils;
import com.ixrazo.utils.SharePreferenceUtils;
import com.ixrazo.views.MyItemDecoration;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分类fragment
 */

public class CategoryFragment extends LazyLoadFragment implements View.OnClickListener, CategoryAreaAdapter.OnItemClickListener, CategoryContentAdapter.OnItemClickListener {
    private static final String TAG = "cwr";
    /**
     * Left list of top-level categories, backed by alArea through mCategoryAreaAdapter.
     */
    private RecyclerView mSelectArea;
    /**
     * Right grid of sub-categories, backed by alContent through mCategoryContentAdapter.
     */
    private RecyclerView mSelectContent;
    private List<CategoryEntity> alArea;
    private List<CategoryEntity> alContent;
    private CategoryAreaAdapter mCategoryAreaAdapter;
    private CategoryContentAdapter mCategoryContentAdapter;
    private TextView categoryName;
    private Gson gson;
    private TextView msgPoint;

    @Override
    public int getLayout() {
        return R.layout.fragment_category;
    }

    @Override
    public void initView(View view) {
        view.findViewById(R.id.search_lly).setOnClickListener(this);
        view.findViewById(R.id.noticeLl).setOnClickListener(this);
        mSelectArea = (RecyclerView)view.findViewById(R.id.rv_category_selectArea);
        mSelectArea.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mSelectArea.addItemDecoration(new MyItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        // alArea is also the list onItemClick indexes by position, so it must stay the list shared
        // with the adapter.
        alArea = new ArrayList<>();
        mCategoryAreaAdapter = new CategoryAreaAdapter(getActivity(), alArea);
        mSelectArea.setAdapter(mCategoryAreaAdapter);
        mCategoryAreaAdapter.setOnItemClickListener(this);

        mSelectContent = (RecyclerView)view.findViewById(R.id.rv_category_contentArea);
        mSelectContent.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        alContent = new ArrayList<>();
        mCategoryContentAdapter = new CategoryContentAdapter(getActivity(), alContent);
        mSelectContent.setAdapter(mCategoryContentAdapter);
        mCategoryContentAdapter.setOnItemClickListener(this);
        categoryName = (TextView)view.findViewById(R.id.tv_category_categoryName);
        gson = new GsonBuilder().create();
        msgPoint = (TextView)view.findViewById(R.id.noticeNum);

    }

    /**
     * Refreshes the badge every time the fragment resumes, not only on the first load.
     */
    @Override
    public void onResume() {
        super.onResume();
        String url = "https://www.store.shop.example/index.php?m=Api&c=Index&a=message_read";
        String param = "&user_id="+ SharePreferenceUtils.getUserId(getActivity());
        ConnUtils.post(url, param, mHandler, 6);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.search_lly:// 搜索
                startActivity(new Intent(getActivity(), SearchActivity.class));
                break;
            case  R.id.noticeLl:// 消息
                startActivity(new Intent(getActivity(), MessageActivity.class));
                break;
        }
    }

    @Override
    public void loadData() {
        super.loadData();
        // The two requests run independently, so the grid can fill for parent 1 before the left
        // list arrives.
        getData(0, 0);
        getData(1, 1);
    }

    /**
     * The parentId picks which level is fetched; the what code decides whether the reply fills the
     * left list (0) or the grid (1).
     */
    private void getData(int parentId, int what) {
        String url = "https://www.store.shop.example/index.php?m=Api&c=Goods&a=goodsCategoryList";
        String param = "&parent_id="+parentId;
        ConnUtils.post(url, param, mHandler, what);
    }

    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Type type;
            HttpResult<List<CategoryEntity>> http ;
            switch (msg.what) {
                case 0:// 左边分类
                    type = new TypeToken<HttpResult<List<CategoryEntity>>>(){}.getType();
                    http = gson.fromJson((String)msg.obj, type);
                    // Only status 1 is used; for any other status the lists and header stay
                    // unchanged.
                    if (http.getStatus() == 1) {
                        List<CategoryEntity> categoryEntityList = http.getResult();
                        mCategoryAreaAdapter.addData(categoryEntityList);
                        // The header takes the first category's mobile name, matching the first
                        // entry of the list.
                        if (categoryEntityList != null && !categoryEntityList.isEmpty()) {
                            categoryName.setText(categoryEntityList.get(0).getMobile_name());
                        }
                    }
                    break;
                case 1:// 更新右边分类
                    type = new TypeToken<HttpResult<List<CategoryEntity>>>(){}.getType();
                    http = gson.fromJson((String)msg.obj, type);
                    if (http.getStatus() == 1) {
                        mCategoryContentAdapter.addData(http.getResult());
                    }
                    break;
                // An unread count of 0, or any status other than 1, hides the badge; for example a
                // count of 3 shows "3".
                case 6:
                    try {
                        JSONObject jb = new JSONObject((String) msg.obj);
                        if (jb.getInt("status") == 1) {
                            int count = jb.getJSONObject("result").getInt("unread_count");
                            if (count == 0) {
                                msgPoint.setVisibility(View.GONE);
                            } else {
                                msgPoint.setVisibility(View.VISIBLE);
                                msgPoint.setText(count + "");
                            }
                        } else {
                            msgPoint.setVisibility(View.GONE);
                        }
                    }catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    @Override
    public void onItemClick(View v, int pos) {// 点击左边分类，更新右边
        // Tapping the already selected item does nothing, which avoids a repeat request for the
        // same children.
        if (pos!=mCategoryAreaAdapter.getSelectPos()) {
            mCategoryAreaAdapter.changeSelect(pos);
            categoryName.setText(alArea.get(pos).getMobile_name());
            getData(alArea.get(pos).getId(), 1);
        }
    }

    @Override
    public void onItemClick(View v, CategoryEntity categoryEntity) {// 点击右边分类item
        Intent intent = new Intent(getActivity(), CategoryListActivity.class);
        intent.putExtra("id", categoryEntity.getId());
        intent.putExtra("title", categoryEntity.getName());
        startActivityForResult(intent, 0);
    }

    /**
     * 从产品类别进入购物车，处理跳转
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 2 is acted on; the host must be a MainActivity for the cart switch.
        if (resultCode == 2) {
            ((MainActivity)getActivity()).goCar();
        }
    }
}
