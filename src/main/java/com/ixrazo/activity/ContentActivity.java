/*
 * Displays a titled plain-text page whose content comes from a file under assets. Callers use
 * go2ContentActivity, which puts the title and asset file name into the extras "title" and "file";
 * onCreate reads both back and fills the body with readAsset's result. readAsset copies the asset
 * into memory in 1024-byte chunks and decodes the whole buffer as UTF-8 only at the end, so a
 * multi-byte character split across two chunks still decodes correctly. On an IOException it
 * returns an empty string and the page shows no body text.
 */
package com.ixrazo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.ixrazo.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文本页：显示 assets 中的一个文本文件（服务条款、关于我们、余额说明等）
 */
public class ContentActivity extends AppCompatActivity {

    public static void go2ContentActivity(Context context, String title, String fileName) {
        Intent intent = new Intent(context, ContentActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("file", fileName);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.tool_content);
        mToolbar.setTitle("");
        mToolbar.setNavigationIcon(R.mipmap.bacj_black);
        setSupportActionBar(mToolbar);
        ((TextView) findViewById(R.id.tv_content_title)).setText(getIntent().getStringExtra("title"));
        ((TextView) findViewById(R.id.tv_content_text)).setText(readAsset(getIntent().getStringExtra("file")));
    }

    private String readAsset(String fileName) {
        try {
            InputStream in = getAssets().open(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int len;
            while ((len = in.read(b)) != -1) {
                out.write(b, 0, len);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (android.R.id.home == item.getItemId()) {
            finish();
        }
        return true;
    }
}
