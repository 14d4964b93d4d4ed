/*
 * A return or after-sales request form for one order line. The user picks a request type, types a
 * reason and attaches up to four photos taken with the camera or chosen from the gallery. submit
 * sends all of it as a multipart POST through OkHttp, along with order ids and stored credentials.
 * Photo paths are kept in al, whose last entry is an empty placeholder that the grid shows as an
 * add cell; new paths are added at the front. Server replies and photo picks go through mHandler,
 * which updates the screen. On API 23 and above, the camera and the gallery first request
 * permission through MPermissions with codes 1 and 2, and the annotated callbacks carry on once
 * permission is granted.
 */
package com.ixrazo.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrazo.R;
import com.ixrazo.adapter.CommentImgAdapter;
import com.ixrazo.adapter.ImgSelectFromAdapter;
import com.ixrazo.utils.PictureChooser;
import com.ixrazo.utils.SharePreferenceUtils;
import com.ixrazo.views.MyItemDecoration;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyAfterActivity extends AppCompatActivity
        implements View.OnClickListener, CommentImgAdapter.OnItemClickListener
        {
    private RecyclerView mRecyclerView;
    private CommentImgAdapter mCommentImgAdapter;
    /**
     * Local paths of the chosen photos, followed by a trailing "" placeholder while fewer than
     * four photos are attached.
     */
    private List<String> al;
    private LayoutInflater inflater;
    /**
     * alSelect holds the type options shown in selectAfter; the index tapped becomes pos and is
     * sent as "type".
     */
    private List<Integer> imgFrom,alSelect;
    private PictureChooser pictureChooser;
    /**
     * The chooser dialog currently on screen; cancelled and cleared once an option is tapped.
     */
    private Dialog dialog;
    private TextView select;
    /**
     * pos stays 0 if the user never picks a type; goods_id and order_id default to 0 when the
     * extras are missing.
     */
    private int pos,goods_id,order_id;
    private EditText mEditText;
    private String order_sn;

    private OkHttpClient mOkHttpClient;
    /**
     * what 0 carries the server reply text (or "" on network failure); what 1 signals that al has
     * changed.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    Log.i("cwr","handleMessage: "+msg.obj);
                    try {
                        // The "" sent by onFailure is not valid JSON, so the catch shows the
                        // failure toast.
                        JSONObject jb = new JSONObject((String) msg.obj);
                        // Status 1 means accepted and closes the screen; any other status shows
                        // the server's "msg".
                        if (jb.getInt("status") == 1) {
                            Toast.makeText(BuyAfterActivity.this, "申请成功", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(BuyAfterActivity.this, jb.optString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(BuyAfterActivity.this, "申请失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 1:
                    // Example: al starts as [""]; after four picks it is [p4,p3,p2,p1,""], size 5,
                    // so removing index 4 drops the placeholder and hides the add cell, capping
                    // photos at four.
                    if(al.size()==5)al.remove(4);
                    mCommentImgAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard hidden on entry and resizes the layout when it opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_buy_after);

        Intent intent = getIntent();
        goods_id = intent.getIntExtra("goods_id",0);
        order_id = intent.getIntExtra("order_id",0);
        order_sn = intent.getStringExtra("order_sn");

        init();
    }

    private void init() {
        Toolbar mToolbar = (Toolbar)     findViewById(R.id.tool_buyAfter);
        mToolbar.setTitle("");
        mToolbar.setNavigationIcon(R.mipmap.bacj_black);
        setSupportActionBar(mToolbar);

        select = (TextView) findViewById(R.id.tv_buyAfter_select);
        findViewById(R.id.line_buyAfter_select).setOnClickListener(this);
        mEditText = (EditText) findViewById(R.id.edit_buyAfter_yuanyin);

        findViewById(R.id.tv_buyAfter_submit).setOnClickListener(this);

        mRecyclerView = (RecyclerView) findViewById(R.id.rv_buyAfter);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        al = new ArrayList<>();
        // Placeholder that CommentImgAdapter shows as the add-photo cell; onItemClick and submit
        // both recognise it by its empty value.
        al.add("");
        mCommentImgAdapter = new CommentImgAdapter(this,al);
        mRecyclerView.setAdapter(mCommentImgAdapter);
        mCommentImgAdapter.setOnItemClickListener(this);

        inflater = LayoutInflater.from(this);

        //0.相机 1.相册
        imgFrom = new ArrayList<>();
        imgFrom.add(R.string.myOrder_camera);
        imgFrom.add(R.string.myOrder_album);
        //PictureChooser
        pictureChooser = new PictureChooser(this);
        pictureChooser.setCameraPicName("icon.jpg");
        pictureChooser.setIsCompressor(false, 500, 240, 240);

        alSelect = new ArrayList<>();
        alSelect.add(R.string.buyAfter_return2);
        alSelect.add(R.string.buyAfter_return1);

        // Only the connect timeout is set (10 s); other timeouts keep OkHttp's defaults.
        mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .build();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen; returning true marks every item as handled.
        if(android.R.id.home == item.getItemId()){
            finish();
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.line_buyAfter_select:
                selectAfter();
                break;
            case R.id.tv_buyAfter_submit:
                submit();
                break;
        }
    }

    private void submit() {
        MultipartBody.Builder mbody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);

        // Device id, user id and token come from SharePreferenceUtils and go with every request.
        mbody.addFormDataPart("unique_id", SharePreferenceUtils.getDevice(this));
        mbody.addFormDataPart("user_id", ""+ SharePreferenceUtils.getUserId(this));
        mbody.addFormDataPart("goods_id",""+goods_id);
        mbody.addFormDataPart("order_sn",order_sn);
        mbody.addFormDataPart("order_id",""+order_id);
        mbody.addFormDataPart("type",""+pos);
        mbody.addFormDataPart("reason",mEditText.getText().toString());
        mbody.addFormDataPart("token",SharePreferenceUtils.getToken(this));
        // Parts are named by list position; because photos sit at the front, two photos become
        // img_file[0] and img_file[1]. Every file is declared as image/png.
        for (int i =0;i<al.size();i++){
            if(!al.get(i).equals("")){//partName = "img_file[0]"
                File file = new File(al.get(i));
                mbody.addFormDataPart("img_file["+i+"]", file.getName(),
                        RequestBody.create(MediaType.parse("image/png"), file));
            }
        }
        RequestBody requestBody = mbody.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url("https://www.store.mall.example/index.php?m=Api&c=User&a=return_goods");
        requestBuilder.post(requestBody);
        Request request = requestBuilder.build();
        // enqueue runs the call on an OkHttp thread, so both outcomes are posted to mHandler
        // instead of touching views.
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.obtainMessage(0, "").sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on the OkHttp thread, and only its text is passed on.
                mHandler.obtainMessage(0, response.body().string()).sendToTarget();
            }
        });
    }

    @Override
    public void onItemClick(View v, int position) {
        // Only a tap on the trailing placeholder opens the camera/album chooser; taps on attached
        // photos do nothing.
        if(position==al.size()-1&&al.get(position).equals("")){
            View vv = inflater.inflate(R.layout.img_select_from, null, false);
            RecyclerView selectFrom = (RecyclerView)vv.findViewById(R.id.rv_img_select_form);
            selectFrom.setLayoutManager(new LinearLayoutManager(this,OrientationHelper.VERTICAL,false));
            selectFrom.addItemDecoration(new MyItemDecoration(this, OrientationHelper.VERTICAL));
            ImgSelectFromAdapter mImgSelectFromAdapter = new ImgSelectFromAdapter(this, imgFrom);
            selectFrom.setAdapter(mImgSelectFromAdapter);
            mImgSelectFromAdapter.setOnItemClickListener(new ImgSelectFromAdapter.OnItemClickListener(){
                @Override
                public void onItemClick(View v, int position) {
                    // A timestamped name is set before each capture so a new shot does not reuse
                    // the previous file name.
                    pictureChooser.setCameraPicName(dateformat());
                    //拍照
                    if(position==0)startCamera();
                    //相册
                    if(position==1)startAlbum();
                    if(dialog!=null) {
                        dialog.cancel();
                        dialog = null;
                    }
                }
            });
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(vv);
            // Kept so the item listener can close this dialog after a choice.
            dialog = builder.show();
        }
    }
    private void selectAfter(){
        View vv = inflater.inflate(R.layout.img_select_from, null, false);
        RecyclerView selectFrom = (RecyclerView)vv.findViewById(R.id.rv_img_select_form);
        selectFrom.setLayoutManager(new LinearLayoutManager(this,OrientationHelper.VERTICAL,false));
        selectFrom.addItemDecoration(new MyItemDecoration(this, OrientationHelper.VERTICAL));
        ImgSelectFromAdapter mImgSelectFromAdapter = new ImgSelectFromAdapter(this, alSelect);
        selectFrom.setAdapter(mImgSelectFromAdapter);
        mImgSelectFromAdapter.setOnItemClickListener(new ImgSelectFromAdapter.OnItemClickListener(){
            @Override
            public void onItemClick(View v, int position) {
                pictureChooser.setCameraPicName(dateformat());
                // alSelect holds string resource ids, so setText(int) shows the matching text.
                select.setText(alSelect.get(position));
                pos = position;
                if(dialog!=null) {
                    dialog.cancel();
                    dialog = null;
                }
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(vv);
        dialog = builder.show();
    }

    private void startCamera() {
        // From API 23 the camera needs a runtime grant; the picker then starts in
        // requestContactSuccess, which the proxy calls for code 1.
        if(Build.VERSION.SDK_INT >= 23){
            MPermissions.requestPermissions(this, 1, Manifest.permission.CAMERA);
        }else{
            pictureChooser.setmPictureFrom(PictureChooser.PictureFrom.CAMERA);
            pictureChooser.execute(new PictureChooser.OnPicturePickListener() {
                @Override
                public void senFile(String s) {
                    // The plain-file and compressed callbacks both add the path at the front and
                    // tell mHandler to trim and refresh.
                    al.add(0,s);
                    mHandler.sendEmptyMessage(1);
                }

                @Override
                public void compressorSuccess(String s) {
                    al.add(0,s);
                    mHandler.sendEmptyMessage(1);
                }
            });
        }
    }

    private void startAlbum() {
        if(Build.VERSION.SDK_INT >= 23){
            // Gallery access needs a storage grant from API 23; the picker starts in
            // requesContactSuccess on code 2.
            MPermissions.requestPermissions(this, 2,Manifest.permission.READ_EXTERNAL_STORAGE);
        }else{
            pictureChooser.setmPictureFrom(PictureChooser.PictureFrom.GALLERY);
            pictureChooser.execute(new PictureChooser.OnPicturePickListener() {
                @Override
                public void senFile(String s) {
                    al.add(0,s);
                    mHandler.sendEmptyMessage(1);
                }

                @Override
                public void compressorSuccess(String s) {
                    al.add(0,s);
                    mHandler.sendEmptyMessage(1);
                }
            });
        }
    }

    //权限请求
    @PermissionGrant(1)
    public void requestContactSuccess(){
        // Same camera flow as the pre-API-23 branch of startCamera, run once the grant arrives.
        pictureChooser.setmPictureFrom(PictureChooser.PictureFrom.CAMERA);
        pictureChooser.execute(new PictureChooser.OnPicturePickListener() {
            @Override
            public void senFile(String s) {
                al.add(0,s);
                mHandler.sendEmptyMessage(1);
            }

            @Override
            public void compressorSuccess(String s) {
                al.add(0,s);
                mHandler.sendEmptyMessage(1);
            }
        });
    }

    /**
     * A denial does nothing; the user can tap the add cell to ask again.
     */
    @PermissionDenied(1)
    public void requestContactFailed(){
    }

    @PermissionGrant(2)
    public void requesContactSuccess(){
        pictureChooser.setmPictureFrom(PictureChooser.PictureFrom.GALLERY);
        pictureChooser.execute(new PictureChooser.OnPicturePickListener() {
            @Override
            public void senFile(String s) {
                al.add(0,s);
                mHandler.sendEmptyMessage(1);
            }

            @Override
            public void compressorSuccess(String s) {
                al.add(0,s);
                mHandler.sendEmptyMessage(1);
            }
        });
    }

    @PermissionDenied(2)
    public void requesContactFailed(){
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Gives the result to MPermissions, which calls the matching @PermissionGrant or
        // @PermissionDenied method through the generated proxy.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private String dateformat(){
        // H, m and s have no zero padding: 9:05:07 gives "957" after the date digits, then ".jpg".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHms");
        return sdf.format(new Date())+".jpg";
    }

     @Override
     public void onActivityResult(int requestCode, int resultCode, Intent data) {
         // Passes camera and gallery results to the picker, which then calls the listener
         // registered in execute.
         pictureChooser.onActivityResult(requestCode, resultCode, data);
     }
 }
