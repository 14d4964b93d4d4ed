/*
 * Lets the user search for places by keyword within one city and returns the chosen place to the
 * caller. The city name comes from the "city" extra and can be changed through CitySelectActivity;
 * it is shared state that limits every later search. Pressing the keyboard's search action runs an
 * asynchronous POI search, and its callback replaces the list's rows. Tapping a row puts that
 * PoiItem in the result under "address", sets RESULT_OK and finishes.
 */
package com.ixrazo.activity.maintain;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.ixrazo.R;
import com.ixrazo.activity.CitySelectActivity;
import com.ixrazo.bean.City;
import com.ixrazo.bean.District;
import com.ixrazo.bean.Province;

import java.util.ArrayList;

public class SearchAddressActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText mSearchEt;
    private String cityName;
    private RecyclerView recycleview;
    private AddressAdapter adapter;
    private TextView city_tv;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_address);
        // May be null or empty. It is passed as the search region either way, and the label keeps
        // its layout text when it is empty.
        cityName = getIntent().getStringExtra("city");
        city_tv = (TextView) findViewById(R.id.city_tv);
        if (!TextUtils.isEmpty(cityName)) {
            city_tv.setText(cityName);
        }
        mSearchEt = (EditText) findViewById(R.id.search_et);
        mSearchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The result tells the editor whether the action was handled: true only when a
                // search started, so every other action id gets default handling.
                boolean isSearch = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Blankness is checked on the trimmed text, but the untrimmed text is sent, so
                    // " cafe " passes and is searched with its spaces.
                    if (TextUtils.isEmpty(mSearchEt.getText().toString().trim())) {
                        Toast.makeText(SearchAddressActivity.this, "请输入搜索内容", Toast.LENGTH_SHORT).show();
                    } else {
                        String keywords = mSearchEt.getText().toString();
                        poi_Search(keywords);
                        isSearch = true;
                    }
                }
                return isSearch;
            }
        });
        recycleview = (RecyclerView) findViewById(R.id.recycleview);
        recycleview.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new AddressAdapter();
        recycleview.setAdapter(adapter);
        // Only cancel_tv and city_tv get this activity as their click listener, so onClick only
        // receives taps from these two views.
        findViewById(R.id.cancel_tv).setOnClickListener(this);
        findViewById(R.id.city_tv).setOnClickListener(this);
    }

    /**
     * Builds a query from the keyword, an empty type and the current cityName. It asks for the
     * first page (page 0) with at most 30 items, includes sub-POI relations, and starts it
     * asynchronously; nothing is returned to the caller.
     */
    private void poi_Search(String searchContent) {

        //第一个参数为搜索关键字，第二个参数为POI搜索类型，
        //第三个参数为POI搜索区域，可以是城市编码也可以是城市名称，空字符串代表在全国范围内进行搜索
        PoiSearch.Query mPoiSearchQuery = new PoiSearch.Query(searchContent, "", cityName);
        mPoiSearchQuery.requireSubPois(true);//true 搜索结果包含POI父子关系；false 搜索结果不包含POI父子关系
        mPoiSearchQuery.setPageSize(30);// 设置每页最多返回多少条poi item
        mPoiSearchQuery.setPageNum(0);//设置查第一页

        PoiSearch poiSearch = new PoiSearch(this, mPoiSearchQuery);
        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult poiResult, int i) {
                // 1000 is AMap's success code; a failed search brings no result and leaves the rows.
                if (i != 1000) return;
                // Clear before addAll, so each search shows only its own page of results and does
                // not add to the previous list.
                adapter.data.clear();
                adapter.data.addAll(poiResult.getPois());
                adapter.notifyDataSetChanged();

            }

            @Override
            public void onPoiItemSearched(PoiItem poiItem, int i) {
                // Single-item lookups are never started here, so this callback only logs.
                Log.e("", poiItem.toString());
            }
        });
        // Returns at once; the rows change later, when onPoiSearched runs.
        poiSearch.searchPOIAsyn();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backup:
                finish();
                break;
            case R.id.city_tv:
                Intent intent = new Intent(this, CitySelectActivity.class);
                // The extra "city" is set to the int 1, and request code 1 is used;
                // onActivityResult does not check the request code.
                intent.putExtra("city", 1);
                startActivityForResult(intent, 1);
                break;
            case R.id.cancel_tv:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The branch depends on the result code 1, not RESULT_OK. Province and district are read,
        // but only the city's name is kept.
        if (resultCode == 1) {
            Province province = (Province) data.getSerializableExtra("province");
            City city = (City) data.getSerializableExtra("city");
            District area = (District) data.getSerializableExtra("district");
            // Changes the region for the next search only; rows already on screen are not searched
            // again.
            cityName = city.getName();
            city_tv.setText(cityName);
        }
    }

    /**
     * Owns the result list that poi_Search replaces. A row tap ends the whole activity with that
     * row's PoiItem.
     */
    private class AddressAdapter extends RecyclerView.Adapter<AddressViewHolder> {
        private ArrayList<PoiItem> data = new ArrayList<>();

        @Override
        public AddressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AddressViewHolder(getLayoutInflater().inflate(R.layout.listitem_address, parent, false));
        }

        @Override
        public void onBindViewHolder(AddressViewHolder holder, int position) {
            // Final so the click listener can capture it; a new listener is set on every bind, so
            // a recycled row never returns a stale item.
            final PoiItem poiItem = data.get(position);
            holder.mTitleTv.setText(poiItem.getTitle());
            holder.mAddressTv.setText(poiItem.getSnippet());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // The chosen PoiItem goes back to the caller under the "address" key.
                    intent.putExtra("address", poiItem);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    }

    private class AddressViewHolder extends RecyclerView.ViewHolder {
        private TextView mTitleTv;
        private TextView mAddressTv;

        public AddressViewHolder(View itemView) {
            super(itemView);
            mTitleTv = (TextView) itemView.findViewById(R.id.title_tv);
            mAddressTv = (TextView) itemView.findViewById(R.id.address_tv);
        }
    }
}
