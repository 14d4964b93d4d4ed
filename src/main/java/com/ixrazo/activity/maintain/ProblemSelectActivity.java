/*
 * Lets the user choose what service to order (a model, a color and one or more problems, or a
 * device model and a plan), shows the matching price and recent reviews, and then opens
 * OrderSubmitActivity with the choices. onCreate builds one of three layouts depending on the
 * typeId extra and sends the first requests through MaintainOpertion, which is given this activity
 * as its callback. opertion() receives each reply as a Message with a JSON string, sorts it by
 * msg.what, refills the adapters and sets the price text. Taps in the adapters either send a new
 * plan request or work out the price locally. The fields modelEntity, price, period and brand_name
 * collect the reply data that the next button passes on.
 */
package com.ixrazo.activity.maintain;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.ixrazo.R;
import com.ixrazo.activity.MainLoginActivity;
import com.ixrazo.activity.maintain.entity.CommentEntity;
import com.ixrazo.activity.maintain.entity.ModelEntity;
import com.ixrazo.activity.maintain.entity.PriceEntity;
import com.ixrazo.activity.maintain.entity.ProblemDetailEntity;
import com.ixrazo.activity.maintain.entity.ProblemEntity;
import com.ixrazo.activity.maintain.entity.UpdateRawEntity;
import com.ixrazo.base.BaseActivity;
import com.ixrazo.http.HttpResult;
import com.ixrazo.utils.SharePreferenceUtils;
import com.ixrazo.views.FlexBoxLayout;
import com.ixrazo.views.MyItemDecoration;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The activity is also the callback for MaintainOpertion and the click listener for its fixed
 * views, so opertion() and onClick() are the two entry points for almost all behavior.
 */
public class ProblemSelectActivity extends BaseActivity implements MaintainOpertion.IOpertionCallback, View.OnClickListener {
    /**
     * This shared instance parses the REPAIR_GET_AUTO, REPAIR_GET_EVALUATE_LIST and
     * REPAIR_MEMORY_UPGRADE replies; the REPAIR_GET_PLAN case builds its own Gson each time.
     */
    Gson gson =
            new GsonBuilder()
                    .create();
    private TextView mSelectColorTitleTv;
    private TextView mPriceTv;
    private TextView mModelNameTv;
    private FlexBoxLayout mLableFbl;
    private CommentAdapter commentAdapter;
    private ImageView expand_iv;
    private ColorAdapter mColorAdapter;
    private ProblemAdapter mProblemAdapter;
    private TextView mSelectProblemTitleTv;
    private ProblemAdapter2 mProblemAdapter2;
    /**
     * Starts as the device's Build.MODEL name, is replaced by the picker result in
     * onActivityResult, and gets its id from a successful REPAIR_GET_AUTO reply.
     */
    private ModelEntity modelEntity;
    private RecyclerView select_rv;
    private RecyclerView problem_rv;
    private RecyclerView comment_rv;
    private MaintainOpertion maintainOpertion;
    /**
     * Read once in onCreate from the "typeId" extra, defaulting to 0; it decides which adapters
     * exist and how the next button builds its extras.
     */
    private int typeId;
    /**
     * price, period and brand_name are filled from replies and added to the order Intent only when
     * they are non-empty.
     */
    private String price;
    private String period;
    private String brand_name;
    private RawProblemAdapter rawProblemAdapter;
    private RawModelAdapter rawModelAdapter;

