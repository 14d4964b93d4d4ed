/*
 * onCreate inflates the layout id from getContentViewId. If that layout has a toolbar, it blanks
 * the title, sets the back icon, installs the toolbar as the action bar and sends navigation
 * clicks to navigationBack. The home menu item also calls navigationBack, so overriding that one
 * method changes back handling in both places.
 */
package com.ixrazo.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.ixrazo.R;

/**
 * Activity 基类：子类通过 getContentViewId() 提供布局。
 * 布局中若有 id 为 toolbar 的 Toolbar，则设为 ActionBar，返回键点击调用 navigationBack()。
 */
public abstract class BaseActivity extends AppCompatActivity {

    private Toolbar mToolbar;

    protected abstract int getContentViewId();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before findViewById, which would otherwise find no toolbar.
        setContentView(getContentViewId());
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        if (mToolbar != null) {
            // An empty, non-null title keeps the toolbar from showing a label until
            // setToolbarTitle is called.
            mToolbar.setTitle("");
            mToolbar.setNavigationIcon(R.mipmap.bacj_black);
            setSupportActionBar(mToolbar);
            // Set after setSupportActionBar because a Toolbar holds only one navigation listener,
            // and the last one set is the one it keeps.
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigationBack();
                }
            });
        }
    }

    /**
     * 设置标题栏标题
     */
    protected void setToolbarTitle(String title) {
        if (mToolbar != null) {
            mToolbar.setTitle(title);
        }
    }

    /**
     * 标题栏返回，默认关闭当前页面
     */
    protected void navigationBack() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            navigationBack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
