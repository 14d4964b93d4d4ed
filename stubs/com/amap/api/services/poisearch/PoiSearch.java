// Stand-in for AMap's PoiSearch. There is no AMap search server here: a search asks the backend stand-in's
// place list (api/amap/place_text, places whose name or address holds the keyword, in the query's city when
// one is given) and reports the page on the main thread, with rCode 1000 (AMap's success code) or 1804
// (network error, no result, as AMap gives).
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PoiItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

public class PoiSearch {
    private static final int CODE_SUCCESS = 1000;
    private static final int CODE_NETWORK = 1804;
    private static final String URL = "http://api.example/index.php/api/amap/place_text";

    private final Query mQuery;
    private OnPoiSearchListener mListener;

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    /** 关键字、类型和城市（城市名，空为全国）；每页条数和页码 */
    public static class Query {
        private final String query;
        private final String city;
        private int pageSize = 20;
        private int pageNum;

        /**
         * The type argument is dropped in this stub, so the search filters by keyword and city
         * only. AMap also narrows by POI category.
         */
        public Query(String query, String ctgr, String city) {
            this.query = query;
            this.city = city;
        }

        /**
         * Sub-POIs are never returned here, whatever the flag.
         */
        public void requireSubPois(boolean isRequire) {
        }

        public void setPageSize(int size) {
            pageSize = size;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    public PoiSearch(Context context, Query query) {
        mQuery = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        mListener = listener;
    }

    public void searchPOIAsyn() {
        final OnPoiSearchListener listener = mListener;
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<PoiItem> pois = new ArrayList<>();
                int code = CODE_SUCCESS;
                try {
                    HttpURLConnection c = (HttpURLConnection) new URL(URL + "?keywords=" + URLEncoder.encode(mQuery.query, "UTF-8")
                            + "&city=" + URLEncoder.encode(mQuery.city == null ? "" : mQuery.city, "UTF-8")
                            + "&offset=" + mQuery.pageSize + "&page=" + mQuery.pageNum).openConnection();
                    InputStream in = c.getInputStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] b = new byte[4096];
                    for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
                    JSONArray a = new JSONObject(out.toString("UTF-8")).getJSONArray("pois");
                    for (int i = 0; i < a.length(); i++) {
                        JSONObject p = a.getJSONObject(i);
                        pois.add(new PoiItem(p.getString("name"), p.getString("address"), p.getString("cityname"), p.getString("adname")));
                    }
                } catch (Exception e) {
                    // Any failure gives 1804 in this stub, including a parse error or a missing
                    // field, and drops the items read so far. AMap reports distinct codes for
                    // timeouts, bad keys and server errors.
                    code = CODE_NETWORK;
                }
                final int rCode = code;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPoiSearched(rCode == CODE_SUCCESS ? new PoiResult(pois) : null, rCode);
                    }
                });
            }
        }).start();
    }
}
