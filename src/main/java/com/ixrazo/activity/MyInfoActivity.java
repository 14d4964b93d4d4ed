/*
 * Shows and edits the signed-in user's profile: avatar, nickname, birthday, real-name verification
 * state and the linked third-party account. onCreate reads the User extra, init finds the views,
 * builds the gallery config and paints the user through showUserInfo, and checkVerified then asks
 * the server for the verification state. A new avatar goes from the picker dialog through a
 * permission request (MPermissions and MyInfoActivity$$PermissionProxy) to GalleryPick, whose
 * callback shows the file and uploads it in postIcon. Linking runs authorize and then bindAccount,
 * and unlinking runs unbindAccount; both reload the shared user field through getUserInfo. Network
 * replies arrive on OkHttp threads, so they touch views only through runOnUiThread or the two
 * Handlers.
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.ixrazo.R;
import com.ixrazo.adapter.ImgSelectFromAdapter;
import com.ixrazo.bean.User;
import com.ixrazo.http.HttpResult;
import com.ixrazo.utils.ConnUtils;
import com.ixrazo.utils.GlideCircleTransform;
import com.ixrazo.utils.GlideImageLoader;
import com.ixrazo.utils.SharePreferenceUtils;
import com.ixrazo.views.BaseDialog;
import com.ixrazo.views.BindAccountDialog;
import com.ixrazo.views.Dilog;
import com.ixrazo.views.MyItemDecoration;
import com.yancy.gallerypick.config.GalleryConfig;
import com.yancy.gallerypick.config.GalleryPick;
import com.yancy.gallerypick.inter.IHandlerCallBack;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的信息页面
 */
