/*
 * Screen for rating a repair order and publishing a comment made of a star level, chosen labels,
 * text, an anonymity flag and up to four photos. Photos come from PictureChooser, after a runtime
 * permission on API 23+, and are put at the front of imgPaths, whose trailing empty entry is the
 * add slot. mHandler then trims that list and refreshes the grid. Label options load through
 * MaintainOpertion and arrive in opertion(), and picks are kept in FlagAdapter.selectMap.
 * Publishing posts a multipart form with OkHttp, and the reply returns through mHandler to show
 * the message and, on status 1, open CommentResultActivity and finish.
 */
package com.ixrazo.activity.maintain;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixrazo.R;
import com.ixrazo.activity.maintain.entity.CommentFlagEntity;
import com.ixrazo.adapter.CommentImgAdapter;
import com.ixrazo.adapter.ImgSelectFromAdapter;
import com.ixrazo.http.HttpResult;
import com.ixrazo.utils.PictureChooser;
import com.ixrazo.utils.SharePreferenceUtils;
import com.ixrazo.views.MyItemDecoration;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class PublishCommentActivity extends AppCompatActivity implements View.OnClickListener, MaintainOpertion.IOpertionCallback {

    private String TAG = "PublishCommentActivity";
    private PictureChooser pictureChooser;
    /**
     * Photo paths, newest first, followed by an empty-string placeholder while fewer than four
     * photos are chosen.
     */
    private List<String> imgPaths;
    /**
     * String resource ids for the rows of the source dialog; index 0 (camera) and 1 (album) match
     * the position checks in the dialog listener.
     */
    private List<Integer> imgFrom;
    private CommentImgAdapter mCommentImgAdapter;
    private RecyclerView mRecyclerView;
    private Dialog dialog;
    private RatingBar rat_commentOrder_description;
    private EditText content_et;
    private CheckBox check_commentOrder_niming;
    private MaintainOpertion maintainOpertion;
    private FlagAdapter flagAdapter;
    private RecyclerView flag_rv;
    private TextView flag_tv;
    /**
     * Order id taken from the launching intent and sent as the order_id form field.
     */
    private String order_id = "";
    private OkHttpClient mOkHttpClient;
    /**
     * Comma-joined ids of the selected labels, rebuilt on each publish click and read by submit.
     */
    private String label = "";

    /**
     * Maps a rating to its description by rounding up, so 3.5 gives case 4. Anything outside 1 to
     * 5, such as 0 from an untouched bar, falls to the default, which reuses the text for 1.
     */
    public static String getFlag(float flag) {
        String s = "";
        switch ((int) Math.ceil(flag)) {
            case 1:
                s = "非常不满意，各方面都很差";
                break;
            case 2:
                s = "不满意，比较差";
                break;
            case 3:
                s = "一般，需要改善";
                break;
            case 4:
                s = "比较满意，但仍可改善";
                break;
            case 5:
                s = "非常满意，无可挑剔";
                break;
            default:
                s = "非常不满意，各方面都很差";
                break;
        }

        return s;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_comment);

        order_id = getIntent().getStringExtra("order_id");
        //初始化数据
        imgPaths = new ArrayList<>();
        // Seeds the list with the empty entry that marks the trailing slot; the click listener
        // below opens the source dialog only for this entry.
        imgPaths.add("");

        imgFrom = new ArrayList<>();
        imgFrom.add(R.string.myOrder_camera);
        imgFrom.add(R.string.myOrder_album);

        pictureChooser = new PictureChooser(this);
        pictureChooser.setCameraPicName("icon.jpg");
        pictureChooser.setIsCompressor(false, 500, 240, 240);

        //初始化图片选择
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_commentOrder);
        // Photos are shown in a four-column grid.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        mCommentImgAdapter = new CommentImgAdapter(PublishCommentActivity.this, imgPaths);
        mRecyclerView.setAdapter(mCommentImgAdapter);

        mCommentImgAdapter.setOnItemClickListener(new CommentImgAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Only a tap on the last item, while it is still the empty placeholder, opens the
                // dialog; taps on chosen photos do nothing.
                if (position == imgPaths.size() - 1 && imgPaths.get(position).equals("")) {
                    View selectView = getLayoutInflater().inflate(R.layout.img_select_from, null, false);
                    RecyclerView selectFrom = (RecyclerView) selectView.findViewById(R.id.rv_img_select_form);
                    selectFrom.setLayoutManager(new LinearLayoutManager(PublishCommentActivity.this, LinearLayoutManager.VERTICAL, false));
                    selectFrom.addItemDecoration(new MyItemDecoration(PublishCommentActivity.this, LinearLayoutManager.VERTICAL));

                    ImgSelectFromAdapter mImgSelectFromAdapter = new ImgSelectFromAdapter(PublishCommentActivity.this, imgFrom);
                    selectFrom.setAdapter(mImgSelectFromAdapter);

                    mImgSelectFromAdapter.setOnItemClickListener(new ImgSelectFromAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // Replaces the fixed icon.jpg name from onCreate with a timestamped
                            // name for each pick.
                            pictureChooser.setCameraPicName(dateformat());
                            if (position == 0) {
                                startCamera();
                            }
                            if (position == 1) {
                                startAlbum();
                            }
                            // Closes the dialog after any choice and clears the field, so the next
                            // tap on the add slot builds a new one.
                            if (dialog != null) {
                                dialog.cancel();
                                dialog = null;
                            }
                        }
                    });
                    AlertDialog.Builder builder = new AlertDialog.Builder(PublishCommentActivity.this);
                    builder.setView(selectView);
                    dialog = builder.show();
                }
            }
        });

        rat_commentOrder_description = (RatingBar) findViewById(R.id.rat_commentOrder_description);
        content_et = (EditText) findViewById(R.id.content_et);
        check_commentOrder_niming = (CheckBox) findViewById(R.id.check_commentOrder_niming);
        flag_tv = (TextView) findViewById(R.id.flag_tv);
        flag_rv = (RecyclerView) findViewById(R.id.flag_rv);
        // Two-column label grid that does not scroll vertically on its own.
        flag_rv.setLayoutManager(new GridLayoutManager(this, 2) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        flagAdapter = new FlagAdapter();
        flag_rv.setAdapter(flagAdapter);
        findViewById(R.id.backup).setOnClickListener(this);
        findViewById(R.id.publish_tv).setOnClickListener(this);
        rat_commentOrder_description.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                flag_tv.setText(getFlag(rat_commentOrder_description.getRating()));
            }
        });
        // Sets the description once for the initial rating, before any change event fires.
        flag_tv.setText(getFlag(rat_commentOrder_description.getRating()));
        maintainOpertion = new MaintainOpertion(this, this);
        // Asks for the label options; the reply comes back in opertion() as
        // REPAIR_GET_EVALUATE_LABEL.
        maintainOpertion.repair_get_evaluate_label();
        // Client used only by submit, with a 15 second connect timeout.
        mOkHttpClient = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).build();
    }

    /**
     * On API 23+ this only requests CAMERA with code 1, and picking continues in
     * requestContactSuccess once it is granted; older versions pick directly.
     */
    private void startCamera() {
        if (Build.VERSION.SDK_INT >= 23) {
            MPermissions.requestPermissions(this, 1, Manifest.permission.CAMERA);
        } else {
            pictureChooser.setmPictureFrom(PictureChooser.PictureFrom.CAMERA);
            pictureChooser.execute(new PictureChooser.OnPicturePickListener() {
                @Override
                public void senFile(String filePath) {
                    Log.i(TAG, "senFile: " + filePath);
                    // Inserting at index 0 keeps new photos ahead of the placeholder; message 1
                    // lets mHandler trim the list and refresh the grid.
                    imgPaths.add(0, filePath);
                    mHandler.sendEmptyMessage(1);
                }

                @Override
                public void compressorSuccess(String filePath) {
                    Log.i(TAG, "senFile: " + filePath);
                    imgPaths.add(0, filePath);
                    mHandler.sendEmptyMessage(1);
                }

            });
        }
    }

    /**
     * Same flow as startCamera, but for the gallery: API 23+ requests READ_EXTERNAL_STORAGE with
     * code 2 and continues in requesContactSuccess.
     */
    private void startAlbum() {
        if (Build.VERSION.SDK_INT >= 23) {
            MPermissions.requestPermissions(this, 2, Manifest.permission.READ_EXTERNAL_STORAGE);
        } else {
            pictureChooser.setmPictureFrom(PictureChooser.PictureFrom.GALLERY);
            pictureChooser.execute(new PictureChooser.OnPicturePickListener() {
                @Override
                public void senFile(String filePath) {
                    Log.i(TAG, "senFile: " + filePath);
                    imgPaths.add(0, filePath);
                    mHandler.sendEmptyMessage(1);
                }

                @Override
                public void compressorSuccess(String filePath) {
                    Log.i(TAG, "senFile: " + filePath);
                    imgPaths.add(0, filePath);
                    mHandler.sendEmptyMessage(1);
                }

            });
        }
    }

    /**
     * Reached through the generated proxy when request code 1 is granted; it does the same camera
     * pick as the pre-23 branch of startCamera.
     */
    @PermissionGrant(1)
    public void requestContactSuccess() {
        pictureChooser.setmPictureFrom(PictureChooser.PictureFrom.CAMERA);
        pictureChooser.execute(new PictureChooser.OnPicturePickListener() {
            @Override
            public void senFile(String filePath) {
                Log.i(TAG, "senFile: " + filePath);
                imgPaths.add(0, filePath);
                mHandler.sendEmptyMessage(1);
            }

            @Override
            public void compressorSuccess(String filePath) {
                Log.i(TAG, "senFile: " + filePath);
                imgPaths.add(0, filePath);
                mHandler.sendEmptyMessage(1);
            }

        });
    }

    /**
     * Refusal adds nothing: the dialog is already closed and no photo is added.
     */
    @PermissionDenied(1)
    public void requestContactFailed() {
    }

    /**
     * Reached through the proxy when request code 2 is granted; it does the same gallery pick as
     * the pre-23 branch of startAlbum.
     */
    @PermissionGrant(2)
    public void requesContactSuccess() {
        pictureChooser.setmPictureFrom(PictureChooser.PictureFrom.GALLERY);
        pictureChooser.execute(new PictureChooser.OnPicturePickListener() {
            @Override
            public void senFile(String filePath) {
                Log.i(TAG, "senFile: " + filePath);
                imgPaths.add(0, filePath);
                mHandler.sendEmptyMessage(1);
            }

            @Override
            public void compressorSuccess(String filePath) {
                Log.i(TAG, "senFile: " + filePath);
                imgPaths.add(0, filePath);
                mHandler.sendEmptyMessage(1);
            }

        });
    }

    @PermissionDenied(2)
    public void requesContactFailed() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands the result to MPermissions, which dispatches it to the annotated grant or denied
        // method through the proxy class.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private String dateformat() {
        // H, m and s are unpadded, so a shot at 09:05:07 gets the time part 957; names change at
        // most once per second.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHms");
        return sdf.format(new Date()) + ".jpg";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (maintainOpertion != null) {
            // Tears down the MaintainOpertion created in onCreate.
            maintainOpertion.destroy();
        }
    }


    @Override
    public void opertion(Message msg) {
        switch (msg.what) {
            case MaintainOpertion.REPAIR_GET_EVALUATE_LABEL:
                // A TypeToken keeps the generic list type, so Gson builds CommentFlagEntity
                // objects instead of raw maps.
                Type type = new TypeToken<HttpResult<List<CommentFlagEntity>>>() {
                }.getType();
                HttpResult<List<CommentFlagEntity>> result = new Gson().fromJson((String) msg.obj, type);
                // Status 1 appends the labels to the adapter and redraws; any other status shows
                // the server message.
                if (result.getStatus() == 1) {
                    flagAdapter.commentFlagEntitys.addAll(result.getResult());
                    flagAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, result.getMsg(), Toast.LENGTH_SHORT).show();
                }

                break;
            case MaintainOpertion.REPAIR_EVALUATE_ORDER:
                HttpResult result1 = new Gson().fromJson(msg.obj.toString(), HttpResult.class);
                // Status 1 shows the message and closes the screen; otherwise only the message is
                // shown.
                if (result1.getStatus() == 1) {
                    Toast.makeText(this, result1.getMsg(), Toast.LENGTH_SHORT).show();
                    this.finish();
                } else {
                    Toast.makeText(this, result1.getMsg(), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backup:
                finish();
                break;
            case R.id.publish_tv://立即发布
                // Rounds up in the same way as getFlag, so the submitted level matches the text
                // shown, e.g. 2.5 is sent as 3.
                int star_level = (int) Math.ceil(rat_commentOrder_description.getRating());//与flag_tv的文字一致
                String evaluate = content_et.getText().toString();
                label = "";
                // selectMap is a HashMap, so the ids are joined in no set order.
                Iterator iter = flagAdapter.selectMap.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, CommentFlagEntity> entry = (Map.Entry<String, CommentFlagEntity>) iter.next();
                    label += entry.getValue().getId() + ",";
                }
                // Drops the trailing comma, e.g. "3,7," becomes "3,7"; with nothing selected the
                // label stays empty.
                label = label.contains(",") ? label.substring(0, label.length() - 1) : label;
                submit(star_level + "", evaluate);
                break;
            default:
                break;
        }
    }

    /**
     * Builds the evaluation form from the given values plus label, the anonymity box and every
     * chosen photo, then posts it asynchronously.
     */
    private void submit(String star_level, String evaluate) {
        MultipartBody.Builder mbody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        mbody.addFormDataPart("user_id", SharePreferenceUtils.getUserId(this) + "");
        mbody.addFormDataPart("order_id", order_id);
        mbody.addFormDataPart("star_level", "" + star_level);
        mbody.addFormDataPart("label", "" + label);
        mbody.addFormDataPart("evaluate", evaluate);
        // Anonymity is sent as 1 when the box is checked and 0 otherwise.
        mbody.addFormDataPart("anonymity", (check_commentOrder_niming.isChecked() ? 1 : 0) + "");

        // Skips the empty placeholder; since photos sit at the front, the index in img_file[i]
        // runs from 0 over the chosen photos.
        for (int i = 0; i < imgPaths.size(); i++) {
            if (!imgPaths.get(i).equals("")) {
                File file = new File(imgPaths.get(i));
                // Every file is sent with the image/png media type, whatever its extension.
                mbody.addFormDataPart("img_file[" + i + "]", file.getName(), RequestBody.create(MediaType.parse("image/png"), file));
            }
        }
        RequestBody requestBody = mbody.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url("https://www.store.shopmall.example/index.php/api/repair/evaluate_order");
        requestBuilder.post(requestBody);
        Request request = requestBuilder.build();
        // enqueue runs the call off the main thread, so the reply is passed to mHandler before
        // touching any views.
        mOkHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // what is 0 for an HTTP success and 2 otherwise, and the body text is carried in
                // obj.
                mHandler.obtainMessage(response.isSuccessful() ? 0 : 2, response.body().string()).sendToTarget();
            }
        });

    }

    /**
     * Label grid adapter: commentFlagEntitys is filled by opertion(), and selectMap holds the
     * chosen labels keyed by id.
     */
    private class FlagAdapter extends RecyclerView.Adapter<FlagViewholder> {
        List<CommentFlagEntity> commentFlagEntitys = new ArrayList<>();
        private HashMap<String, CommentFlagEntity> selectMap = new HashMap<>();


        @Override
        public FlagViewholder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FlagViewholder(getLayoutInflater().inflate(R.layout.listitem_comment_flag, parent, false));
        }

        @Override
        public void onBindViewHolder(FlagViewholder holder, int position) {
            final CommentFlagEntity commentFlagEntity = commentFlagEntitys.get(position);
            holder.name_tv.setText(commentFlagEntity.getName());
            // A label that is in selectMap is drawn with the blue stroke and text; any other label
            // gets the black stroke.
            if (selectMap.get(commentFlagEntity.getId()) != null) {
                holder.name_tv.setBackgroundResource(R.drawable.bg_3radius_stroke_blue);
                holder.name_tv.setTextColor(ContextCompat.getColor(PublishCommentActivity.this, R.color.color_3389CA));
            } else {
                holder.name_tv.setBackgroundResource(R.drawable.bg_3radius_stroke_black);
                holder.name_tv.setTextColor(ContextCompat.getColor(PublishCommentActivity.this, R.color.colorLineold));
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping toggles the label in or out of selectMap, then redraws every row so
                    // the styles follow.
                    if (selectMap.get(commentFlagEntity.getId()) != null) {
                        selectMap.remove(commentFlagEntity.getId());
                    } else {
                        selectMap.put(commentFlagEntity.getId(), commentFlagEntity);
                    }
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return commentFlagEntitys.size();
        }
    }

    /**
     * Holds the label text view of one grid item.
     */
    private class FlagViewholder extends RecyclerView.ViewHolder {
        TextView name_tv;

        public FlagViewholder(View itemView) {
            super(itemView);
            name_tv = (TextView) itemView.findViewById(R.id.name_tv);
        }
    }

    /**
     * Main-thread handler: what 1 means the photo list changed, 0 carries a successful HTTP body,
     * and 2 marks an HTTP error.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Caps the photos at four. After the fourth pick the list is 4 paths plus ""
                    // (size 5), and removing index 4 drops the placeholder, so the add slot
                    // disappears.
                    if (imgPaths.size() == 5) {
                        imgPaths.remove(4);
                    }
                    mCommentImgAdapter.notifyDataSetChanged();
                    break;
                case 0:
                    Log.i("dev", "handleMessage: " + msg.obj);
                    HttpResult result = new Gson().fromJson(msg.obj.toString(), HttpResult.class);
                    Toast.makeText(PublishCommentActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
                    // Status 1 opens the result screen, returns RESULT_OK to the caller and closes
                    // this one; the server message is shown in every case.
                    if (result.getStatus() == 1) {
                        startActivity(new Intent(PublishCommentActivity.this, CommentResultActivity.class));
                        setResult(RESULT_OK);
                        finish();
                    }
                    break;
                case 2:
                    // Shown when the HTTP status is not a success; the body is not parsed.
                    Toast.makeText(PublishCommentActivity.this, "评价失败", Toast.LENGTH_SHORT).show();
                    break;
            }

        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards camera and gallery results to PictureChooser, which passes the chosen path to
        // the listeners set by execute.
        pictureChooser.onActivityResult(requestCode, resultCode, data);
    }
}
