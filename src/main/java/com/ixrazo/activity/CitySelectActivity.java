/*
 * Leads the user through a province, city and district choice, using three CityFragment instances
 * told apart by a "pos" argument of 0, 1 or 2 plus a parent "id". The fragments call goCity,
 * goDistrict and goFinish; the activity remembers the chosen province and city, hides the current
 * fragment and adds or shows the next one. The pick goes back in the launching intent with result
 * code 1. The back key moves back one level before it leaves the screen.
 */
package com.ixrazo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

import com.ixrazo.R;
import com.ixrazo.bean.City;
import com.ixrazo.bean.District;
import com.ixrazo.bean.Province;
import com.ixrazo.fragment.CityFragment;

/**
 * Describe: 城市选中控制器
 */

public class CitySelectActivity extends AppCompatActivity {

    /**
     * The visible fragment, compared by identity in onKeyDown to decide which level the back key
     * returns to.
     */
    private Fragment currentFragment;
    /**
     * The city and district fragments are set to null on back so the next step builds a fresh one
     * with the new parent id; the province fragment lasts for the whole screen.
     */
    private CityFragment cityFragment, provinceFragment, districtFragment;
    private Province province;
    private City city;
    private District district;

    private FragmentManager mfManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_select);

        provinceFragment = new CityFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("pos", 0);
        provinceFragment.setArguments(bundle);
        currentFragment = provinceFragment;
        mfManager = getSupportFragmentManager();
        // commitAllowingStateLoss lets the transaction commit even after the activity's state has
        // been saved.
        mfManager.beginTransaction().add(R.id.activity_city_select, provinceFragment).commitAllowingStateLoss();
    }

    /**
     * 切换Fragment
     */
    private void switchFragment(Fragment from, Fragment to) {
        // Switching to the fragment that is already current does nothing.
        if (currentFragment != to) {
            currentFragment = to;
            // A fragment is added the first time it is shown and only shown again afterwards.
            if (!to.isAdded()) {
                mfManager.beginTransaction().hide(from).add(R.id.activity_city_select, to).commitAllowingStateLoss();
            } else {
                mfManager.beginTransaction().hide(from).show(to).commitAllowingStateLoss();
            }
        }
    }

    /***
     * 城市选择界面
     */
    public void goCity(int id, Province province) {
        this.province = province;
        // While a city fragment exists, later calls only record the province and build no second
        // fragment.
        if (cityFragment == null) {
            cityFragment = new CityFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("pos", 1);
            bundle.putInt("id", id);
            cityFragment.setArguments(bundle);
            switchFragment(currentFragment, cityFragment);
        }
    }

    /**
     * 城市选择回退
     */
    public void backCity() {
        switchFragment(currentFragment, provinceFragment);
        // Cleared after the switch so the next goCity builds a new fragment for the province
        // chosen then.
        cityFragment = null;
    }

    /**
     * 区选择界面
     */
    public void goDistrict(int id, City city) {
        this.city = city;
        if (districtFragment == null) {
            districtFragment = new CityFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("pos", 2);
            bundle.putInt("id", id);
            districtFragment.setArguments(bundle);
            switchFragment(currentFragment, districtFragment);
        }
    }

    /***
     * 区选择回退
     */
    public void backDistrict() {
        switchFragment(currentFragment, cityFragment);
        districtFragment = null;
        // When the chosen city's name equals the fixed string checked here, backing out of the
        // districts continues straight back to the province list.
        if (city.getName().equals("市辖区")) backCity();
    }

    /**
     * 完成选择
     */
    public void goFinish(District district) {
        // Province, city and district are put onto the launching intent, and result code 1 marks a
        // finished pick.
        this.district = district;
        Intent intent = getIntent();
        intent.putExtra("province", province);
        intent.putExtra("city", city);
        intent.putExtra("district", district);
        setResult(1, intent);
        finish();
    }

    /**
     * This variant ends the pick at city level: it returns the given city with the stored province
     * and no district.
     */
    public void goFinish(City city) {
        Intent intent = getIntent();
        intent.putExtra("province", province);
        intent.putExtra("city", city);
        setResult(1, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back press on the city or district level is handled here and reports true; other keys
        // and the province level go to the default handling.
        boolean isIntercept = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (currentFragment == cityFragment)
                backCity();
            else if (currentFragment == districtFragment)
                backDistrict();
            else
                isIntercept = super.onKeyDown(keyCode, event);
        } else {
            isIntercept = super.onKeyDown(keyCode, event);
        }
        return isIntercept;
    }
}
