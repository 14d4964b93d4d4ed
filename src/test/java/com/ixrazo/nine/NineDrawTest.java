package com.ixrazo.nine;

import static com.ixrazo.nine.NineUi.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixrazo.R;
import com.ixrazo.StubBackend;
import com.ixrazo.Ui;
import com.ixrazo.activity.HappyListActivity;
import com.ixrazo.activity.MainActivity;
import com.ixrazo.activity.NineYuanActivity;
import com.ixrazo.activity.NineYuanVerfiedActivity;
import com.ixrazo.activity.NineyuanCheckOrderActivity;
import com.ixrazo.activity.NineyuangotinMemberActivity;
import com.ixrazo.utils.SharePreferenceUtils;
import com.ixrazo.views.BaseDialog;
import com.ixrazo.views.Dilog;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/** The draw list, a draw and the checks before joining it, and the real-name check. */
@RunWith(RobolectricTestRunner.class)
public class NineDrawTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void backend() {
        StubBackend.reset();
    }

    @Test
    public void listFromTheNineAdsShowsOpenDrawsAndWinnersAndCountsDownToEnded() {
        MainActivity main = Ui.start(MainActivity.class, new Intent().putExtra("isClick", true).putExtra("type", "3").putExtra("value", "nine"));
        assertEquals(HappyListActivity.class.getName(), Ui.nextStarted(main).getComponent().getClassName());
        // the home page's lower banner holds an ad of type 3 "nine" next to a goods ad
        final ViewPager pager = (ViewPager) ((ViewGroup) main.findViewById(R.id.banner_home_down)).getChildAt(0);
        Ui.waitFor(() -> pager.getAdapter().getCount() > 1);
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 1080, 400);
        List<String> opened = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            pager.getChildAt(i).performClick();
            opened.add(Ui.nextStarted(main).getComponent().getClassName());
        }
        assertTrue(opened.contains(HappyListActivity.class.getName()));

        // the open draw ends a minute after the stand-in started
        edit("nine", n -> row(n.getAsJsonObject().getAsJsonArray("events"), "id", 4).addProperty("end_min", 1));
        HappyListActivity list = Ui.start(HappyListActivity.class, new Intent());
        final RecyclerView rv = (RecyclerView) list.findViewById(R.id.recycleview);
        Ui.waitFor(() -> rv.getAdapter().getItemCount() == 2);
        List<View> rows = rows(rv);
        ShadowLooper.idleMainLooper();
        assertEquals("乐享X1 Pro 手机", text(rows.get(0), R.id.product_name_tv));
        assertEquals("1人", text(rows.get(0), R.id.number_tv));
        assertEquals("9.00", text(rows.get(0), R.id.money_tv));
        assertTrue(text(rows.get(0), R.id.date_tv).startsWith("剩余\r00\r小时\r00\r分钟"));
        assertTrue(text(rows.get(1), R.id.date_tv).startsWith("剩余\r47\r小时"));
        final TextView winners = (TextView) list.findViewById(R.id.title_tv);
        Ui.waitFor(() -> winners.getText().length() > 0);
        assertEquals("【1002期】中奖号码：10000001 恭喜小乐 获得 乐享X1 Pro 手机 【1001期】中奖号码：10000002 恭喜幸运星 获得 乐享X1 全网通手机 ",
                winners.getText().toString());

        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertEquals("已结束", text(rows.get(0), R.id.date_tv));
        assertTrue(text(rows.get(1), R.id.date_tv).startsWith("剩余\r47\r小时"));
        rows.get(0).performClick();
        Intent draw = Ui.nextStarted(list);
        assertEquals(NineYuanActivity.class.getName(), draw.getComponent().getClassName());
        assertEquals("4", draw.getStringExtra("id"));
    }

    @Test
    public void drawShowsIssueGoodsRulesAndCountdownAndJoiningOpensTheEntryOrder() {
        verified();
        Ui.login("13800000000", "123456");
        final NineYuanActivity a = draw("4");
        assertTrue(SharePreferenceUtils.getUserVerfied(ctx, "1"));
        assertEquals("【1004期】\r乐享X1 Pro 手机", text(a, R.id.nineyuangoodsdescrib));
        assertEquals("3", text(a, R.id.minnumber));
        assertEquals("￥9.0", text(a, R.id.activtyprice));
        assertEquals("1", text(a, R.id.totalmember));
        assertTrue(text(a, R.id.tv_time).startsWith("剩余\r24\r小时\r59\r分钟"));
        assertEquals("立即购买", text(a, R.id.tv_goodsDetail_oneBuy));
        assertTrue(text(a, R.id.luckmember).startsWith("【1002期】中奖号码：10000001 恭喜小乐"));
        assertTrue(shadowOf((WebView) a.findViewById(R.id.tv_summary)).getLastLoadDataWithBaseURL().data.contains("满3人开奖"));

        Ui.click(a, R.id.line_categoryAttr_attr);
        assertEquals("乐享X1 Pro 手机", text(a, R.id.goods_name));
        assertEquals("2999.00", text(a, R.id.goods_price));
        assertEquals("双摄快充", text(a, R.id.goods_content));
        assertEquals("http://shop.example/index.php//Api/nine/goodsDetail/id/2", shadowOf((WebView) a.findViewById(R.id.web_attr)).getLastLoadedUrl());

        Ui.click(a, R.id.currentmember);
        Intent members = Ui.nextStarted(a);
        assertEquals(NineyuangotinMemberActivity.class.getName(), members.getComponent().getClassName());
        assertEquals(1004L, members.getExtras().getLong("issue"));

        Ui.click(a, R.id.tv_goodsDetail_oneBuy);
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        Intent order = started.intent;
        assertEquals(NineyuanCheckOrderActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(101, started.requestCode);
        assertEquals(1004L, order.getExtras().getLong("issue"));
        assertEquals(2, order.getExtras().getInt("goods_id"));
        assertEquals("￥9.0", order.getExtras().getString("price"));
        assertEquals("乐享X1 Pro 手机", order.getExtras().getString("goods_name"));
        assertEquals("/img/g2.png", order.getExtras().getString("img"));
    }

    @Test
    public void joiningIsRefusedInTheCodesOrder() {
        Ui.login("13800000000", "123456");
        NineYuanActivity a = draw("4");
        assertNotNull(shown(Dilog.class));
        shown(Dilog.class).dismiss();
        Ui.click(a, R.id.tv_goodsDetail_oneBuy);
        assertNotNull(shown(Dilog.class));

        verified();
        NineYuanActivity gone = Ui.start(NineYuanActivity.class, new Intent().putExtra("id", "99"));
        Ui.settle();
        Ui.click(gone, R.id.tv_goodsDetail_oneBuy);
        assertEquals("数据加载中，请稍后", Ui.toast());
        Ui.click(draw("5"), R.id.tv_goodsDetail_oneBuy);
        assertEquals("活动未开始", Ui.toast());
        Ui.click(draw("3"), R.id.tv_goodsDetail_oneBuy);
        assertEquals("活动已结束", Ui.toast());

        // joined issue 10040 only: issue 1004 stays open to the user, 10040 is refused
        edit("nine", n -> {
            JsonObject e = row(n.getAsJsonObject().getAsJsonArray("events"), "id", 4).deepCopy();
            e.addProperty("id", 6);
            e.addProperty("issue", 10040);
            n.getAsJsonObject().getAsJsonArray("events").add(e);
            JsonObject x = row(n.getAsJsonObject().getAsJsonArray("entries"), "id", 1).deepCopy();
            x.addProperty("id", 10);
            x.addProperty("issue", 10040);
            n.getAsJsonObject().getAsJsonArray("entries").add(x);
        });
        NineYuanActivity open = draw("4");
        Ui.click(open, R.id.tv_goodsDetail_oneBuy);
        assertEquals(NineyuanCheckOrderActivity.class.getName(), Ui.nextStarted(open).getComponent().getClassName());
        NineYuanActivity joined = draw("6");
        Ui.click(joined, R.id.tv_goodsDetail_oneBuy);
        assertEquals("您已参加过本期活动，敬请期待下期活动", Ui.toast());
        assertEquals(null, Ui.nextStarted(joined));

        edit("nine", n -> row(n.getAsJsonObject().getAsJsonArray("events"), "id", 4).addProperty("stopped", 1));
        NineYuanActivity stopped = draw("4");
        assertEquals("活动暂停", text(stopped, R.id.tv_goodsDetail_oneBuy));
        assertFalse(stopped.findViewById(R.id.tv_goodsDetail_oneBuy).isEnabled());
    }

    @Test
    public void realNameCheckRefusesBadInputThenVerifiesTheUserAtTheBackend() {
        edit("users", u -> {
            JsonObject other = row(u.getAsJsonArray(), "user_id", 1).deepCopy();
            other.addProperty("user_id", 2);
            other.addProperty("mobile", "13800000002");
            other.addProperty("token", "other");
            other.addProperty("id_card", "440305199001014561");
            u.getAsJsonArray().add(other);
        });
        Ui.login("13800000000", "123456");
        NineYuanActivity a = draw("4");
        Dilog prompt = shown(Dilog.class);
        prompt.findViewById(R.id.tv_rightnow).performClick();
        assertFalse(prompt.isShowing());
        Intent check = Ui.nextStarted(a);
        assertEquals(NineYuanVerfiedActivity.class.getName(), check.getComponent().getClassName());

        final NineYuanVerfiedActivity v = Ui.start(NineYuanVerfiedActivity.class, check);
        EditText name = (EditText) v.findViewById(R.id.editText_name), card = (EditText) v.findViewById(R.id.editText_card);
        String[][] refused = {{"", "", "真实姓名为空"}, {"张三", "", "身份证信息为空"}, {"张三", "4403051990", "身份证信息有误"},
                {"张三", "440305199001014562", "身份证信息有误"}};
        for (String[] r : refused) {
            name.setText(r[0]);
            card.setText(r[1]);
            Ui.click(v, R.id.tv_goodsDetail_oneBuy);
            assertEquals(r[2], Ui.toast());
        }
        card.setText("440305199001014561");
        Ui.click(v, R.id.tv_goodsDetail_oneBuy);
        Ui.waitFor(() -> shown(BaseDialog.class) != null);
        assertEquals("认证失败，原因：该身份证已绑定其他账号", text(shown(BaseDialog.class), R.id.content_tv));
        shown(BaseDialog.class).dismiss();

        card.setText("11010519491231002X");
        Ui.click(v, R.id.tv_goodsDetail_oneBuy);
        Ui.waitFor(() -> v.findViewById(R.id.oklayout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, v.findViewById(R.id.needverfied).getVisibility());
        assertEquals("3", text(v, R.id.ok_timer));
        Ui.waitFor(v::isFinishing);
        assertEquals(102, shadowOf(v).getResultCode());
        shadowOf(a).receiveResult(check, 102, null);
        assertEquals("认证成功", Ui.toast());

        // the backend now answers is_checked for the user: a fresh install learns it from there
        SharePreferenceUtils.setUserVerfied(ctx, "1", false);
        draw("4");
        assertTrue(SharePreferenceUtils.getUserVerfied(ctx, "1"));
    }
}