    /**
     * Request code 100 is the one passed to PhoneSelectActivity.go2Activity by both the REPAIR_GET_AUTO
     * fallback and the modify button, so every return from the model picker ends up here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                // The picker returns a Serializable ModelEntity under "data"; it replaces the
                // current model, so the id set earlier is dropped until the next REPAIR_GET_AUTO reply
                // sets it again.
                modelEntity = (ModelEntity) data.getSerializableExtra("data");
                mModelNameTv.setText(modelEntity.getName());
                //获取相应机型的问题
                if(typeId == ProblemUtil.PROBLEM_RAM_TYPE){
                    maintainOpertion.repair_memory_upgrade();
                }else {
                    maintainOpertion.repair_get_auto(modelEntity.getName(),typeId + "");
                }
            } else {
                // Leaving the picker without a result closes this screen as well, whether the
                // picker was opened automatically or from the modify button.
                this.finish();
            }
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_problem_select;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first query uses the device's own model name before the user has picked anything.
        modelEntity = new ModelEntity();
        modelEntity.setName(Build.MODEL);
        maintainOpertion = new MaintainOpertion(this, this);
        // A missing extra gives 0, which falls into the default branch below.
        typeId = getIntent().getIntExtra("typeId", 0);
        TextView titleTv = (TextView) findViewById(R.id.title);
        titleTv.setText(ProblemUtil.getName(typeId));

        mPriceTv = (TextView) findViewById(R.id.price_tv);
        mSelectColorTitleTv = (TextView) findViewById(R.id.select_color_title_tv);
        mSelectProblemTitleTv = (TextView) findViewById(R.id.select_problem_title_tv);
        //修改机型点击
        findViewById(R.id.modify_tv).setOnClickListener(this);
        //展开
        expand_iv = (ImageView) findViewById(R.id.expand_iv);
        // The Boolean tag holds the expand state for onClick; it must be set here because onClick
        // unboxes it and would throw on a null tag.
        expand_iv.setTag(true);
        expand_iv.setOnClickListener(this);
        //机型名称
        mModelNameTv = (TextView) findViewById(R.id.model_name_tv);
        mModelNameTv.setText(modelEntity.getName());

        //标签
        mLableFbl = (FlexBoxLayout) findViewById(R.id.lable_fbl);
        // dip2px turns the dp gaps into pixels, e.g. 7 dp at density 3.0 gives 21.5, truncated to
        // 21 px.
        mLableFbl.setHorizontalSpace(dip2px(this, 7));
        mLableFbl.setVerticalSpace(dip2px(this, 5));
        comment_rv = (RecyclerView) findViewById(R.id.comment_rv);
        // Vertical scrolling of this list is turned off, as it is for every layout manager in this
        // screen, so the list never scrolls on its own.
        comment_rv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        comment_rv.addItemDecoration(new MyItemDecoration(this, LinearLayoutManager.VERTICAL));
        commentAdapter = new CommentAdapter(this);
        comment_rv.setAdapter(commentAdapter);

        findViewById(R.id.next_tv).setOnClickListener(this);
        // typeId 7 hides the model row, shows the help row and uses two-column grids backed by
        // RawModelAdapter and RawProblemAdapter; mColorAdapter, mProblemAdapter and
        // mProblemAdapter2 stay null in this branch.
        if(typeId == ProblemUtil.PROBLEM_RAM_TYPE){
            //隐藏机型
            findViewById(R.id.model_rly).setVisibility(View.GONE);
            View view = findViewById(R.id.raw_help_rly);
            view.setVisibility(View.VISIBLE);
            view.setOnClickListener(this);
            mSelectColorTitleTv.setText("设备型号");
            mSelectProblemTitleTv.setText("选择服务内容");
            select_rv = (RecyclerView) findViewById(R.id.select_rv);
            select_rv.setLayoutManager(new GridLayoutManager(this, 2) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
            rawModelAdapter = new RawModelAdapter();
            select_rv.setAdapter(rawModelAdapter);
            problem_rv = (RecyclerView) findViewById(R.id.problem_rv);
            problem_rv.setLayoutManager(new GridLayoutManager(this, 2) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
            rawProblemAdapter = new RawProblemAdapter();
            problem_rv.setAdapter(rawProblemAdapter);
            //加载机型
            maintainOpertion.repair_memory_upgrade();
        }else if (typeId == ProblemUtil.PROBLEM_OTHER_TYPE) {
            mSelectColorTitleTv.setVisibility(View.GONE);
            mSelectProblemTitleTv.setText("设备情况(可多选)");
            problem_rv = (RecyclerView) findViewById(R.id.problem_rv);
            problem_rv.setLayoutManager(new GridLayoutManager(this, 3) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
            mProblemAdapter2 = new ProblemAdapter2();
            problem_rv.setAdapter(mProblemAdapter2);
            //获取相应机型的问题
            maintainOpertion.repair_get_auto(Build.MODEL, typeId + "");
        } else {
            select_rv = (RecyclerView) findViewById(R.id.select_rv);
            select_rv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
            mColorAdapter = new ColorAdapter();
            select_rv.setAdapter(mColorAdapter);

            problem_rv = (RecyclerView) findViewById(R.id.problem_rv);
            problem_rv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
            mProblemAdapter = new ProblemAdapter();
            problem_rv.setAdapter(mProblemAdapter);
            //获取相应机型的问题
            maintainOpertion.repair_get_auto(Build.MODEL, typeId + "");
        }
        //获取评价
        maintainOpertion.repair_get_evaluate_list("", "1");
        //返回
        findViewById(R.id.backup).setOnClickListener(this);
        findViewById(R.id.all_comment_tv).setOnClickListener(this);
    }

    /**
     * The 0.5 is added before the int cast truncates, which rounds positive results to the nearest
     * pixel: 7 dp at density 2.75 gives 19.25 + 0.5 = 19.75, which becomes 19.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the operation object made in onCreate so it is torn down along with the
        // activity.
        if (maintainOpertion != null) {
            maintainOpertion.destroy();
        }
    }

    @Override
    public void opertion(Message msg) {
        switch (msg.what) {
            // Shows the price from a PriceEntity reply. An empty price or a value of zero shows
            // the placeholder text; otherwise the parsed double is shown after "¥", so "120"
            // appears as "¥120.0". If the text cannot be parsed, the exception is caught and the
            // previous text stays.
            case MaintainOpertion.REPAIR_GET_PLAN: {
                HttpResult httpResult = new Gson().fromJson((String) msg.obj, HttpResult.class);
                if (httpResult.getStatus() == 1) {
                    Type type = new TypeToken<HttpResult<PriceEntity>>() {
                    }.getType();
                    PriceEntity priceEntity = ((HttpResult<PriceEntity>) new Gson().fromJson((String) msg.obj, type)).getResult();
                    try {
                        if (TextUtils.isEmpty(priceEntity.getPrice())) {
                            mPriceTv.setText("待定");
                            return;
                        }
                        double priceDouble = Double.parseDouble(priceEntity.getPrice());
                        if (priceDouble == 0) {
                            mPriceTv.setText("待定");
                        } else {
                            mPriceTv.setText("¥" + priceDouble);
                        }
                    } catch (Exception exception) {
                        exception.fillInStackTrace();
                    }
                } else {
                    // On a non-success status the placeholder replaces any old price, and the
                    // server message is shown as a toast.
                    mPriceTv.setText("待定");
                    Toast.makeText(this, httpResult.getMsg(), Toast.LENGTH_SHORT).show();
                }
                break;
            }
            // A status of -1 sends the user to the model picker with request code 100, and the
            // reply is then requested again from onActivityResult. Any other status is parsed as a
            // ProblemDetailEntity.
            case MaintainOpertion.REPAIR_GET_AUTO: {
                HttpResult httpResult = gson.fromJson((String) msg.obj, HttpResult.class);
                if (httpResult.getStatus() == -1) {
                    PhoneSelectActivity.go2Activity(ProblemSelectActivity.this, "1", modelEntity.getName(), 100);
                    Toast.makeText(this, httpResult.getMsg(), Toast.LENGTH_SHORT).show();
                } else {
                    Type type = new TypeToken<HttpResult<ProblemDetailEntity>>() {
                    }.getType();
                    HttpResult<ProblemDetailEntity> problemDetailResult = gson.fromJson((String) msg.obj, type);
                    if (problemDetailResult.getStatus() == 1) {
                        // The model id saved here is sent with every later repair_get_plan call
                        // and passed on as "modelId" by the next button.
                        modelEntity.setId(problemDetailResult.getResult().getModel_id());
                        price = problemDetailResult.getResult().getPrice();
                        period = problemDetailResult.getResult().getPeriod();
                        brand_name = problemDetailResult.getResult().getBrand_name();
                        mPriceTv.setText(price);
                        if (typeId == ProblemUtil.PROBLEM_OTHER_TYPE) {
                            // Clearing the selection map together with the list keeps ids from an
                            // earlier model from staying selected once the new problem list has
                            // loaded.
                            mProblemAdapter2.problemEntities.clear();
                            mProblemAdapter2.mSelectMap.clear();
                            if (problemDetailResult.getResult().getProblem() != null && !problemDetailResult.getResult().getProblem().isEmpty()) {
                                mProblemAdapter2.problemEntities.addAll(problemDetailResult.getResult().getProblem());
                            }
                            mProblemAdapter2.notifyDataSetChanged();
                        } else {
                            // A null or empty colour or problem list leaves the adapter empty
                            // instead of failing in addAll.
                            mColorAdapter.colors.clear();
                            mColorAdapter.selectIndex = 0;
                            mProblemAdapter.selectIndex = 0;
                            if (problemDetailResult.getResult().getColour() != null && !problemDetailResult.getResult().getColour().isEmpty()) {
                                mColorAdapter.colors.addAll(problemDetailResult.getResult().getColour());
                            }
                            mColorAdapter.notifyDataSetChanged();
                            mProblemAdapter.problemEntities.clear();
                            if (problemDetailResult.getResult().getProblem() != null && !problemDetailResult.getResult().getProblem().isEmpty()) {
                                mProblemAdapter.problemEntities.addAll(problemDetailResult.getResult().getProblem());
                            }
                            mProblemAdapter.notifyDataSetChanged();
                            // Right after the lists are refilled, the plan for the currently
                            // highlighted problem and color is requested. Both adapters are set
                            // back to index 0 above, so this is the first problem with the first
                            // color.
                            maintainOpertion.repair_get_plan(mProblemAdapter.getSelectItem().getId() + "", modelEntity.getId(), mColorAdapter.getSelectItem());
                        }
                    } else {
                        Toast.makeText(this, "操作异常", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }
            case MaintainOpertion.REPAIR_GET_EVALUATE_LIST: {
                Type type = new TypeToken<HttpResult<CommentEntity>>() {
                }.getType();
                HttpResult<CommentEntity> commentEntityHttpResult = gson.fromJson((String) msg.obj, type);
                if (commentEntityHttpResult.getStatus() == 1) {
                    // Label chips are built only while the FlexBoxLayout is empty, so later
                    // replies do not add them twice; the comment list below is replaced every
                    // time.
                    if (mLableFbl.getChildCount() == 0) {
                        for (int i = 0; i < commentEntityHttpResult.getResult().getLabel().size(); i++) {
                            // Each label is kept final so its chip's click handler can open
                            // AllCommentActivity filtered by that label's id through the "lableid"
                            // extra.
                            final CommentEntity.LabelEntity labelEntity = commentEntityHttpResult.getResult().getLabel().get(i);
                            View view = getLayoutInflater().inflate(R.layout.listitem_lable, null);
                            TextView textView = (TextView) view.findViewById(R.id.label_tv);
                            textView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(ProblemSelectActivity.this, AllCommentActivity.class);
                                    intent.putExtra("lableid", labelEntity.getId());
                                    startActivity(intent);
                                }
                            });
                            // A chip reads as the name followed by the click count in brackets,
                            // e.g. a label with click_num 12 ends in "(12)".
                            textView.setText(labelEntity.getName() + "(" + labelEntity.getClick_num() + ")");
                            mLableFbl.addView(view);
                        }
                    }
                    commentAdapter.orderList.clear();
                    // The old orders are cleared first so each reply fully replaces the visible
                    // comments.
                    commentAdapter.orderList.addAll(commentEntityHttpResult.getResult().getOrderList());
                    commentAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, "操作异常", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            // Fills the typeId 7 grids. price comes from the whole result and period from the
            // first plan of the first model, and the first model's plans become the service
            // choices.
            case MaintainOpertion.REPAIR_MEMORY_UPGRADE://获取设备类型
            {
                Type type = new TypeToken<HttpResult<UpdateRawEntity>>() {
                }.getType();
                HttpResult<UpdateRawEntity> updateEntityHttpResult = gson.fromJson((String) msg.obj, type);
                if (updateEntityHttpResult.getStatus() == 1) {
                    price = updateEntityHttpResult.getResult().getPrice();
                    mPriceTv.setText(price);
                    rawModelAdapter.modelBeans.clear();
                    if (updateEntityHttpResult.getResult().getModel() != null && !updateEntityHttpResult.getResult().getModel().isEmpty()) {
                        rawModelAdapter.modelBeans.addAll(updateEntityHttpResult.getResult().getModel());
                    }
                    rawModelAdapter.notifyDataSetChanged();
                    rawProblemAdapter.problemEntities.clear();
                    if (!rawModelAdapter.modelBeans.isEmpty() && updateEntityHttpResult.getResult().getModel().get(0).getPlan() != null && !updateEntityHttpResult.getResult().getModel().get(0).getPlan().isEmpty()) {
                        rawProblemAdapter.problemEntities.addAll(updateEntityHttpResult.getResult().getModel().get(0).getPlan());
                        period = updateEntityHttpResult.getResult().getModel().get(0).getPlan().get(0).getPeriod();
                        // The shown price is then replaced by the highlighted plan's price, with
                        // the same rule as REPAIR_GET_PLAN: empty or zero shows the placeholder, anything
                        // else shows "¥" and the number.
                        try {
                            String priceStr = rawProblemAdapter.getSelectItem().getPrice();
                            double priceDouble = TextUtils.isEmpty(priceStr) ? 0 : Double.parseDouble(priceStr);
                            if (priceDouble == 0) {
                                mPriceTv.setText("待定");
                            } else {
                                mPriceTv.setText("¥" + priceDouble);
                            }
                        } catch (Exception exception) {
                            exception.fillInStackTrace();
                        }
                    }
                    rawProblemAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, "操作异常", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backup:
                finish();
                break;
            case R.id.next_tv:
                // A stored user id of -1 means no login, so the login screen opens and no order
                // Intent is built.
                if (-1 == SharePreferenceUtils.getUserId(this)) {
                    startActivity(new Intent(this, MainLoginActivity.class));
                } else {
                    Intent intent = new Intent(this, OrderSubmitActivity.class);
                    String problemId = "";
                    String problemName = "";
                    String modelId = "";
                    String modelName = "";
                    // For typeId 8 the selected problem ids are joined with "," and the names with
                    // "|", e.g. ids 3 and 5 give "3,5". The order follows the HashMap's iteration,
                    // not the order of the taps.
                    if (typeId == ProblemUtil.PROBLEM_OTHER_TYPE) {
                        ArrayList<ProblemEntity> problemEntities = mProblemAdapter2.getSelectItem();
                        for (int i = 0; i < problemEntities.size(); i++) {
                            problemId = problemId + problemEntities.get(i).getId() + (i + 1 < problemEntities.size() ? "," : "");
                            problemName = problemName + problemEntities.get(i).getName() + (i + 1 < problemEntities.size() ? "|" : "");
                        }
                        modelId = modelEntity.getId();
                        modelName = modelEntity.getName();
                    } else if(typeId == ProblemUtil.PROBLEM_RAM_TYPE){
                        UpdateRawEntity.ModelBean.PlanBean planBean = rawProblemAdapter.getSelectItem();
                        problemId = planBean.getProblem_id();
                        problemName = planBean.getName();

                        UpdateRawEntity.ModelBean modelBean = rawModelAdapter.getSelectItem();
                        modelId = modelBean.getId();
                        modelName = modelBean.getName();
                    } else if (typeId != ProblemUtil.PROBLEM_ONE_KEY_TYPE) {
                        ProblemEntity problemEntity = mProblemAdapter.getSelectItem();
                        problemId = problemEntity.getId();
                        problemName = problemEntity.getName();
                        modelId = modelEntity.getId();
                        modelName = modelEntity.getName();
                    }
                    intent.putExtra("problemIds", problemId);
                    intent.putExtra("problemNames", problemName);
                    intent.putExtra("modelId", modelId);
                    intent.putExtra("modelName", modelName);
                    // The color is sent only when the color adapter exists, which is never the
                    // case for typeId 7 or 8.
                    if (mColorAdapter != null) {
                        intent.putExtra("color", mColorAdapter.getSelectItem());
                    }
                    if (modelEntity != null) {
                        intent.putExtra("Model", modelEntity);
                    }
                    // Optional extras are left out when empty, so the receiving screen sees them
                    // as missing rather than blank.
                    if(!TextUtils.isEmpty(brand_name)){
                        intent.putExtra("brand_name", brand_name);
                    }
                    if (!TextUtils.isEmpty(price)) {
                        intent.putExtra("price", price);
                    }
                    if (!TextUtils.isEmpty(period)) {
                        intent.putExtra("period", period);
                    }
                    intent.putExtra("typeId", typeId);
                    startActivity(intent);
                }
                break;
            case R.id.raw_help_rly:
                // The help row only shows a toast with a fixed message.
                Toast.makeText(this,"该功能正在开发中...",Toast.LENGTH_SHORT).show();
                break;
            case R.id.modify_tv:
                // Opens the model picker with the current model name and request code 100; its
                // result is handled in onActivityResult.
                PhoneSelectActivity.go2Activity(this,"1", modelEntity.getName(), 100);
                break;
            case R.id.expand_iv:
                // A true tag shows flag_v and stores false; a false tag hides it again and stores
                // true, so each tap flips the state.
                boolean isExpand = (boolean) expand_iv.getTag();
                if (isExpand) {
                    expand_iv.setTag(false);
                    findViewById(R.id.flag_v).setVisibility(View.VISIBLE);
                } else {
                    expand_iv.setTag(true);
                    findViewById(R.id.flag_v).setVisibility(View.GONE);
                }
                break;
            case R.id.all_comment_tv:
                Intent intent = new Intent(this, AllCommentActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Starts this screen with only the typeId extra that onCreate reads; any other value gets the
     * default layout.
     */
    public static void go2Activity(Context context, int id) {
        Intent intent = new Intent(context, ProblemSelectActivity.class);
        intent.putExtra("typeId", id);
        context.startActivity(intent);
    }

