/*
 * Lets the user pick a phone brand and then a model, and returns the choice to the caller.
 * onCreate builds a brand list and a two-column model grid, then asks MaintainOpertion for brands.
 * The reply arrives in opertion, which fills the brand list, appends a local "other" entry and
 * requests models for the first brand. Tapping a brand moves the shared selection index and
 * requests that brand's models; the "other" entry instead swaps the grid for a customer-service
 * panel. Tapping a model returns it, together with the brand at the selection index, as the
 * activity result and closes the screen.
 */
package com.ixrazo.activity.maintain;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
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
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.meiqia.meiqiasdk.util.MQIntentBuilder;
import com.meiqia.meiqiasdk.util.MQUtils;
import com.ixrazo.R;
import com.ixrazo.activity.maintain.entity.BrandEntity;
import com.ixrazo.activity.maintain.entity.ModelEntity;
import com.ixrazo.base.BaseActivity;
import com.ixrazo.http.HttpResult;
import com.ixrazo.views.MyItemDecoration;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PhoneSelectActivity extends BaseActivity implements MaintainOpertion.IOpertionCallback, View.OnClickListener {
    /**
     * Request code for the storage permission that conversationWrapper asks for before opening
     * chat; onRequestPermissionsResult matches on it.
     */
    private static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 1;

    /**
     * 品牌列表布局
     */
    private RecyclerView mBrandRv;
    /**
     * 机型列表
     */
    private RecyclerView mModelRv;
    private MaintainOpertion maintainOpertion;
    /**
     * One Gson instance, reused for every reply parsed in opertion.
     */
    private Gson gson = new GsonBuilder().create();
    private TextView mModelNameTv;
    private LinearLayout kefu_lly;
    /**
     * Holds the "modelName" extra; when it is empty or absent, the device's Build.MODEL is shown
     * instead.
     */
    private String modelName;

    /**
     * Starts the picker for a result: the caller's onActivityResult gets RESULT_OK with a "data"
     * extra holding the model and a "Brand" extra. context must be an Activity because of the
     * cast.
     */
    public static void go2Activity(Context context, String typeId, String modelName, int requestCode) {
        Intent intent = new Intent(context, PhoneSelectActivity.class);
        intent.putExtra("typeId", typeId);
        intent.putExtra("modelName", modelName);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * Starts the picker without expecting a result, so the setResult on model tap reaches no
     * caller; context must still be an Activity.
     */
    public static void go2Activity(Context context, String typeId) {
        Intent intent = new Intent(context, PhoneSelectActivity.class);
        intent.putExtra("typeId", typeId);
        ((Activity) context).startActivity(intent);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_phone_select;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        modelName = getIntent().getStringExtra("modelName");
        // Created before the adapters so their click listeners and the brand reply can reach it.
        // The brand request goes out only after both adapters exist, because the reply writes into
        // them.
        maintainOpertion = new MaintainOpertion(this, this);
        initBrandView();
        initModelView();

        mModelNameTv = (TextView) findViewById(R.id.model_name_tv);
        mModelNameTv.setText(TextUtils.isEmpty(modelName) ? Build.MODEL : modelName);
        kefu_lly = (LinearLayout) findViewById(R.id.kefu_lly);
        maintainOpertion.repair_get_brand();
        findViewById(R.id.backup).setOnClickListener(this);
        findViewById(R.id.kefu_tv).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (maintainOpertion != null) {
            maintainOpertion.destroy();
        }
    }

    @Override
    public void opertion(Message msg) {
        switch (msg.what) {
            case MaintainOpertion.REPAIR_GET_BRAND:
                Type brandType = new TypeToken<HttpResult<List<BrandEntity>>>() {
                }.getType();
                HttpResult<List<BrandEntity>> brandList = gson.fromJson((String) msg.obj, brandType);
                if (brandList.getStatus() == 1) {
                    List<BrandEntity> brandEntities = brandList.getResult();
                    // An empty brand list adds nothing, not even the "other" entry, and requests
                    // no models.
                    if (brandEntities.size() > 0) {
                        //默认请求第一个品牌的机型
                        maintainOpertion.repair_get_model(brandEntities.get(0).getId());
                        mBrandAdapter.brandEntitys.addAll(brandList.getResult());
                        // Local entry with id "-1", appended after the server brands; tapping it
                        // shows the customer-service panel instead of requesting models. The list
                        // is added to without clearing, so each brand reply appends its entries
                        // plus another "-1" entry.
                        BrandEntity otherBrand = new BrandEntity();
                        otherBrand.setId("-1");
                        otherBrand.setName("其他");
                        mBrandAdapter.brandEntitys.add(otherBrand);
                        mBrandAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(PhoneSelectActivity.this, "操作异常", Toast.LENGTH_SHORT).show();
                }
                break;
            case MaintainOpertion.REPAIR_GET_MODEL:
                Type modelType = new TypeToken<HttpResult<List<ModelEntity>>>() {
                }.getType();
                HttpResult<List<ModelEntity>> modelList = gson.fromJson((String) msg.obj, modelType);
                if (modelList.getStatus() == 1) {
                    // Models are cleared first, so the grid shows only the entries of the latest
                    // reply handled.
                    mModelAdapter.modelEntities.clear();
                    mModelAdapter.modelEntities.addAll(modelList.getResult());
                    mModelAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(PhoneSelectActivity.this, "操作异常", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private void initBrandView() {
        mBrandRv = (RecyclerView) findViewById(R.id.rv_category_selectArea);
        mBrandRv.setLayoutManager(new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false));
        mBrandRv.addItemDecoration(new MyItemDecoration(this, LinearLayoutManager.VERTICAL));
        mBrandAdapter = new BrandAdapter();
        mBrandRv.setAdapter(mBrandAdapter);
    }

    private void initModelView() {
        mModelRv = (RecyclerView) findViewById(R.id.rv_category_contentArea);
        // Two columns of model tiles.
        mModelRv.setLayoutManager(new GridLayoutManager(this, 2));
        mModelAdapter = new ModelAdapter();
        mModelRv.setAdapter(mModelAdapter);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backup:
                finish();
                break;
            case R.id.kefu_tv:
                conversationWrapper();
                break;
        }
    }

    private void conversationWrapper() {
        // The storage permission must be granted before the chat screen opens. If it is missing,
        // it is requested, and the flow resumes in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
        } else {
            conversation();
        }
    }

    private void conversation() {
        //常规接入
        Intent intent = new MQIntentBuilder(this)
                .build();
        startActivity(intent);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case WRITE_EXTERNAL_STORAGE_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // On grant, runs conversationWrapper again, which now sees the permission and
                    // opens the chat. A denial or an empty result shows the SDK's no-permission
                    // message.
                    conversationWrapper();
                } else {
                    MQUtils.show(this, R.string.mq_sdcard_no_permission);
                }
                break;
        }
    }

    /**
     * Brand row holding a selection marker and the name.
     */
    private class BrandViewHolder extends RecyclerView.ViewHolder {
        View mSelectView;
        TextView mNameTv;

        public BrandViewHolder(View itemView) {
            super(itemView);
            mSelectView = itemView.findViewById(R.id.select_line_v);
            mNameTv = (TextView) itemView.findViewById(R.id.name_tv);
        }
    }

    private class ModelViewHolder extends RecyclerView.ViewHolder {
        private TextView mNameTv;
        private ImageView mHeadIv;

        public ModelViewHolder(View itemView) {
            super(itemView);
            mNameTv = (TextView) itemView.findViewById(R.id.name_tv);
            mHeadIv = (ImageView) itemView.findViewById(R.id.head_iv);
        }
    }

    /**
     * 品牌List 适配器
     */
    private BrandAdapter mBrandAdapter;
    /**
     * 机型List 适配器
     */
    private ModelAdapter mModelAdapter;

    private class BrandAdapter extends RecyclerView.Adapter<BrandViewHolder> {
        /**
         * Server brands followed by the local "other" entry; ModelAdapter reads the selected brand
         * from this list by mCheckPos.
         */
        List<BrandEntity> brandEntitys = new ArrayList<>();
        /**
         * 记录品牌点击条目位置
         */
        private int mCheckPos;

        @Override
        public PhoneSelectActivity.BrandViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PhoneSelectActivity.BrandViewHolder(LayoutInflater.from(PhoneSelectActivity.this)
                    .inflate(R.layout.listitem_brand, parent, false));
        }

        @Override
        public void onBindViewHolder(PhoneSelectActivity.BrandViewHolder holder, final int position) {
            final BrandEntity item = brandEntitys.get(position);
            holder.mNameTv.setText(item.getName());
            /** 选中条目显示*/
            if (mCheckPos == position) {
//                设置当前项为选中状态
                holder.mSelectView.setVisibility(View.VISIBLE);
                holder.itemView.setBackgroundColor(ContextCompat.getColor(PhoneSelectActivity.this, R.color.color_white));
            } else {
//                设置当前项为未选中状态
                holder.mSelectView.setVisibility(View.INVISIBLE);
                holder.itemView.setBackgroundColor(ContextCompat.getColor(PhoneSelectActivity.this, R.color.transparent));
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Records the tapped row, then rebinds all rows so the old highlight clears
                    // and the new one is drawn. Tapping row 2 after row 0 makes row 0 transparent
                    // with an invisible marker, and row 2 white with a visible one.
                    mCheckPos = position;
                    notifyDataSetChanged();
                    // The "-1" entry hides the grid and shows the customer-service panel. Any real
                    // brand reverses that and requests its models, whose reply replaces the grid
                    // in opertion.
                    if ("-1".equals(item.getId())) {
                        //客服
                        kefu_lly.setVisibility(View.VISIBLE);
                        mModelRv.setVisibility(View.GONE);
                    } else {
                        kefu_lly.setVisibility(View.GONE);
                        mModelRv.setVisibility(View.VISIBLE);
                        maintainOpertion.repair_get_model(item.getId());
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return brandEntitys.size();
        }
    }

    private class ModelAdapter extends RecyclerView.Adapter<PhoneSelectActivity.ModelViewHolder> {
        List<ModelEntity> modelEntities = new ArrayList<>();

        @Override
        public PhoneSelectActivity.ModelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PhoneSelectActivity.ModelViewHolder(LayoutInflater.from(PhoneSelectActivity.this)
                    .inflate(R.layout.listitem_model, parent, false));
        }

        @Override
        public void onBindViewHolder(PhoneSelectActivity.ModelViewHolder holder, int position) {
            final ModelEntity modelEntity = modelEntities.get(position);
            // The entity's image path is appended to a fixed host, and the placeholder shows while
            // the image loads.
            Glide.with(PhoneSelectActivity.this)
                    .load("https://www.store.mall.example" + modelEntity.getOriginal_img())
                    .placeholder(R.drawable.no_pic1).into(holder.mHeadIv);
            holder.mNameTv.setText(modelEntity.getName());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("data", modelEntity);
                    // Pairs the tapped model with the brand at mCheckPos. That is the brand last
                    // tapped or, before any tap, the first brand, whose models were requested by
                    // default.
                    intent.putExtra("Brand", mBrandAdapter.brandEntitys.get(mBrandAdapter.mCheckPos));
                    // The result reaches a caller only when the screen was started through the
                    // requestCode variant of go2Activity.
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }

        @Override
        public int getItemCount() {
            return modelEntities.size();
        }

    }
}
