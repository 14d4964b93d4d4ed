/*
 * Lists repair comments together with a row of filter labels. onCreate builds a MaintainOpertion
 * that reports back to this activity and requests the evaluation list, filtered by the lableid
 * extra when one is given. Each reply arrives in opertion as a JSON string, which is parsed into
 * HttpResult<CommentEntity>. On the first success the label row is built once, and each label
 * re-requests the list for its own id. Every success replaces the comment rows held by
 * CommentAdapter.
 */
package com.ixrazo.activity.maintain;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixrazo.R;
import com.ixrazo.activity.maintain.entity.CommentEntity;
import com.ixrazo.http.HttpResult;
import com.ixrazo.views.FlexBoxLayout;
import com.ixrazo.views.MyItemDecoration;

import java.lang.reflect.Type;

public class AllCommentActivity extends AppCompatActivity implements MaintainOpertion.IOpertionCallback, View.OnClickListener {

    private FlexBoxLayout mLableFbl;
    private MaintainOpertion maintainOpertion;
    private String lableid;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_comment);
        lableid = getIntent().getStringExtra("lableid");
        maintainOpertion = new MaintainOpertion(this, this);
        mLableFbl = (FlexBoxLayout) findViewById(R.id.lable_fbl);
        // Gaps between label chips are 7 dp across and 5 dp down, converted to pixels for the
        // current screen density.
        mLableFbl.setHorizontalSpace(dip2px(this, 7));
        mLableFbl.setVerticalSpace(dip2px(this, 5));

        comment_rv = (RecyclerView) findViewById(R.id.comment_rv);
        // Vertical scrolling is turned off for this list's layout manager.
        comment_rv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        comment_rv.addItemDecoration(new MyItemDecoration(this, LinearLayoutManager.VERTICAL));
        commentAdapter = new CommentAdapter(this);
        comment_rv.setAdapter(commentAdapter);
        // A missing or empty extra requests the list with an empty id. Both calls pass an empty
        // second argument.
        if (TextUtils.isEmpty(lableid)) {
            maintainOpertion.repair_get_evaluate_list("", "");
        } else {
            maintainOpertion.repair_get_evaluate_list(lableid, "");
        }
        findViewById(R.id.backup).setOnClickListener(this);
    }

    @Override
    public void opertion(Message msg) {
        switch (msg.what) {
            case MaintainOpertion.REPAIR_GET_EVALUATE_LIST:
                Type type = new TypeToken<HttpResult<CommentEntity>>() {
                }.getType();
                HttpResult<CommentEntity> result = new Gson().fromJson((String) msg.obj, type);
                if (result.getStatus() == 1) {
                    // Labels are built only while the row is empty. A label click triggers another
                    // reply, which refreshes the comments without duplicating the chips, so the
                    // counts shown stay as first loaded.
                    if (mLableFbl.getChildCount() == 0) {
                        for (int i = 0; i < result.getResult().getLabel().size(); i++) {
                            // Declared final so the click listener below can capture this entity's
                            // id.
                            final CommentEntity.LabelEntity labelEntity = result.getResult().getLabel().get(i);
                            View itemView = getLayoutInflater().inflate(R.layout.listitem_lable, null);
                            TextView labelTv = (TextView) itemView.findViewById(R.id.label_tv);
                            labelTv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    maintainOpertion.repair_get_evaluate_list(labelEntity.getId(), "");
                                }
                            });
                            // Shown as the name followed by the click count in brackets, for
                            // example "Fast(12)".
                            labelTv.setText(labelEntity.getName() + "(" + labelEntity.getClick_num() + ")");
                            mLableFbl.addView(itemView);
                        }
                    }
                    // The adapter's own list is cleared and refilled in place, and
                    // notifyDataSetChanged then redraws every row.
                    commentAdapter.orderList.clear();
                    commentAdapter.orderList.addAll(result.getResult().getOrderList());
                    commentAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, "操作异常", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private RecyclerView comment_rv;
    private CommentAdapter commentAdapter;

    /**
     * Converts dp to px using the display density and rounds half up. For example, 7 dp at density
     * 1.5 gives 10.5, plus 0.5 is 11.0, cast to 11.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backup:
                finish();
                break;
            default:

                break;
        }
    }
}