public class MyInfoActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Avatar view, filled from three places: the user's head_pic, the freshly picked local file,
     * and the URL returned by the upload.
     */
    private ImageView icon;
    private TextView userName;
    private TextView verfied_tv;
    /**
     * Picker dialog kept so that the row click listener can close it; it is null whenever no
     * picker is showing.
     */
    private Dialog dialog;
    private LayoutInflater inflater;

    /**
     * Built once in init; it needs iHandlerCallBack to exist first, which is why initGallery runs
     * before the builder.
     */
    private GalleryConfig galleryConfig;
    private IHandlerCallBack iHandlerCallBack;
    /**
     * Shared with the gallery config through pathList; onSuccess leaves exactly one path in it,
     * and postIcon uploads index 0.
     */
    private List<String> pics;
    /**
     * String resource ids for the picker rows; the list order must match onItemClick, where 0
     * means camera and 1 means album.
     */
    private List<Integer> imgFrom;
    /**
     * Written by postIcon's reply on an OkHttp thread and read by mHandler on the main thread
     * after message 0.
     */
    private String imgUrl;
    private static final String TAG = "cwr";

    private OkHttpClient mOkHttpClient;

    /**
     * Must be non-null: showUserInfo and onClick call its getters directly. getUserInfo replaces
     * it with the server's copy.
     */
    private User user;
    private TextView account_associated_tv;
    private ImageView oauth_logo_iv;


    /**
     * A Handler built without a Looper binds to the thread that constructs the activity, the main
     * thread, so it can touch icon; postIcon sends message 0 after storing imgUrl.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Log.i(TAG, "handleMessage: " + imgUrl);
                    // imgUrl stays null when the upload reply has no result, and then the avatar
                    // keeps the locally shown file.
                    if (imgUrl != null) {
                        Glide.with(MyInfoActivity.this).load(imgUrl).placeholder(R.mipmap.xinlechanglogo).error(R.mipmap.xinlechanglogo)
                                .transform(new GlideCircleTransform(MyInfoActivity.this)).into(icon);
                    }
                    break;
            }
        }
    };


//----------------实名认证----------------------
    private int verfiedRequ = 100;
    /**
     * Result codes checked in onActivityResult for request code verfiedRequ; any other request
     * code goes to the nickname and birthday branch instead.
     */
    private int verfiedreport_f = 101;//上报失败
    private int verfiedreport_s = 102;//上报成功

    /**
     * Message code passed to ConnUtils.get by checkVerified and matched in handler.
     */
    public static final int verified = 1;

    /**
     * Expects msg.obj to be a JSON string with an int status: 1 caches the verified flag for the
     * current user id and shows the verified label, 2 shows the unverified label, and any other
     * value or a JSONException leaves the label as it was.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case verified:
                    try {
                        JSONObject json = new JSONObject((String) msg.obj);
                        int status = json.getInt("status");
                        if (status == 1) {
                            // The cached flag is keyed by the user id as a string, for example id
                            // 42 gives "42".
                            String userID = SharePreferenceUtils.getUserId(MyInfoActivity.this) + "";
                            SharePreferenceUtils.setUserVerfied(MyInfoActivity.this, userID, true);
                            verfied_tv.setText("已认证");

                        } else if (status == 2) {
                            verfied_tv.setText("未认证");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_info);

        // The caller must pass the User as a Serializable extra named "user"; init uses it at once
        // through showUserInfo.
        user = (User) getIntent().getSerializableExtra("user");

        init();

        // Runs after init because its reply writes verfied_tv, which init looks up.
        checkVerified();//判断用户是否实名认证了
    }


    private void init() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.tool_myInfo);
        mToolbar.setTitle("");
        mToolbar.setNavigationIcon(R.mipmap.bacj_black);
        setSupportActionBar(mToolbar);

        icon = (ImageView) findViewById(R.id.img_myInfo_icon);
        findViewById(R.id.line_myInfo_icon).setOnClickListener(this);
        userName = (TextView) findViewById(R.id.tv_myInfo_userName);
        verfied_tv = (TextView) findViewById(R.id.verfied_tv);
        findViewById(R.id.line_myInfo_nick).setOnClickListener(this);
        findViewById(R.id.line_myInfo_birthday).setOnClickListener(this);
        findViewById(R.id.line_myInfo_address).setOnClickListener(this);
        findViewById(R.id.line_myInfo_bank).setOnClickListener(this);
        findViewById(R.id.verfied_lly).setOnClickListener(this);

        findViewById(R.id.account_associated_lly).setOnClickListener(this);


        // One client with a 10-second connect timeout is reused by every request on this screen.
        mOkHttpClient = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).build();
        //----这是底部对话框所需要的选项----//
        imgFrom = new ArrayList<>();
        imgFrom.add(R.string.myOrder_camera);
        imgFrom.add(R.string.myOrder_album);
        inflater = LayoutInflater.from(this);
        pics = new ArrayList<>();
        // Must run before the builder below, which stores iHandlerCallBack; without it the config
        // would hold a null callback.
        initGallery();
        galleryConfig = new GalleryConfig.Builder()
                .imageLoader(new GlideImageLoader())    // ImageLoader 加载框架（必填）
                .iHandlerCallBack(iHandlerCallBack)     // 监听接口（必填）
                .provider("com.ixrazo.fileprovider")   // provider(必填)
                .pathList(pics)                         // 记录已选的图片
                .multiSelect(false)                      // 是否多选
                .crop(true)                             // 快速开启裁剪功能
                .crop(true, 1, 1, 500, 500)//宽高比例
                .isShowCamera(true)
                .filePath("/xinlechang/Pictures")  // 图片存放路径
                .build();

        account_associated_tv = (TextView) findViewById(R.id.account_associated_tv);
        oauth_logo_iv = (ImageView) findViewById(R.id.oauth_logo_iv);
        // Needs every view looked up above, including the two account views just found.
        showUserInfo();
    }


    private void showUserInfo() {
        // With no head_pic the view keeps whatever image the layout gives it.
        if (user.getHead_pic() != null) {
            Glide.with(this).load(user.getHead_pic())
                    .transform(new GlideCircleTransform(this)).into(icon);
        }
        userName.setText(user.getNickname());

        // getOauth must not be null here. "wexin" and "qq" are the same tokens bindAccount sends
        // and onClick checks, so all three places must agree; any other value counts as no linked
        // account and shows the text instead of a logo.
        if (user.getOauth().equals("wexin")) {
            account_associated_tv.setVisibility(View.GONE);
            oauth_logo_iv.setVisibility(View.VISIBLE);
            oauth_logo_iv.setImageResource(R.drawable.ic_share_wechat);
        } else if (user.getOauth().equals("qq")) {
            account_associated_tv.setVisibility(View.GONE);
            oauth_logo_iv.setVisibility(View.VISIBLE);
            oauth_logo_iv.setImageResource(R.drawable.ic_share_qq);
        } else {
            account_associated_tv.setVisibility(View.VISIBLE);
            oauth_logo_iv.setVisibility(View.GONE);
        }
    }

    private void initGallery() {
        iHandlerCallBack = new IHandlerCallBack() {
            @Override
            public void onStart() {
                Log.i(TAG, "onStart: 开启");
            }

            @Override
            public void onSuccess(List<String> photoList) {
                Log.i(TAG, "onSuccess: 返回数据");
                pics.clear();
                pics.add(photoList.get(0));
                downImage(pics.get(0), icon);
                postIcon();
            }

            @Override
            public void onCancel() {
                Log.i(TAG, "onCancel: 取消");
            }

            @Override
            public void onFinish() {
                Log.i(TAG, "onFinish: 结束");

            }

            @Override
            public void onError() {
                Log.i(TAG, "onError: 出错");
            }
        };
    }

    /**
     * Loads the image as a circle through GlideCircleTransform, the same look used for every
     * avatar here.
     */
    private void downImage(String url, ImageView iv) {
        Glide.with(this)
                .load(url)
                .transform(new GlideCircleTransform(this))
                .into(iv);
    }

    /**
     * 开启相机
     */
    private void startCamera() {
        // From API 23 the camera permission must be asked at runtime with request code 1; the
        // answer returns through onRequestPermissionsResult and the proxy to requestContactSuccess
        // or requestContactFailed. Older versions grant it at install, so the camera opens at
        // once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            MPermissions.requestPermissions(this, 1, Manifest.permission.CAMERA);
        } else {
            GalleryPick.getInstance().setGalleryConfig(galleryConfig).openCamera(MyInfoActivity.this);
        }
    }

    /**
     * 开启相册
     */
    private void startAlbum() {
        // Request code 2 leads through the proxy to requesContactSuccess or requesContactFailed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            MPermissions.requestPermissions(this, 2, Manifest.permission.READ_EXTERNAL_STORAGE);
        } else {
            galleryConfig.getBuilder().isOpenCamera(false).build();
            GalleryPick.getInstance().setGalleryConfig(galleryConfig).open(this);
        }
    }

    /**
     * The code 1 here must match the proxy's case 1, which calls this method by name.
     */
    @PermissionGrant(1)
    public void requestContactSuccess() {
        GalleryPick.getInstance().setGalleryConfig(galleryConfig).openCamera(this);
    }

    @PermissionDenied(1)
    public void requestContactFailed() {
        //权限被拒绝时,进行事件处理。
        Toast.makeText(this, "请先到系统设置中打开相机权限", Toast.LENGTH_SHORT).show();
    }

    /**
     * Its name differs by one letter from requestContactSuccess; the proxy calls each by its exact
     * name, so renaming either means changing the proxy too.
     */
    @PermissionGrant(2)
    public void requesContactSuccess() {
        galleryConfig.getBuilder().isOpenCamera(false).build();
        GalleryPick.getInstance().setGalleryConfig(galleryConfig).open(this);
    }

    /**
     * Called by the proxy for a denied code 2 request.
     */
    @PermissionDenied(2)
    public void requesContactFailed() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands the result to MPermissions, which dispatches to the proxy and so to the annotated
        // methods above.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    private String dateformat() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHms");
        return sdf.format(new Date()) + ".jpg";
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Returns true for every item, so all menu selections are consumed; only the toolbar home
     * arrow does something, closing the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //监听toolBar返回按钮的点击
        if (android.R.id.home == item.getItemId()) {
            finish();
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.line_myInfo_icon:
                //-----------------底部列表对话框-----------------------------
                View vv = inflater.inflate(R.layout.img_select_from, null, false);
                RecyclerView selectFrom = (RecyclerView) vv.findViewById(R.id.rv_img_select_form);
                selectFrom.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
                selectFrom.addItemDecoration(new MyItemDecoration(this, LinearLayoutManager.VERTICAL));
                ImgSelectFromAdapter mImgSelectFromAdapter = new ImgSelectFromAdapter(this, imgFrom);
                selectFrom.setAdapter(mImgSelectFromAdapter);
                mImgSelectFromAdapter.setOnItemClickListener(new ImgSelectFromAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View v, int position) {
                        // Positions follow the imgFrom order, 0 camera and 1 album; the dialog is
                        // closed after either choice.
                        if (position == 0) startCamera();
                        if (position == 1) startAlbum();
                        if (dialog != null) {
                            dialog.cancel();
                            // Cleared so the field does not point at a closed dialog until the
                            // next picker opens.
                            dialog = null;
                        }
                    }
                });
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setView(vv);
                // show() returns the displayed dialog, which is kept for the row listener above.
                dialog = builder.show();

                break;
            case R.id.line_myInfo_nick:
                // Nickname and birthday both use request code 0; onActivityResult tells them apart
                // by result code, 1 carrying a new "userName" extra and 2 asking for a reload.
                Intent intent = new Intent(this, NickAndBirthdayActivity.class);
                intent.putExtra("pos", 0);
                intent.putExtra("userName", userName.getText().toString());
                startActivityForResult(intent, 0);
                break;
            case R.id.line_myInfo_birthday:
                Intent intent1 = new Intent(this, NickAndBirthdayActivity.class);
                intent1.putExtra("pos", 1);
                intent1.putExtra("birthday", user.getBirthday());
                startActivityForResult(intent1, 0);
                break;
            case R.id.verfied_lly:
                // The verification state is read back from the label text, which handler and
                // onActivityResult set; the dialog opens only while it shows the unverified text.
                if (verfied_tv.getText().toString().equals("未认证")) {
                    Dilog dilog = new Dilog(MyInfoActivity.this, R.style.common_dialog, "");
                    dilog.show();
                }

                break;
            case R.id.account_associated_lly:
                // 关联账号（QQ、微信）
                if (user.getOauth().equals("wexin")) {//已经有了wx关联
                    final BaseDialog baseDialog = new BaseDialog(MyInfoActivity.this);
                    baseDialog.setmContentTv("是否取消关联账号？");
                    baseDialog.setmLeftText("取消");
                    baseDialog.setmRightText("确定");
                    baseDialog.setLeftOnClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            baseDialog.dismiss();
                        }
                    });
                    baseDialog.setmRightTvOnClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            baseDialog.dismiss();
                            unbindAccount();
                        }
                    });
                    baseDialog.show();
                } else if (user.getOauth().equals("qq")) {//已经有了qq关联
                    final BaseDialog baseDialog = new BaseDialog(MyInfoActivity.this);
                    baseDialog.setmContentTv("是否取消关联账号？");
                    baseDialog.setmLeftText("取消");
                    baseDialog.setmRightText("确定");
                    baseDialog.setLeftOnClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            baseDialog.dismiss();
                        }
                    });
                    baseDialog.setmRightTvOnClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            baseDialog.dismiss();
                            unbindAccount();
                        }
                    });
                    baseDialog.show();
                } else {//没有任何关联
                    // With no linked account the user picks a platform, and authorize starts the
                    // login for it.
                    final BindAccountDialog bindAccountDialog = new BindAccountDialog(MyInfoActivity.this);
                    bindAccountDialog.setmLeft("取消");
                    bindAccountDialog.setLeftOnClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            bindAccountDialog.dismiss();
                        }
                    });

                    bindAccountDialog.setWexinOnClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            bindAccountDialog.dismiss();
                            authorize(Wechat.NAME);
                        }
                    });

                    bindAccountDialog.setQQOnClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            bindAccountDialog.dismiss();
                            authorize(QQ.NAME);
                        }
                    });

                    bindAccountDialog.show();
                }
                break;
            case R.id.line_myInfo_address:
                startActivity(new Intent(this, AddressActivity.class));
                break;
            case R.id.line_myInfo_bank:
                startActivity(new Intent(this, BankCardActivity.class));
                break;
        }
    }

    /**
     * Posts user_id, oauth, openid and head_pic as a form. Callbacks run on an OkHttp thread, so
     * toasts go through runOnUiThread; on status 1, getUserInfo reloads the user, which repaints
     * the account row.
     */
    private void bindAccount(String openId, String oauth, String head_pic) {
        RequestBody requestBody = new FormBody.Builder()
                .add("user_id", String.valueOf(SharePreferenceUtils.getUserId(MyInfoActivity.this)))
                .add("oauth", oauth)
                .add("openid", openId)
                .add("head_pic", head_pic)
                .build();

        Request request = new Request.Builder()
                .url("https://www.store.example/index.php/api/user/correlation")
                .method("POST", requestBody)
                .build();

        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MyInfoActivity.this, "关联失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Gson gson = new Gson();
                HttpResult httpResult;
                try {
                    // The body can be read only once. A reply that is not valid JSON is turned
                    // into an IOException and passed to onFailure, so it shows the same failure
                    // toast as a network error.
                    httpResult = gson.fromJson(response.body().string(), HttpResult.class);
                } catch (JsonSyntaxException e) {
                    // an error page or any other reply that is not the server's JSON
                    onFailure(call, new IOException(e));
                    return;
                }
                if (httpResult.getStatus() == 1) {
                    getUserInfo();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MyInfoActivity.this, "关联成功", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MyInfoActivity.this, "关联失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * 授权
     *
     * @param platform 平台名称
     */
    public void authorize(final String platform) {
        // showUser(null) starts authorization for the named ShareSDK platform; on completion the
        // PlatformDb supplies the id and avatar. Wechat.NAME sends openid with "wexin"; QQ.NAME
        // sends userID with "qq", or shows a retry toast when userID is empty.
        Platform plat = ShareSDK.getPlatform(platform);
        plat.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform plat, int i, HashMap<String, Object> hashMap) {
                PlatformDb platDB = plat.getDb();
                if (platform.equals(Wechat.NAME)) {
                    bindAccount(platDB.get("openid"), "wexin", platDB.get("icon"));
                } else if (platform.endsWith(QQ.NAME)) {
                    if (TextUtils.isEmpty(platDB.get("userID"))) {
                        Toast.makeText(MyInfoActivity.this, "授权失败，请重新授权！", Toast.LENGTH_SHORT).show();
                    } else {
                        bindAccount(platDB.get("userID"), "qq", platDB.get("icon"));
                    }
                }
            }

            @Override
            public void onError(Platform plat, int i, Throwable errorCode) {
                // Errors are only printed, and cancelling does nothing, so the user gets no
                // message in either case.
                errorCode.printStackTrace();
            }

            @Override
            public void onCancel(Platform plat, int i) {
            }
        });
        plat.showUser(null);

    }


    /**
     * Sends only user_id; the server unlinks whatever account is linked. Replies are handled like
     * bindAccount's, reloading the user on status 1.
     */
    private void unbindAccount() {
        RequestBody requestBody = new FormBody.Builder()
                .add("user_id", String.valueOf(SharePreferenceUtils.getUserId(MyInfoActivity.this)))
                .build();

        Request request = new Request.Builder()
                .url("https://www.store.example/index.php/api/user/cancel_correlation")
                .method("POST", requestBody)
                .build();

        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MyInfoActivity.this, "取消关联失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Gson gson = new Gson();
                HttpResult httpResult;
                try {
                    // Same handling as in bindAccount: a reply that is not valid JSON shows the
                    // failure toast.
                    httpResult = gson.fromJson(response.body().string(), HttpResult.class);
                } catch (JsonSyntaxException e) {
                    // an error page or any other reply that is not the server's JSON
                    onFailure(call, new IOException(e));
                    return;
                }
                if (httpResult.getStatus() == 1) {
                    getUserInfo();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MyInfoActivity.this, "取消关联成功", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MyInfoActivity.this, "取消关联失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result codes 101 and 102 change the label; any other result under this request code
        // is ignored.
        if (requestCode == verfiedRequ) {
            if (resultCode == verfiedreport_f) {
                Toast.makeText(this, "认证失败，请你稍后认证", Toast.LENGTH_SHORT).show();
                verfied_tv.setText("未认证");
            } else if (resultCode == verfiedreport_s) {
                Toast.makeText(this, "认证成功", Toast.LENGTH_SHORT).show();
                verfied_tv.setText("已认证");
            }
        } else {
            // Result code 1 assumes data is non-null and carries the new name; result code 2
            // reloads the whole user from the server.
            if (resultCode == 1) {
                userName.setText(data.getStringExtra("userName"));
            }
            if (resultCode == 2) {
                getUserInfo();
            }
        }
    }


    /**
     * Fetches the current user by user_id; failures are ignored silently. On status 1 the shared
     * user field is replaced and showUserInfo repaints on the UI thread.
     */
    private void getUserInfo() {
        RequestBody requestBody = new FormBody.Builder()
                .add("user_id", SharePreferenceUtils.getUserId(MyInfoActivity.this) + "")
                .build();

        Request request = new Request.Builder()
                .post(requestBody)
                .url("https://www.store.example/index.php?m=Home&c=Api&a=userInfo")
                .build();

        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Gson gson = new Gson();
                // The TypeToken keeps the User type argument, which erasure would drop; with the
                // raw class, Gson would build a map for result and the assignment below would
                // fail.
                Type type = new TypeToken<HttpResult<User>>() {
                }.getType();
                HttpResult<User> http = gson.fromJson(response.body().string(), type);
                if (http.getStatus() == 1) {
                    // Assigned on the OkHttp thread and read on the UI thread by showUserInfo.
                    user = http.getResult();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showUserInfo();
                        }
                    });
                }

            }
        });
    }

    /**
     * Uploads the picked file as a multipart form: user_id plus one file part named img_file[0],
     * always labelled image/png. The reply's result is taken as the new avatar URL and handed to
     * the main thread through mHandler; failures are only logged.
     */
    private void postIcon() {
        Log.i(TAG, "postIcon: ");
        final MultipartBody.Builder mbody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        mbody.addFormDataPart("user_id", SharePreferenceUtils.getUserId(MyInfoActivity.this) + "");
        // Depends on onSuccess having just put the picked path at index 0 of pics.
        File file = new File(pics.get(0));
        mbody.addFormDataPart("img_file[0]", file.getName(), RequestBody.create(MediaType.parse("image/png"), file));

        RequestBody requestBody = mbody.build();
        //构建请求
        Request.Builder requestBuilder = new Request.Builder();

        requestBuilder.url("https://www.store.example/index.php?m=Api&c=User&a=head_pic");
        requestBuilder.post(requestBody);//请求体
        Request request = requestBuilder.build();
        //发送请求绑定回调
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i(TAG, "onFailure: " + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // With the raw HttpResult class, result is whatever Gson decoded, and the cast
                // assumes the server returns a plain string.
                imgUrl = (String) new Gson().fromJson(response.body().string(), HttpResult.class).getResult();
                mHandler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * 确认用户是否已经实名认证了
     */
    private void checkVerified() {
        // handler and the verified code are passed along; handler's verified case expects a JSON
        // string with a status field.
        String userID = SharePreferenceUtils.getUserId(MyInfoActivity.this) + "";
        ConnUtils.get("https://www.store.example/index.php?m=Api&c=nine&a=is_checked&user_id=" + userID, handler, verified);
    }
}
