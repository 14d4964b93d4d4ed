package com.ixrazo.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

import com.ixrazo.R;
import com.ixrazo.fragment.AddBankCard1Fragment;
import com.ixrazo.fragment.AddBankCard2Fragment;
import com.ixrazo.fragment.AddBankCard3Fragment;
import com.ixrazo.fragment.ManageBankCardFragment;

/**
 * 银行卡管理
 */
public class BankCardActivity extends AppCompatActivity{

    private FragmentManager mfManager;
    private ManageBankCardFragment manageBankCardFragment;
    private AddBankCard1Fragment mAddBankCard1Fragment;
    private AddBankCard2Fragment mAddBankCard2Fragment;
    private AddBankCard3Fragment mAddBankCard3Fragment;
    private Fragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_card);
        mfManager = getSupportFragmentManager();

        manageBankCardFragment = new ManageBankCardFragment();
        currentFragment = manageBankCardFragment;
        mfManager.beginTransaction().add(R.id.activity_bank_card, manageBankCardFragment).commitAllowingStateLoss();
    }

    public void goAddCard1(){
        if (mAddBankCard1Fragment==null){
            mAddBankCard1Fragment = new AddBankCard1Fragment();
        }
        switchFragment(currentFragment,mAddBankCard1Fragment);
    }

    public void backAddCard1(){
        switchFragment(currentFragment,manageBankCardFragment);
        // Nulled after the switch so the next goAddCard1 builds a new, empty step 1.
        mAddBankCard1Fragment = null;
    }

    public void goAddCard2(){
        if (mAddBankCard2Fragment==null){
            mAddBankCard2Fragment = new AddBankCard2Fragment();
        }
        switchFragment(currentFragment,mAddBankCard2Fragment);
    }

    public void backAddCard2(){
        // Returns to step 1, so it expects mAddBankCard1Fragment to still exist, as it does when
        // step 2 was reached through goAddCard1.
        switchFragment(currentFragment,mAddBankCard1Fragment);
        mAddBankCard2Fragment = null;
    }

    public void goAddCard3(){
        if (mAddBankCard3Fragment==null){
            mAddBankCard3Fragment = new AddBankCard3Fragment();
        }
        switchFragment(currentFragment,mAddBankCard3Fragment);
    }

    public void backAddCard3(){
        switchFragment(currentFragment,mAddBankCard2Fragment);
        mAddBankCard3Fragment = null;
    }

    public void success(){
        // After a finished flow all steps are dropped, so a later add starts from fresh fragments.
        switchFragment(currentFragment,manageBankCardFragment);
        mAddBankCard1Fragment = null;
        mAddBankCard2Fragment = null;
        mAddBankCard3Fragment = null;
    }

    private void switchFragment(Fragment from, Fragment to) {
        // A repeat call for the screen already showing is ignored, so the shown fragment is not
        // hidden.
        if (currentFragment != to) {
            currentFragment = to;
            if (!to.isAdded()) {
                mfManager.beginTransaction().hide(from).add(R.id.activity_bank_card, to).commitAllowingStateLoss();
            } else {
                mfManager.beginTransaction().hide(from).show(to).commitAllowingStateLoss();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Checked in step order; currentFragment is never null after onCreate, so a null step
            // field never matches.
            if (currentFragment == mAddBankCard1Fragment) {
                backAddCard1();
                return true;
            }else if (currentFragment == mAddBankCard2Fragment){
                backAddCard2();
                return true;
            }else if (currentFragment ==mAddBankCard3Fragment){
                backAddCard3();
                return true;
            }else {
                return super.onKeyDown(keyCode, event);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
