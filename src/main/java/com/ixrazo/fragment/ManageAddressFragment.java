/*
 * Shows the user's saved addresses in a vertical list, loading them from the server on a
 * background thread and applying each reply on the creating thread through one Handler keyed by
 * message code. Code 0 carries the address list JSON, code 1 the reply to a delete and code 2 the
 * reply to setting a default. getData sends code 0 itself, while onDelete and onCheckClick pass
 * mHandler with codes 1 and 2 to ConnUtils.post. The hosting AddressActivity handles add and edit
 * navigation, and its id and p fields decide result codes. deletePos carries the row index from
 * the delete dialog to the handler.
 */
package com.ixrazo.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixrazo.R;
import com.ixrazo.activity.AddressActivity;
import com.ixrazo.adapter.ManageAddressAdapter;
import com.ixrazo.bean.AddressEntity;
import com.ixrazo.http.HttpResult;
import com.ixrazo.utils.ConnUtils;
import com.ixrazo.utils.SharePreferenceUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ManageAddressFragment extends LazyLoadFragment implements View.OnClickListener, ManageAddressAdapter.OnItemClickListener {
    private TextView mTitle;
    private RecyclerView mRecyclerView;
    private TextView mNoDataTv;
    private List<AddressEntity> addressList;
    private ManageAddressAdapter manageAddressAdapter;
    /**
     * Bound to the looper of the thread that creates the fragment; it returns early once the
     * fragment is detached, so getActivity() is not dereferenced after that.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (getActivity() == null) return;
            switch (msg.what) {
                case 0:
                    try {
                        // Status is read first with org.json, so a reply whose status is not 1 is
                        // dropped before Gson parses it.
                        JSONObject jsonObject = new JSONObject((String) msg.obj);
                        int status = jsonObject.getInt("status");
                        if (status == 1) {
                            Gson gson = new Gson();
                            HttpResult httpResult = gson.fromJson((String) msg.obj, HttpResult.class);
                            // The first, untyped parse only checks that result has some text; the
                            // second parse with a TypeToken is what turns result into a typed list
                            // of AddressEntity.
                            if (!TextUtils.isEmpty(httpResult.getResult().toString())) {
                                Type type = new TypeToken<HttpResult<List<AddressEntity>>>() {
                                }.getType();
                                HttpResult<List<AddressEntity>> http = gson.fromJson((String) msg.obj, type);
                                if (http.getStatus() == 1) {
                                    manageAddressAdapter.addData(http.getResult());
                                }
                                // Runs after every successful load, so the empty-state text
                                // appears when the server returned no rows.
                                showData();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 1: {
                    Gson gson = new Gson();
                    HttpResult ht = gson.fromJson((String) msg.obj, HttpResult.class);
                    if (ht.getStatus() == 1) {
                        // The activity's id is compared with the row at deletePos before the
                        // removal, because the removal shifts that index; a match sets the
                        // activity result to 3.
                        if (((AddressActivity) getActivity()).id == manageAddressAdapter.getData().get(deletePos).getAddress_id()) {
                            getActivity().setResult(3);
                        }
                        // Removing from the adapter's own list and then calling notifyItemRemoved
                        // updates only that row instead of rebinding the whole list.
                        manageAddressAdapter.getData().remove(deletePos);
                        manageAddressAdapter.notifyItemRemoved(deletePos);
                        showData();
                    }
                }
                break;
                case 2:
                    // The default-address reply is only logged, because onCheckClick has already
                    // updated the flags locally.
                    Log.i(TAG, "handleMessage: "+msg.obj);
                    break;
            }
        }
    };
    private static final String TAG ="cwr";
    /**
     * Index of the row whose delete is pending; it is written when the delete is confirmed and
     * read by handler case 1.
     */
    private int deletePos;

    @Override
    public int getLayout() {
        return R.layout.fragment_manage_address;
    }

    @Override
    public void initView(View view) {
        view.findViewById(R.id.tv_manageAddress_add).setOnClickListener(this);
        mTitle = view.findViewById(R.id.address_title);
        // The host must supply arguments; a fromOrder value of 1 switches the title to the
        // address-picking text.
        if (getArguments().getInt("fromOrder")==1){
            mTitle.setText("选择收货地址");
        }
        view.findViewById(R.id.backup).setOnClickListener(this);
        //初始化视图
        mRecyclerView = view.findViewById(R.id.rv_manageAddress);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false));
        mNoDataTv = view.findViewById(R.id.tv_noData);

        // addressList is handed to the adapter and is also indexed by position in onItemClick and
        // onCheckClick.
        addressList = new ArrayList<>();
        manageAddressAdapter = new ManageAddressAdapter(getActivity(),addressList);
        manageAddressAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(manageAddressAdapter);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        // Loading starts as soon as the views exist; rows appear later when mHandler receives code
        // 0.
        getData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backup:
                getActivity().finish();
                break;
            case R.id.tv_manageAddress_add:
                ((AddressActivity) getActivity()).goAddAddress();
                break;
        }
    }

    /**
     * The GET runs on a new thread because Android forbids network I/O on the main thread; the
     * user id and token from SharePreferenceUtils go in the query string.
     */
    public void getData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL("https://www.store.example/index.php?m=Api&c=User&a=getAddressList&user_id=" + SharePreferenceUtils.getUserId(getActivity())+"&token="+SharePreferenceUtils.getToken(getActivity()));
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    // Only the connect phase is limited, to 5000 ms; no read timeout is set.
                    conn.setConnectTimeout(5000);
                    int offset, count = 1024;
                    byte[] data = new byte[count];
                    String receiveData = "";
                    // Any status other than 200 sends no message, so the list and its visibility
                    // stay as they were.
                    if (conn.getResponseCode() == 200) {
                        InputStream is = conn.getInputStream();
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        // Copies the body in 1024-byte chunks. read returns the number of bytes
                        // filled, for example 300 for a short final chunk, and -1 at the end of
                        // the stream.
                        while ((offset = is.read(data)) != -1) {
                            bytes.write(data, 0, offset);
                        }
                        receiveData = bytes.toString("UTF-8");
                        Log.i(TAG, "run: "+receiveData);
                        // Hands the UTF-8 body to the handler as code 0, so parsing and view
                        // updates happen on the handler's thread.
                        mHandler.obtainMessage(0, receiveData).sendToTarget();
                    }
                } catch (MalformedURLException e) {
                    // Failures are only printed, so the screen keeps whatever it already shows.
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }


            }
        }).start();
    }

    /**
     * Visibility comes from the adapter's data, so this must run after every change to that list.
     */
    private void showData(){
        if(manageAddressAdapter.getData().isEmpty()){
            mNoDataTv.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        }else {
            mNoDataTv.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onEdit(View v, int position) {
        ((AddressActivity) getActivity()).goEditAddress(manageAddressAdapter.getData().get(position));
    }

    @Override
    public void onDelete(View v, final int position) {
        // The server call is made only from the confirm button. The row itself is removed later,
        // in handler case 1, once the reply has status 1.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.address_manageAddress_alert_msg);
        builder.setPositiveButton(R.string.address_manageAddress_alert_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                ConnUtils.post("https://www.store.example/index.php?m=Api&c=User&a=del_address_mobile", "&id="+manageAddressAdapter.getData().get(position).getAddress_id()+"&user_id="+SharePreferenceUtils.getUserId(getActivity()),mHandler,1);
                // Recorded so that handler case 1 knows which row to drop.
                deletePos = position;
            }
        });

        builder.setNegativeButton(R.string.address_manageAddress_alert_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        builder.show();
    }

    @Override
    public void onItemClick(View v, int position) {
        // Only when the activity's p is 1 or 2 does a tap pick an address. The activity's own
        // intent carries the entity back with result code 2, and the activity closes. For any
        // other value of p, taps do nothing.
        if(((AddressActivity) getActivity()).p == 2||((AddressActivity) getActivity()).p==1){
            Intent intent = getActivity().getIntent();
            intent.putExtra("address",addressList.get(position));
            getActivity().setResult(2,intent);
            getActivity().finish();
        }
    }

    @Override
    public void onCheckClick(int position) {
        // The default is changed on the server and, without waiting for the reply, locally. Every
        // row is cleared to 0 and the chosen one set to 1, so exactly one row ends up marked.
        ConnUtils.post("https://www.store.example/index.php?m=Api&c=User&a=setDefaultAddress", "&user_id=" + SharePreferenceUtils.getUserId(getActivity()) + "&address_id="+addressList.get(position).getAddress_id()+"&token=" + SharePreferenceUtils.getToken(getActivity()),mHandler,2);
        for (int i = 0; i < manageAddressAdapter.getData().size(); i++) {
            manageAddressAdapter.getData().get(i).setIs_default(0);
        }
        manageAddressAdapter.getData().get(position).setIs_default(1);
        // notifyDataSetChanged is needed because any row's flag may have changed, not only the
        // tapped one.
        manageAddressAdapter.notifyDataSetChanged();
        showData();
    }
}