    /**
     * Row holder for the multi-select grid: a name plus a check icon that shows whether the row is
     * selected.
     */
    private class OtherViewHolder extends RecyclerView.ViewHolder {
        private TextView mNameTv;
        private ImageView mCheckIv;

        public OtherViewHolder(View itemView) {
            super(itemView);
            mCheckIv = (ImageView) itemView.findViewById(R.id.check_iv);
            mNameTv = (TextView) itemView.findViewById(R.id.name_tv);
        }
    }

    /**
     * Row holder for the single-select lists; the highlight is drawn as the name's background.
     */
    private class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView mNameTv;

        public MyViewHolder(View itemView) {
            super(itemView);
            mNameTv = (TextView) itemView.findViewById(R.id.name_tv);
        }
    }

    /**
     * Single-select color list. selectIndex starts at 0, so the first color counts as selected
     * before any tap, and a tap sends a new plan request with the current problem and the new
     * color.
     */
    private class ColorAdapter extends RecyclerView.Adapter<MyViewHolder> {
        List<String> colors = new ArrayList<>();
        private int selectIndex;

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(ProblemSelectActivity.this).inflate(R.layout.listitem_problem_select, parent, false));
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            holder.mNameTv.setText(colors.get(position));
            // The highlighted row gets the blue stroke and all others the black one;
            // notifyDataSetChanged redraws every row so the old highlight is cleared.
            if (selectIndex == position) {
                holder.mNameTv.setBackgroundResource(R.drawable.bg_3radius_stroke_blue);
            } else {
                holder.mNameTv.setBackgroundResource(R.drawable.bg_3radius_stroke_black);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectIndex = position;
                    notifyDataSetChanged();
                    //获取价格
                    maintainOpertion.repair_get_plan(mProblemAdapter.getSelectItem().getId() + "", modelEntity.getId(), mColorAdapter.getSelectItem());
                }
            });
        }

        @Override
        public int getItemCount() {
            return colors.size();
        }

        /**
         * An empty colour list gives "", which the plan request and the order form treat as no colour.
         */
        public String getSelectItem() {
            return colors.isEmpty() ? "" : colors.get(selectIndex);
        }
    }

    /**
     * Multi-select problem grid. mSelectMap is keyed by problem id, so two entries with the same
     * id count as one selection.
     */
    private class ProblemAdapter2 extends RecyclerView.Adapter<OtherViewHolder> {
        List<ProblemEntity> problemEntities = new ArrayList<>();
        HashMap<String, ProblemEntity> mSelectMap = new HashMap<String, ProblemEntity>();

        @Override
        public OtherViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new OtherViewHolder(LayoutInflater.from(ProblemSelectActivity.this).inflate(R.layout.listitem_problem_select_other, parent, false));
        }

        @Override
        public void onBindViewHolder(OtherViewHolder holder, final int position) {
            final ProblemEntity problemEntity = problemEntities.get(position);
            holder.mNameTv.setText(problemEntity.getName());
            if (mSelectMap.get(problemEntity.getId()) != null) {
                holder.mCheckIv.setImageResource(R.drawable.maintain25);
            } else {
                holder.mCheckIv.setImageResource(R.drawable.maintain23);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap toggles the problem in or out of the map, redraws, then requests the
                    // plan for all selected ids joined with "," and an empty color. With nothing
                    // selected the id string is empty.
                    if (mSelectMap.get(problemEntity.getId()) != null) {
                        mSelectMap.remove(problemEntity.getId());
                    } else {
                        mSelectMap.put(problemEntity.getId(), problemEntity);
                    }
                    notifyDataSetChanged();
                    ArrayList<ProblemEntity> problemEntities = mProblemAdapter2.getSelectItem();
                    String problemId = "";
                    for (int i = 0; i < problemEntities.size(); i++) {
                        problemId = problemId + problemEntities.get(i).getId() + (i + 1 < problemEntities.size() ? "," : "");
                    }
                    maintainOpertion.repair_get_plan(problemId, modelEntity.getId(), "");
                }
            });
        }

        @Override
        public int getItemCount() {
            return problemEntities.size();
        }

        /**
         * Builds a new list from the map's values each call, in HashMap order; it is empty when
         * nothing is selected and never changes the map.
         */
        public ArrayList<ProblemEntity> getSelectItem() {
            ArrayList<ProblemEntity> problemEntities = new ArrayList<>();
            for (Iterator<Map.Entry<String, ProblemEntity>> iter = mSelectMap.entrySet().iterator(); iter.hasNext(); ) {
                Map.Entry<String, ProblemEntity> entry = iter.next();
                ProblemEntity problemEntity = entry.getValue();
                problemEntities.add(problemEntity);
            }
            return problemEntities;
        }
    }

    /**
     * Single-select problem list for the default layout. A tap re-requests the plan with the new
     * problem and the currently highlighted color.
     */
    private class ProblemAdapter extends RecyclerView.Adapter<MyViewHolder> {
        List<ProblemEntity> problemEntities = new ArrayList<>();
        private int selectIndex;

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(ProblemSelectActivity.this).inflate(R.layout.listitem_problem_select, parent, false));
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            final ProblemEntity problemEntity = problemEntities.get(position);
            holder.mNameTv.setText(problemEntity.getName());
            if (selectIndex == position) {
                holder.mNameTv.setBackgroundResource(R.drawable.bg_3radius_stroke_blue);
            } else {
                holder.mNameTv.setBackgroundResource(R.drawable.bg_3radius_stroke_black);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectIndex = position;
                    notifyDataSetChanged();
                    maintainOpertion.repair_get_plan(mProblemAdapter.getSelectItem().getId() + "", modelEntity.getId(), mColorAdapter.getSelectItem());
                }
            });
        }

        @Override
        public int getItemCount() {
            return problemEntities.size();
        }

        /**
         * An empty problem list gives a problem without an id, which the server refuses as an unknown fault.
         */
        public ProblemEntity getSelectItem() {
            return problemEntities.isEmpty() ? new ProblemEntity() : problemEntities.get(selectIndex);
        }
    }

    /**
     * Plans of the highlighted raw model. A tap sends no request; the price is worked out from the
     * plan's own price string.
     */
    private class RawProblemAdapter extends RecyclerView.Adapter<MyViewHolder> {
        List<UpdateRawEntity.ModelBean.PlanBean> problemEntities = new ArrayList<>();
        private int selectIndex;

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(ProblemSelectActivity.this).inflate(R.layout.listitem_problem_select, parent, false));
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            final UpdateRawEntity.ModelBean.PlanBean problemEntity = problemEntities.get(position);
            holder.mNameTv.setText(problemEntity.getName());
            if (selectIndex == position) {
                holder.mNameTv.setBackgroundResource(R.drawable.bg_3radius_stroke_blue);
            } else {
                holder.mNameTv.setBackgroundResource(R.drawable.bg_3radius_stroke_black);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectIndex = position;
                    notifyDataSetChanged();
                    try {
                        // Same price rule as REPAIR_MEMORY_UPGRADE: empty or zero shows the placeholder, and
                        // unparseable text is caught and leaves the shown price as it was.
                        String priceStr = rawProblemAdapter.getSelectItem().getPrice();
                        if (TextUtils.isEmpty(priceStr)) {
                            mPriceTv.setText("待定");
                            return;
                        }
                        double priceDouble = Double.parseDouble(priceStr);
                        if (priceDouble == 0) {
                            mPriceTv.setText("待定");
                        } else {
                            mPriceTv.setText("¥" + priceDouble);
                        }
                    } catch (Exception exception) {
                        exception.fillInStackTrace();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return problemEntities.size();
        }

        public UpdateRawEntity.ModelBean.PlanBean getSelectItem() {
            return problemEntities.get(selectIndex);
        }
    }

    /**
     * Single-select list of ModelEntity items whose tap only moves the highlight, with no request
     * and no price update.
     */
    private class ModelAdapter extends RecyclerView.Adapter<MyViewHolder> {
        List<ModelEntity> modelEntities = new ArrayList<>();
        private int selectIndex;

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(ProblemSelectActivity.this).inflate(R.layout.listitem_problem_select, parent, false));
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            holder.mNameTv.setText(modelEntities.get(position).getName());
            if (selectIndex == position) {
                holder.mNameTv.setBackgroundResource(R.drawable.bg_3radius_stroke_blue);
            } else {
                holder.mNameTv.setBackgroundResource(R.drawable.bg_3radius_stroke_black);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectIndex = position;
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return modelEntities.size();
        }

        public ModelEntity getSelectItem() {
            return modelEntities.get(selectIndex);
        }
    }

    /**
     * Raw device models for typeId 7. Choosing a model swaps the plan grid for that model's plans
     * and shows the price of the first plan.
     */
    private class RawModelAdapter extends RecyclerView.Adapter<MyViewHolder> {
        List<UpdateRawEntity.ModelBean> modelBeans = new ArrayList<>();
        private int selectIndex;

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(ProblemSelectActivity.this).inflate(R.layout.listitem_problem_select, parent, false));
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            final UpdateRawEntity.ModelBean modelBean = modelBeans.get(position);
            holder.mNameTv.setText(modelBean.getName());
            if (selectIndex == position) {
                holder.mNameTv.setBackgroundResource(R.drawable.bg_3radius_stroke_blue);
            } else {
                holder.mNameTv.setBackgroundResource(R.drawable.bg_3radius_stroke_black);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectIndex = position;
                    // The plan selection is reset to 0 before the plan list is replaced, so the
                    // index is valid for the new list and the first plan is shown as chosen.
                    rawProblemAdapter.selectIndex = 0;
                    rawProblemAdapter.problemEntities.clear();
                    rawProblemAdapter.problemEntities.addAll(modelBeans.get(selectIndex).getPlan());
                    rawProblemAdapter.notifyDataSetChanged();
                    notifyDataSetChanged();
                    try {
                        String priceStr = rawProblemAdapter.getSelectItem().getPrice();
                        if (TextUtils.isEmpty(priceStr)) {
                            mPriceTv.setText("待定");
                            return;
                        }
                        double priceDouble = Double.parseDouble(priceStr);
                        if (priceDouble == 0) {
                            mPriceTv.setText("待定");
                        } else {
                            mPriceTv.setText("¥" + priceDouble);
                        }
                    } catch (Exception exception) {
                        exception.fillInStackTrace();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return modelBeans.size();
        }

        public UpdateRawEntity.ModelBean getSelectItem() {
            return modelBeans.get(selectIndex);
        }
    }
}
