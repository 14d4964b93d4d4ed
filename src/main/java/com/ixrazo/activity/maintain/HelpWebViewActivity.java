/*
 * Fetches a content page from the URL in the url extra and shows its title and HTML body. The
 * request is made with ConnUtils.get(url, handler, 0), and the handler's case 0 parses the reply
 * as an HttpResult wrapping a HelpWebviewEntity. The fixed title set in onCreate is replaced only
 * when the reply has status 1; otherwise the server message is shown as a toast.
 */
package com.ixrazo.activity.maintain;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixrazo.R;
import com.ixrazo.activity.maintain.entity.HelpWebviewEntity;
import com.ixrazo.http.HttpResult;
import com.ixrazo.utils.ConnUtils;

import java.lang.reflect.Type;

public class HelpWebViewActivity extends AppCompatActivity {
    private TextView titleTv;
    private WebView webView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_webview);
        titleTv = (TextView) findViewById(R.id.title);
        webView = (WebView) findViewById(R.id.webview);
        titleTv.setText("协议");
        findViewById(R.id.backup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        String url = getIntent().getStringExtra("url");
        ConnUtils.get(url, handler, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops any queued reply so the handler does not touch views after the activity is
            // destroyed.
            handler.removeCallbacksAndMessages(null);
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // The TypeToken keeps the generic parameter, so Gson builds a
                    // HelpWebviewEntity for result instead of a plain map.
                    Type objectType = new TypeToken<HttpResult<HelpWebviewEntity>>() {
                    }.getType();
                    HttpResult<HelpWebviewEntity> result = new Gson().fromJson(msg.obj.toString(), objectType);
                    if (result.getStatus() == 1) {
                        titleTv.setText(result.getResult().getTitle());
                        // Loads the returned HTML string directly, with null base and history
                        // URLs, rather than navigating to a page.
                        webView.loadDataWithBaseURL(null, result.getResult().getContent(), "text/html", "utf-8", null);
                    } else {
                        Toast.makeText(HelpWebViewActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };
}
