/*
 * Lets a user rate an order and send the review with photos attached. The user picks a good,
 * medium or bad face, sets three rating bars and writes text. Photos are added through a grid
 * whose last cell is an empty-string placeholder: tapping it opens a camera/album chooser, which
 * on Android 6.0+ first asks for permission through MPermissions. Picked paths go to the front of
 * the shared list al, and a handler message refreshes the grid. After a confirm dialog, submitting
 * posts a multipart form with OkHttp, and the reply comes back through the same handler, which
 * finishes with RESULT_OK on status 1.
 */
package com.ixrazo.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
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

/**
 * Function:评论
 */
public class CommentOrderActivity extends AppCompatActivity implements View.OnClickListener, CommentImgAdapter.OnItemClickListener {

    /**
     * Forwards every result to pictureChooser, which needs it to hand the camera or gallery pick
     * to the listener given to execute.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        pictureChooser.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Selected icons, indexed like imgs (0 good, 1 medium, 2 bad); imgDefault holds the unselected
     * icon at the same index.
     */
    private int[] select = {R.mipmap.good_select, R.mipmap.medium_select, R.mipmap.bad_select};
    private int[] imgDefault = {R.mipmap.good_default, R.mipmap.medium_default, R.mipmap.bad_default};
    /**
     * Read only in submit, where dec goes out as goods_rank, service as deliver_rank and att as
     * service_rank.
     */
    private RatingBar dec, service, att;
    private CheckBox check_commentOrder_niming;
    private EditText edit;
    private PictureChooser pictureChooser;
    private List<String> al; //保存图片信息
    /**
     * Labels for the source chooser; their order (camera at 0, album at 1) must match the position
     * checks in onItemClick's inner listener.
     */
    private List<Integer> imgFrom;
    private RecyclerView mRecyclerView;
    private CommentImgAdapter mCommentImgAdapter;
    private LayoutInflater inflater;
    private OkHttpClient mOkHttpClient;
    private static final String TAG = "cwr";
    private int order_id; //订单id
    private int goods_id;//商品id
    /**
     * Built on the thread that creates the activity, so messages posted from OkHttp's callback
     * thread are handled on the main thread, where views and toasts may be used.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1://添加图片
                    // New paths go in at index 0, keeping the placeholder last. After four picks
                    // the list is [d, c, b, a, ""], size 5, and removing index 4 drops the
                    // placeholder, so no add cell remains.
                    if (al.size() == 5) {
                        al.remove(4);
                    }
                    mCommentImgAdapter.notifyDataSetChanged();
                    break;
                case 0: //请求数据返回
                    Log.i(TAG, "handleMessage: "+msg.obj);
                    try {
                        JSONObject jb = new JSONObject((String) msg.obj);
                        if (jb.getInt("status") == 1) {
                            // RESULT_OK tells the caller the comment went through. Any other
                            // status shows the server's msg, which is an empty toast when msg is
                            // absent, because optString then returns an empty string.
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            Toast.makeText(CommentOrderActivity.this, jb.optString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(CommentOrderActivity.this, "评论失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 进入该activity时软键盘被强制隐藏，弹出时调整布局大小
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_comment_order);
        Intent intent = getIntent();
        // Both ids default to 0 when the extra is missing and are sent unchanged in submit.
        goods_id = intent.getIntExtra("goods_id", 0);
        order_id = intent.getIntExtra("order_id", 0);
        init();
    }

    /**
     * 初始化数据
     */
    private void init() {
        //工具栏
        Toolbar mToolbar = (Toolbar) findViewById(R.id.tool_commentOrder);
        mToolbar.setTitle("");
        mToolbar.setNavigationIcon(R.mipmap.bacj_black);
        setSupportActionBar(mToolbar);
        //设置是否匿名
        check_commentOrder_niming = (CheckBox) findViewById(R.id.check_commentOrder_niming);
        edit = (EditText) findViewById(R.id.edit_commentOrder);
        // Assigned here although the field is declared further down; onClick and changeFace depend
        // on init having run first.
        imgs = new ImageView[3];//保存好中差评价
        imgs[0] = (ImageView) findViewById(R.id.img_commentOrder_good);
        imgs[1] = (ImageView) findViewById(R.id.img_commentOrder_medium);
        imgs[2] = (ImageView) findViewById(R.id.img_commentOrder_bad);
        for (int i = 0; i < imgs.length; i++) {
            imgs[i].setOnClickListener(this);
        }
        dec = (RatingBar) findViewById(R.id.rat_commentOrder_description);
        service = (RatingBar) findViewById(R.id.rat_commentOrder_logistics);
        att = (RatingBar) findViewById(R.id.rat_commentOrder_attitude);
        findViewById(R.id.tv_commentOrder_comment).setOnClickListener(this);
        // 添加评论图片显示
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_commentOrder);
        // Four columns, so the photos and the add cell fit in one row.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        al = new ArrayList<>();
        // The empty string is the add-photo placeholder; onItemClick and submit both tell it apart
        // from real paths with equals("").
        al.add("");
        mCommentImgAdapter = new CommentImgAdapter(this, al);
        mRecyclerView.setAdapter(mCommentImgAdapter);
        mCommentImgAdapter.setOnItemClickListener(this);
        inflater = LayoutInflater.from(this);
        imgFrom = new ArrayList<>();
        imgFrom.add(R.string.myOrder_camera);
        imgFrom.add(R.string.myOrder_album);
        pictureChooser = new PictureChooser(this);
        // A fixed name at first; onItemClick sets a time-based name before each pick.
        pictureChooser.setCameraPicName("icon.jpg");
        pictureChooser.setIsCompressor(false, 500, 240, 240);
        // Only the connect timeout is set; submit uses this client for the upload.
        mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .build();
    }
    /**
     * 动态授权相机
     */
    private void startCamera() {
        // Below API 23 no runtime request is made, so the camera opens directly, with the same
        // listener as requestContactSuccess.
        if (Build.VERSION.SDK_INT >= 23) {//判断版本号(6.0开始属于敏感权限，要进行动态申请)
            // Request code 1 ties the result to the @PermissionGrant(1) and @PermissionDenied(1)
            // methods.
            MPermissions.requestPermissions(this, 1,
                    Manifest.permission.CAMERA);//先去申请权限,permissionID回调方法里的参数,用来区分
        } else {
            pictureChooser.setmPictureFrom(PictureChooser.PictureFrom.CAMERA);
            // Both callbacks do the same thing: put the path in front of the placeholder, then
            // post message 1 so the handler trims the list and redraws the grid.
            pictureChooser.execute(new PictureChooser.OnPicturePickListener() {
                @Override
                public void senFile(String s) {
                    Log.i(TAG, "senFile: "+s);
                    al.add(0,s);
                    mHandler.sendEmptyMessage(1);
                }

                @Override
                public void compressorSuccess(String s) {
                    Log.i(TAG, "senFile: "+s);
                    al.add(0,s);
                    mHandler.sendEmptyMessage(1);
                }
            });
        }
    }



    /**
     * 动态授权相册
     */
    private void startAlbum() {
        if (Build.VERSION.SDK_INT >= 23) {//判断版本号(6.0开始属于敏感权限，要进行动态申请)
            // Request code 2 maps to requesContactSuccess and requesContactFailed; the gallery
            // needs read access to external storage.
            MPermissions.requestPermissions(this, 2,
                    Manifest.permission.READ_EXTERNAL_STORAGE);//先去申请权限,permissionID回调方法里的参数,用来区分
        } else {
            pictureChooser.setmPictureFrom(PictureChooser.PictureFrom.GALLERY);
            pictureChooser.execute(new PictureChooser.OnPicturePickListener() {
                @Override
                public void senFile(String s) {
                    Log.i(TAG, "senFile: "+s);
                    al.add(0,s);
                    mHandler.sendEmptyMessage(1);
                }

                @Override
                public void compressorSuccess(String s) {
                    Log.i(TAG, "senFile: "+s);
                    al.add(0,s);
                    mHandler.sendEmptyMessage(1);
                }
            });
        }

    }


    /**
     * Runs once the camera permission for code 1 is granted, and repeats the pre-23 branch of
     * startCamera.
     */
    @PermissionGrant(1)
    public void requestContactSuccess() {
        //拍照
        pictureChooser.setmPictureFrom(PictureChooser.PictureFrom.CAMERA);
        pictureChooser.execute(new PictureChooser.OnPicturePickListener() {
            @Override
            public void senFile(String s) {
                Log.i(TAG, "senFile: "+s);
                al.add(0,s);
                mHandler.sendEmptyMessage(1);
            }

            @Override
            public void compressorSuccess(String s) {
                Log.i(TAG, "senFile: "+s);
                al.add(0,s);
                mHandler.sendEmptyMessage(1);
            }
        });
    }

    /**
     * A denied camera request does nothing, so the chooser simply closes with no photo added.
     */
    @PermissionDenied(1)
    public void requestContactFailed() {
    }


    /**
     * Runs when storage read permission for code 2 is granted, and opens the gallery with the same
     * add-and-refresh listener.
     */
    @PermissionGrant(2)
    public void requesContactSuccess() {
        //选择照片
        pictureChooser.setmPictureFrom(PictureChooser.PictureFrom.GALLERY);
        pictureChooser.execute(new PictureChooser.OnPicturePickListener() {
            @Override
            public void senFile(String s) {
                Log.i(TAG, "senFile: "+s);
                al.add(0,s);
                mHandler.sendEmptyMessage(1);
            }

            @Override
            public void compressorSuccess(String s) {
                Log.i(TAG, "senFile: "+s);
                al.add(0,s);
                mHandler.sendEmptyMessage(1);
            }
        });
    }

    @PermissionDenied(2)
    public void requesContactFailed() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // MPermissions gets the result first, so it can call the grant or denied method for that
        // request code.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 格式化时间转换
     *
     * @return
     */
    private String dateformat() {
        // Builds a camera file name from the current date and time plus .jpg, so captures do not
        // reuse the fixed icon.jpg set in init.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHms");
        return sdf.format(new Date()) + ".jpg";
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's up arrow closes the screen; true is returned for every item, marking
        // it handled.
        if (android.R.id.home == item.getItemId()) {
            finish();
        }
        return true;
    }

    private ImageView[] imgs; //保存好中差评第二次点击时上一个要清除掉

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_commentOrder_good: //好评
                changeFace(0);
                break;
            case R.id.img_commentOrder_medium: //中评
                changeFace(1);
                break;
            case R.id.img_commentOrder_bad: //差评
                changeFace(2);
                break;
            case R.id.tv_commentOrder_comment://提交评论
                //弹出对话框
                AlertDialog.Builder builder = new AlertDialog.Builder(CommentOrderActivity.this);
                // Nothing is sent until the positive button is pressed; the negative button only
                // dismisses the dialog.
                builder.setMessage(R.string.commentOrder_submit);
                builder.setPositiveButton(R.string.commentOrder_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        /**
                         *  下面是点击shi后的操作
                         */
                        submit();
                    }
                });
                builder.setNegativeButton(R.string.commentOrder_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();
                break;
        }
    }


    /**
     * Index of the selected face, 0 (good) at start. submit sends pos + 2 as commentType, so good,
     * medium and bad become 2, 3 and 4.
     */
    private int pos; //头像切换

    /**
     * 评论头像切换
     */
    private void changeFace(int index) {
        // Example: with pos 0, tapping bad (2) sets imgs[2] to bad_select and imgs[0] back to
        // good_default, and pos becomes 2. Tapping the current face changes nothing.
        if (index != pos) { //不能是同一个
            imgs[index].setImageResource(select[index]); //选择的变颜色
            imgs[pos].setImageResource(imgDefault[pos]); // 上一个要清除掉
            pos = index;
        }
    }

    /**
     * Kept so that a tap in the chooser can cancel it; it is set back to null afterwards.
     */
    private Dialog dialog;//照片选择

    /**
     * 点击接口
     *
     * @param v
     * @param position
     */
    @Override
    public void onItemClick(View v, int position) {
        // Only the last cell, and only while it holds the placeholder, opens the chooser. Taps on
        // photos do nothing, and once the placeholder is gone no cell opens it.
        if (position == al.size() - 1 && al.get(position).equals("")) {
            //添加图片
            View vv = inflater.inflate(R.layout.img_select_from, null, false);
            RecyclerView selectFrom = (RecyclerView) vv.findViewById(R.id.rv_img_select_form);
            selectFrom.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            selectFrom.addItemDecoration(new MyItemDecoration(this, LinearLayoutManager.VERTICAL));
            ImgSelectFromAdapter mImgSelectFromAdapter = new ImgSelectFromAdapter(this, imgFrom);
            selectFrom.setAdapter(mImgSelectFromAdapter);
            //相册相机点击接口
            mImgSelectFromAdapter.setOnItemClickListener(new ImgSelectFromAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    // A new name is set before either source runs, the album included.
                    pictureChooser.setCameraPicName(dateformat());
                    if (position == 0) { //拍照
                        startCamera();
                    }
                    if (position == 1) { //相册
                        startAlbum();
                    }
                    // The dialog closes whichever row was tapped, while the permission request or
                    // picker carries on by itself.
                    if (dialog != null) {
                        dialog.cancel();
                        dialog = null;
                    }
                }
            });
            AlertDialog.Builder builder = new AlertDialog.Builder(CommentOrderActivity.this);
            builder.setView(vv);
            dialog = builder.show();
        }

    }

    private void submit(){
        // A multipart form, so text fields and image files travel in one POST.
        final  MultipartBody.Builder mbody = new MultipartBody.Builder().setType(MultipartBody.FORM);
        mbody.addFormDataPart("unique_id",SharePreferenceUtils.getDevice(this));
        mbody.addFormDataPart("user_id",""+SharePreferenceUtils.getUserId(this));
        mbody.addFormDataPart("goods_id",""+goods_id);
        mbody.addFormDataPart("order_id",""+order_id);
        mbody.addFormDataPart("service_rank", ""+att.getRating());
        mbody.addFormDataPart("deliver_rank", ""+service.getRating());
        mbody.addFormDataPart("goods_rank", ""+dec.getRating());
        mbody.addFormDataPart("commentType", ""+(pos + 2));
        mbody.addFormDataPart("content", edit.getText().toString());
        // A checked box sends 1, an unchecked one 0.
        mbody.addFormDataPart("anonymity", (check_commentOrder_niming.isChecked()?1: 0)+"");
        mbody.addFormDataPart("token",SharePreferenceUtils.getToken(this));
        // Part names use the list index, so with [b, a, ""] the files go as img_file[0] and
        // img_file[1], and the placeholder is skipped.
        for(int i = 0;i < al.size();i++)
        {
            if(!al.get(i).equals("")) {
                File file = new File( al.get(i));//filePath 图片地址
                mbody.addFormDataPart("img_file["+i+"]", file.getName(),RequestBody.create(MediaType.parse("image/png"), file));
            }
        }
        RequestBody requestBody  = mbody.build();
        //构建请求
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url("https://www.store.mallshop.example/index.php?m=Api&c=User&a=add_mobile_comment");
        requestBuilder.post(requestBody);
        Request request = requestBuilder.build();
        Call mCall = mOkHttpClient.newCall(request);
        // enqueue runs the call on OkHttp's threads and calls back there, which is why both
        // outcomes go through mHandler.
        mCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // An empty string marks failure; the handler's JSONObject parse rejects it, so
                // network errors end in the 评论失败 toast.
                mHandler.obtainMessage(0, "").sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read to a string here, off the main thread, before it is handed to
                // the handler.
                mHandler.obtainMessage(0, response.body().string()).sendToTarget();
            }
        });
    }
}
