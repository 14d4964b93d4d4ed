/*
 * Lets the user pick a region one level at a time: the "pos" argument chooses the province (0),
 * city (1) or district (2) level, and "id" gives the parent region whose children are requested.
 * initView creates the list for that level and posts a request. The Handler parses the reply with
 * Gson into that list and into a parallel list of display names shown by CitySelectAdapter. Taps
 * and the toolbar's navigation are passed to the hosting CitySelectActivity, which moves to the
 * next or previous level or ends the choice. getLayout sets the pos and id that initView reads, so
 * it must run first.
 */
package com.ixrazo.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.ixrazo.R;
import com.ixrazo.activity.CitySelectActivity;
import com.ixrazo.adapter.CitySelectAdapter;
import com.ixrazo.bean.City;
import com.ixrazo.bean.District;
import com.ixrazo.bean.Province;
import com.ixrazo.utils.ConnUtils;
import com.ixrazo.views.MyItemDecoration;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 城市/所在地选择
 */

public class CityFragment extends LazyLoadFragment implements View.OnClickListener, CitySelectAdapter.OnItemClickListener {

    /**
     * Level shown: 0 province, 1 city, 2 district. Only the list for this level is created; the
     * other two stay null.
     */
    private int pos;
    private RecyclerView mRecyclerView;
    private CitySelectAdapter mCitySelectAdapter;
    /**
     * Names in the same order as the level's own list, so an adapter position indexes both. The
     * adapter holds this same list object.
     */
    private List<String> names;
    private List<Province> provinces;
    private List<City> cities;
    private List<District> districts;
    private Gson gson;

    /**
     * Parent region id sent as the id parameter of city and district requests; 0 when the argument
     * is absent.
     */
    private int id;

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Drops replies that arrive once the fragment has no activity, since every branch
            // refreshes views or calls into the activity.
            if (getActivity() == null) return;

            switch (msg.what) {
                case 0://省

                    try {

                        JSONObject jb = new JSONObject((String) msg.obj);

                        // Only status 1 is used. Any other status leaves the list empty, and a
                        // malformed reply only prints its stack trace.
                        if (jb.getInt("status") == 1) {

                            // The anonymous TypeToken keeps the List<Province> element type, so
                            // Gson builds Province objects rather than generic maps.
                            Type type = new TypeToken<List<Province>>() {
                            }.getType();

                            List<Province> list = gson.fromJson(jb.getString("result"), type);

                            provinces.addAll(list);

                            for (int i = 0; i < provinces.size(); i++) {

                                names.add(provinces.get(i).getName());

                            }

                            mCitySelectAdapter.notifyDataSetChanged();

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                case 1://市

                    try {
                        JSONObject jb = new JSONObject((String) msg.obj);

                        if (jb.getInt("status") == 1) {

                            Type type = new TypeToken<List<City>>() {
                            }.getType();

                            List<City> list = gson.fromJson(jb.getString("result"), type);

                            // A city list whose first entry is named 市辖区 is not shown: the
                            // activity goes straight to the district level using that entry's id,
                            // and nothing is added here.
                            if (!list.isEmpty() && list.get(0).getName().equals("市辖区")) {
                                ((CitySelectActivity) getActivity()).goDistrict(list.get(0).getId(), list.get(0));
                            } else {
                                cities.addAll(list);

                                for (int i = 0; i < cities.size(); i++) {

                                    names.add(cities.get(i).getName());
                                }

                                mCitySelectAdapter.notifyDataSetChanged();
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                case 2://区

                    try {

                        JSONObject jb = new JSONObject((String) msg.obj);

                        if (jb.getInt("status") == 1) {
                            Type type = new TypeToken<List<District>>() {
                            }.getType();

                            List<District> list = gson.fromJson(jb.getString("result"), type);

                            districts.addAll(list);

                            for (int i = 0; i < districts.size(); i++) {
                                names.add(districts.get(i).getName());
                            }

                            mCitySelectAdapter.notifyDataSetChanged();

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
            }
        }
    };

    @Override
    public int getLayout() {
        // Arguments are read here rather than in initView, and getArguments must be non-null since
        // it is used without a check.
        Bundle bundle = getArguments();
        pos = bundle.getInt("pos", 0);
        id = bundle.getInt("id", 0);

        return R.layout.fragment_city;

    }

    @Override
    public void initView(View view) {

        //改变ActionBar
        Toolbar mToolbar = (Toolbar) view.findViewById(R.id.tool_citySelect);
        mToolbar.setTitle("");
        mToolbar.setNavigationIcon(R.mipmap.bacj_black);

        ((CitySelectActivity) getActivity()).setSupportActionBar(mToolbar);
        // Lets this fragment receive onOptionsItemSelected, which is where the toolbar's
        // navigation icon arrives as a menu item.
        setHasOptionsMenu(true);


        mRecyclerView = (RecyclerView) view.findViewById(R.id.rv_citySelect);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mRecyclerView.addItemDecoration(new MyItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

        // Created before the request is posted and handed to the adapter below, so names appended
        // by the Handler appear after notifyDataSetChanged.
        names = new ArrayList<>();

        switch (pos) {
            case 0:

                provinces = new ArrayList<>();

                getProvince();

                break;
            case 1:

                cities = new ArrayList<>();

                getCity();

                break;
            case 2:

                districts = new ArrayList<>();

                getDistricts();

                break;
        }

        mCitySelectAdapter = new CitySelectAdapter(getActivity(), names);

        mRecyclerView.setAdapter(mCitySelectAdapter);

        mCitySelectAdapter.setOnItemClickListener(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the view and any request exist, so the Handler has a parser when replies
        // arrive.
        gson = new GsonBuilder().create();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item goes back one level. At the province level the activity closes; at the
        // city and district levels the activity returns to the previous list. Returning true
        // consumes the event.
        switch (pos) {
            case 0:
                getActivity().finish();

                break;
            case 1:
                ((CitySelectActivity) getActivity()).backCity();
                break;
            case 2:
                ((CitySelectActivity) getActivity()).backDistrict();

                break;
        }

        return true;
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onItemClick(View v, int position) {

        switch (pos) {
            case 0:

                ((CitySelectActivity) getActivity()).goCity(provinces.get(position).getId(), provinces.get(position));

                break;
            case 1:
                // When the starting intent carries city=1, the choice stops at the city level;
                // otherwise the tapped city's id opens its districts. Example: with city=1,
                // tapping the second row passes cities.get(1) to goFinish.
                if (getActivity().getIntent().getIntExtra("city", 0) == 1) {
                    ((CitySelectActivity) getActivity()).goFinish(cities.get(position));
                } else {
                    ((CitySelectActivity) getActivity()).goDistrict(cities.get(position).getId(), cities.get(position));
                }

                break;
            case 2:
                ((CitySelectActivity) getActivity()).goFinish(districts.get(position));

                break;
        }
    }

    private void getProvince() {
        ConnUtils.post("https://www.shop.example/index.php?m=Api&c=Index&a=getProvince", null, mHandler, 0);
    }

    private void getCity() {
        // Sends the parent id as "&id=<id>". The what code 1 makes the Handler parse the reply as
        // City objects.
        ConnUtils.post("https://www.shop.example/index.php?m=Api&c=Index&a=getCity", "&id=" + id, mHandler, 1);
    }

    private void getDistricts() {
        // Same endpoint and body as getCity. Only the what code 2 differs, so the reply is parsed
        // as District objects.
        ConnUtils.post("https://www.shop.example/index.php?m=Api&c=Index&a=getCity", "&id=" + id, mHandler, 2);
    }
}
