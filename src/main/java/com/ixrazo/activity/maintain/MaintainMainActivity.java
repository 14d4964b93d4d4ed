/*
 * Drives the repair home screen. On creation it requests the index data through MaintainOpertion;
 * when the reply reaches opertion, it fills an image banner and a horizontal list of common
 * problems with prices. Category buttons open ProblemSelectActivity with a problem type, the
 * one-key button opens OneKeyOrderActivity, and list items jump straight to OrderSubmitActivity
 * with the problem's details. The support button opens a chat screen once storage permission is
 * granted. onDestroy clears replies still queued on the helper.
 */
package com.ixrazo.activity.maintain;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.meiqia.meiqiasdk.util.MQIntentBuilder;
import com.meiqia.meiqiasdk.util.MQUtils;
import com.ixrazo.R;
import com.ixrazo.activity.maintain.entity.MainEntity;
import com.ixrazo.base.BaseActivity;
import com.ixrazo.http.HttpResult;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MaintainMainActivity extends BaseActivity implements MaintainOpertion.IOpertionCallback, View.OnClickListener {

    private MaintainOpertion maintainOpertion;
    private ConvenientBanner banner;
    /**
     * A single parser instance, reused for each index reply.
     */
    private Gson gson = new GsonBuilder().create();
    private RecyclerView faq_rv;
    private ProblemAdapter adapter;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_maintain_main;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        banner = (ConvenientBanner) findViewById(R.id.banner);
        faq_rv = (RecyclerView) findViewById(R.id.faq_rv);
        // The list is horizontal, so the common problems scroll sideways.
        faq_rv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        adapter = new ProblemAdapter();
        faq_rv.setAdapter(adapter);

        maintainOpertion = new MaintainOpertion(this, this);
        // The request is fired before the click listeners are set; its reply is handled later on
        // the main thread in opertion.
        maintainOpertion.repair_index();
        findViewById(R.id.screen_tv).setOnClickListener(this);
        findViewById(R.id.key_tv).setOnClickListener(this);
        findViewById(R.id.frame_tv).setOnClickListener(this);
        findViewById(R.id.voice_tv).setOnClickListener(this);
        findViewById(R.id.camera_tv).setOnClickListener(this);
        findViewById(R.id.cell_tv).setOnClickListener(this);
        findViewById(R.id.ram_tv).setOnClickListener(this);
        findViewById(R.id.other_tv).setOnClickListener(this);
        findViewById(R.id.one_key_lly).setOnClickListener(this);
        findViewById(R.id.order_tv).setOnClickListener(this);
        findViewById(R.id.kefu_lly).setOnClickListener(this);
        findViewById(R.id.backup).setOnClickListener(this);
    }

    @Override
    public void opertion(Message msg) {
        switch (msg.what) {
            case MaintainOpertion.REPAIR_INDEX:
                // TypeToken keeps the generic argument, so Gson builds a MainEntity for the result
                // field instead of a generic map.
                Type type = new TypeToken<HttpResult<MainEntity>>() {
                }.getType();
                HttpResult<MainEntity> result = gson.fromJson((String) msg.obj, type);
                if (result.getStatus() == 1) {
                    MainEntity mainEntity = result.getResult();
                    setBanner(mainEntity);
                    // The adapter's list is replaced, not merged, so a repeated reply shows only
                    // the latest problems.
                    adapter.problem = mainEntity.getProblem();
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, "操作异常", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }


    /**
     * Binds one banner page per banner bean; each page is a plain ImageView that Glide fills.
     */
    private void setBanner(MainEntity mainEntity) {
        banner.setPages(
                new CBViewHolderCreator<Holder<MainEntity.BannerBean>>() {
                    @Override
                    public Holder<MainEntity.BannerBean> createHolder() {
                        return new Holder<MainEntity.BannerBean>() {
                            private ImageView imageView;

                            @Override
                            public View createView(Context context) {
                                // The view is kept in a field so that UpdateUI loads into the same
                                // ImageView this holder created.
                                imageView = new ImageView(context);
                                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                                return imageView;
                            }

                            @Override
                            public void UpdateUI(Context context, int position, MainEntity.BannerBean data) {
                                // ad_code is treated as a path appended to the fixed host, and the
                                // placeholder shows while the image loads.
                                Glide.with(context).load("https://api.shop.example" + data.getAd_code()).placeholder(R.drawable.no_pic1).into(imageView);
                            }
                        };
                    }
                }, mainEntity.getBanner())
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {

                    }
                });

    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Each of the eight category buttons opens the same selection screen and differs only in
        // the ProblemUtil type it passes.
        switch (v.getId()) {
            case R.id.backup:
                finish();
                break;
            case R.id.order_tv:
                intent = new Intent(this, OrderListActivity.class);
                startActivity(intent);
                break;
            case R.id.screen_tv:
                ProblemSelectActivity.go2Activity(this, ProblemUtil.PROBLEM_SCREEN_TYPE);
                break;
            case R.id.key_tv:
                ProblemSelectActivity.go2Activity(this, ProblemUtil.PROBLEM_KEY_TYPE);
                break;
            case R.id.frame_tv:
                ProblemSelectActivity.go2Activity(this, ProblemUtil.PROBLEM_FRAME_TYPE);
                break;
            case R.id.voice_tv:
                ProblemSelectActivity.go2Activity(this, ProblemUtil.PROBLEM_VOICE_TYPE);
                break;
            case R.id.camera_tv:
                ProblemSelectActivity.go2Activity(this, ProblemUtil.PROBLEM_CAMERA_TYPE);
                break;
            case R.id.cell_tv:
                ProblemSelectActivity.go2Activity(this, ProblemUtil.PROBLEM_CELL_TYPE);
                break;
            case R.id.ram_tv:
                ProblemSelectActivity.go2Activity(this, ProblemUtil.PROBLEM_RAM_TYPE);
                break;
            case R.id.other_tv:
                ProblemSelectActivity.go2Activity(this, ProblemUtil.PROBLEM_OTHER_TYPE);
                break;
            // The one-key entry skips problem selection and passes its type id together with type
            // 1.
            case R.id.one_key_lly:
                intent = new Intent(this, OneKeyOrderActivity.class);
                intent.putExtra("typeId", ProblemUtil.PROBLEM_ONE_KEY_TYPE);
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
            case R.id.kefu_lly:
                conversationWrapper();
                break;
        }
    }

    /**
     * This request code is matched in onRequestPermissionsResult to recognise the storage request.
     */
    private static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 1;

    private void conversationWrapper() {
        // Chat opens only with write-storage permission; otherwise the system dialog is shown and
        // the flow resumes in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
        } else {
            conversation();
        }
    }

    private void conversation() {
        // The intent comes from the chat SDK's builder with its default settings.
        Intent intent = new MQIntentBuilder(MaintainMainActivity.this).build();
        startActivity(intent);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case WRITE_EXTERNAL_STORAGE_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // This re-enters the wrapper rather than opening chat directly, so the
                    // permission is checked once more before conversation runs.
                    conversationWrapper();
                } else {
                    // On refusal, or on an empty result array from an interrupted dialog, the user
                    // sees the chat SDK's no-storage message.
                    MQUtils.show(this, R.string.mq_sdcard_no_permission);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (maintainOpertion != null) {
            maintainOpertion.destroy();
        }
    }

    /**
     * Holds the problems from the last index reply; it starts empty, so the list shows nothing
     * before the request returns.
     */
    private class ProblemAdapter extends RecyclerView.Adapter<ProblemViewHolder> {
        List<MainEntity.ProblemBean> problem = new ArrayList<>();

        @Override
        public ProblemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ProblemViewHolder(LayoutInflater.from(MaintainMainActivity.this).inflate(R.layout.listitem_problem, parent, false));
        }

        @Override
        public void onBindViewHolder(ProblemViewHolder holder, int position) {
            final MainEntity.ProblemBean problemBean = problem.get(position);
            // The title shows the phone model and the content shows the problem name.
            holder.title_tv.setText(problemBean.getModel_name());
            holder.content_tv.setText(problemBean.getProblem_name());
            // The price is shown with a yen sign prefix and no further formatting.
            holder.price_tv.setText("¥" + problemBean.getPrice());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The intent carries everything the order form needs, so it opens without a
                    // problem-selection step. The key color holds the colour id, and problemIds
                    // holds this one problem's id.
                    Intent intent = new Intent(MaintainMainActivity.this, OrderSubmitActivity.class);
                    intent.putExtra("problemIds", problemBean.getProblem_id());
                    intent.putExtra("problemNames", problemBean.getProblem_name());
                    intent.putExtra("modelId", problemBean.getModel_id());
                    intent.putExtra("modelName", problemBean.getModel_name());
                    intent.putExtra("color", problemBean.getColour_id());
                    intent.putExtra("brand_name", problemBean.getBrand_name());
                    intent.putExtra("price", problemBean.getPrice());
                    intent.putExtra("period", problemBean.getPeriod());
                    intent.putExtra("typeId", problemBean.getType_id());
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return problem.size();
        }
    }

    /**
     * Caches the three text views of a list row so that binding does not search the layout again.
     */
    class ProblemViewHolder extends RecyclerView.ViewHolder {
        private TextView title_tv, content_tv, price_tv;

        public ProblemViewHolder(View itemView) {
            super(itemView);
            title_tv = (TextView) itemView.findViewById(R.id.title_tv);
            content_tv = (TextView) itemView.findViewById(R.id.content_tv);
            price_tv = (TextView) itemView.findViewById(R.id.price_tv);
        }
    }
}
