/*
 * Hosts the address screens as fragments in one container, starting on the management list and
 * swapping to an add or an edit form. The public methods goAddAddress, goEditAddress and
 * backManageAddress drive every swap through switchFragment, which hides the current fragment,
 * adds or shows the target, and records it in currentFragment. Going back to the list drops the
 * add and edit fragments so the next visit builds a fresh one with fresh arguments, then reloads
 * the list. The back key on a form returns to the list instead of closing the activity.
 */
package com.ixrazo.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

import com.ixrazo.R;
import com.ixrazo.bean.AddressEntity;
import com.ixrazo.fragment.AddAndEditAddressFragment;
import com.ixrazo.fragment.ManageAddressFragment;

/**
 * 收货地址管理
 */

public class AddressActivity extends AppCompatActivity {

    private FragmentManager mfManager;
    private ManageAddressFragment manageAddressFragment;
    private AddAndEditAddressFragment mAddAddressFragment, mEditAddressFragment;
    private Fragment currentFragment;

    /**
     * Defaults to 0 when the caller sends no fromOrder extra, and is forwarded unchanged to the
     * list fragment.
     */
    private int fromOrder = 0;
    /**
     * id is read only when p is 2; otherwise it stays 0.
     */
    public int id,p;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
        mfManager = getSupportFragmentManager();

        //接收从订单结算页面传过来的参数
        fromOrder = getIntent().getIntExtra("fromOrder", 0);

        manageAddressFragment = new ManageAddressFragment();
        //向ManageAddressFragment传递参数
        Bundle bundle = new Bundle();
        bundle.putInt("fromOrder", fromOrder);
        manageAddressFragment.setArguments(bundle);
        // Set before the first add so switchFragment always has a fragment to hide.
        currentFragment = manageAddressFragment;
        mfManager.beginTransaction().add(R.id.activity_address, manageAddressFragment).commitAllowingStateLoss();

        p = getIntent().getIntExtra("p", 0);
        if (p == 2) {
            id = getIntent().getIntExtra("id", 0);
        }

    }

    //转到添加地址
    public void goAddAddress() {
        if (mAddAddressFragment == null) {
            mAddAddressFragment = new AddAndEditAddressFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("pos", 0);
            mAddAddressFragment.setArguments(bundle);
        }
        switchFragment(currentFragment, mAddAddressFragment);
    }

    //转到编辑地址
    public void goEditAddress(AddressEntity address) {
        // Arguments are attached only when the fragment is built, so the form keeps the address it
        // was first given until backManageAddress nulls this field and the next edit builds a new
        // one.
        if (mEditAddressFragment == null) {
            mEditAddressFragment = new AddAndEditAddressFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("pos", 1);
            bundle.putSerializable("address", address);
            mEditAddressFragment.setArguments(bundle);
        }
        switchFragment(currentFragment, mEditAddressFragment);
    }

    //回到地址管理并刷新
    public void backManageAddress() {
        switchFragment(currentFragment, manageAddressFragment);
        if (mAddAddressFragment != null) {
            mAddAddressFragment = null;
        }
        if (mEditAddressFragment != null) {
            mEditAddressFragment = null;
        }
        manageAddressFragment.getData();
    }

    //fragment切换
    private void switchFragment(Fragment from, Fragment to) {
        // Does nothing when the target is already showing, so it never hides the fragment it is
        // about to show.
        if (currentFragment != to) {
            currentFragment = to;
            if (!to.isAdded()) {
                mfManager.beginTransaction().hide(from).add(R.id.activity_address, to).commitAllowingStateLoss();
            } else {
                mfManager.beginTransaction().hide(from).show(to).commitAllowingStateLoss();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // currentFragment is never null after onCreate, so with both form fields null this
            // test is false and the key falls through.
            if (currentFragment == mAddAddressFragment || currentFragment == mEditAddressFragment) {
                backManageAddress();
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
