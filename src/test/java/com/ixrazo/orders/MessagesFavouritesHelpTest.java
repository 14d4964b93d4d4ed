/*
 * Robolectric tests drive the message centre, favourites, the help form and two plain screens
 * against StubBackend, which is reset before each test. Each test logs in where needed, starts a
 * screen with Ui.start, waits for background loads with Ui.waitFor, and then reads views through
 * OrdersUi.text, which returns "-" for a hidden view. Results are checked on screen and, for
 * writes, in StubBackend's JSON state.
 */
package com.ixrazo.orders;

import static com.ixrazo.orders.OrdersUi.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.ixrazo.R;
import com.ixrazo.StubBackend;
import com.ixrazo.Ui;
import com.ixrazo.activity.*;
import com.meiqia.meiqiasdk.activity.MQConversationActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The message centre and its lists, favourites by category, the help question, and the two shell screens. */
@RunWith(RobolectricTestRunner.class)
public class MessagesFavouritesHelpTest {
    @Before
    public void backend() {
        // Resetting drops records seeded or written by earlier tests, so badge counts and the size
        // of collects start from the same default data in every test.
        StubBackend.reset();
    }

    /** Each row's texts joined by "|". */
    private static List<String> rows(RecyclerView rv, int... ids) {
        // Only attached children are read, not adapter items, so rows scrolled out of view are
        // missing from the result.
        List<String> l = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            StringBuilder sb = new StringBuilder();
            // Hidden views give "-" and shown non-TextViews give "", so a name plus its underline
            // view reads "全部|" when the underline shows and "家电|-" when it is hidden.
            for (int id : ids) sb.append(sb.length() == 0 ? "" : "|").append(text(rv.getChildAt(i), id));
            l.add(sb.toString());
        }
        return l;
    }

    /**
     * Taps an entry of the message centre, requires that entry to start MsgListActivity, starts it
     * from that intent, and returns its list once the adapter holds count items.
     */
    private static RecyclerView messages(MessageActivity m, int line, int count) {
        Ui.click(m, line);
        RecyclerView rv = Ui.start(MsgListActivity.class, next(m, MsgListActivity.class)).findViewById(R.id.rv_msgList);
        // The count is checked on the adapter rather than on attached children, because rows
        // appear only after the list data has loaded.
        Ui.waitFor(() -> rv.getAdapter().getItemCount() == count);
        return rv;
    }

    @Test
    public void messageCentreCountsTheUnreadAndListsEachKind() {
        Ui.login("13800000000", "123456");
        MessageActivity m = Ui.start(MessageActivity.class, new Intent());
        // Both badges fill in asynchronously, so the wait covers both before anything is read; a
        // "-" logistics badge means it is hidden.
        Ui.waitFor(() -> text(m, R.id.SeverNumTv).equals("1") && text(m, R.id.SystemNumTv).equals("2"));
        assertEquals("-", text(m, R.id.logisticsNumTv));
        assertEquals(Arrays.asList("优惠券到账|您的满100减15优惠券已到账。", "系统升级通知|商城将于本周日凌晨进行系统升级。"),
                rows(messages(m, R.id.line_msg_systemInfo, 2), R.id.tv_item_msgList_title, R.id.tv_item_msgList_content));
        // Only the first of the three logistics rows is compared.
        assertEquals("顺丰快递：SF1234567890|运输中|乐享X1 全网通手机|共1件商品|【深圳市】快件已签收前派送中",
                rows(messages(m, R.id.line_msg_logisticsInfo, 3), R.id.code_tv, R.id.type_tv, R.id.title_tv, R.id.count_tv, R.id.content_tv).get(0));
        // The customer-service line asks for a permission first; the chat screen must be the next
        // activity started once allow has granted it.
        Ui.click(m, R.id.line_msg_server);
        allow(m);
        next(m, MQConversationActivity.class);
    }

    @Test
    public void favouritesByCategoryOpenAndCancel() {
        Ui.login("13800000000", "123456");
        CollectActivity c = Ui.start(CollectActivity.class, new Intent());
        RecyclerView tabs = c.findViewById(R.id.rv_collect_selectArea), goods = c.findViewById(R.id.rv_collect_list);
        // Waiting for 3 tabs and 2 goods means both lists have bound their data.
        Ui.waitFor(() -> goods.getChildCount() == 2 && tabs.getChildCount() == 3);
        int name = R.id.tv_item_pointMall_selectArea_name, line = R.id.v_item_pointMall_selectArea_line;
        // Only the selected tab shows its underline; the others read "-".
        assertEquals(Arrays.asList("全部|", "家电|-", "服饰|-"), rows(tabs, name, line));
        assertEquals(Arrays.asList("智能电饭煲 4L|¥399.00", "纯棉圆领T恤|¥69.00"), rows(goods, R.id.tv_item_collect_goodsList_name, R.id.tv_item_collect_goodsList_price));
        tap(goods.getChildAt(0));
        // The goods id is passed as a String extra, not an int.
        assertEquals("5", next(c, GoodsDetailActivity.class).getStringExtra("goods_id"));
        Ui.click(c, R.id.tv_collect_delete);
        // Delete outside edit mode with nothing ticked opens no confirmation dialog.
        assertNull(ShadowDialog.getLatestDialog());

        // Choosing the second tab filters the goods to that category and moves the underline onto
        // it.
        tap(tabs.getChildAt(1));
        Ui.waitFor(() -> goods.getChildCount() == 1);
        assertEquals("家电|", rows(tabs, name, line).get(1));
        // Edit mode makes each row's checkbox tappable; the ticked row is deleted after
        // confirming.
        Ui.click(c, R.id.tv_collect_edit);
        tap(goods.getChildAt(0), R.id.check_item_collect_goodsList);
        Ui.click(c, R.id.tv_collect_delete);
        confirm();
        // that category is now empty: the list goes back to 全部, and so does the underline
        Ui.waitFor(() -> tabs.getChildCount() == 2 && goods.getChildCount() == 1);
        assertEquals(Arrays.asList("全部|", "服饰|-"), rows(tabs, name, line));
        assertEquals(Arrays.asList("纯棉圆领T恤"), rows(goods, R.id.tv_item_collect_goodsList_name));
        // The backend keeps one collect, which matches the single row left on screen.
        assertEquals(1, state().getAsJsonArray("collects").size());
    }

    /**
     * A 470dp screen attaches only part of the 12 rows, so scrolling makes the RecyclerView
     * recycle row views.
     */
    @Test
    @Config(qualifiers = "h470dp")
    public void aTickedFavouriteStaysTickedOnItsOwnRowWhenTheListScrolls() {
        StringBuilder sb = new StringBuilder();
        // Builds 12 collects for user 1, each with goods_id k and add_time k.
        for (int k = 1; k <= 12; k++) sb.append(k > 1 ? "," : "").append("{\"user_id\":1,\"goods_id\":").append(k).append(",\"add_time\":").append(k).append("}");
        StubBackend.seed("{\"collects\":[" + sb + "]}");
        Ui.login("13800000000", "123456");
        CollectActivity c = Ui.start(CollectActivity.class, new Intent());
        RecyclerView goods = c.findViewById(R.id.rv_collect_list);
        Ui.waitFor(() -> goods.getAdapter().getItemCount() == 12 && goods.getChildCount() > 0);
        Ui.click(c, R.id.tv_collect_edit);
        // The name identifies the ticked goods, because after recycling the same row view may show
        // a different item.
        String ticked = text(goods.getChildAt(0), R.id.tv_item_collect_goodsList_name);
        tap(goods.getChildAt(0), R.id.check_item_collect_goodsList);
        // 20 scrolls of 100px each; after every scroll, each attached row must be checked exactly
        // when it shows the ticked name, and the name is the assertion message.
        for (int k = 0; k < 20; k++) {
            goods.scrollBy(0, 100);
            // Idling the main looper runs the layout pass and rebinds that the scroll queued.
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < goods.getChildCount(); i++) {
                View r = goods.getChildAt(i);
                assertEquals(text(r, R.id.tv_item_collect_goodsList_name), text(r, R.id.tv_item_collect_goodsList_name).equals(ticked),
                        ((CheckBox) r.findViewById(R.id.check_item_collect_goodsList)).isChecked());
            }
        }
    }

    @Test
    public void aHelpQuestionNeedsDetailAndPhone() {
        // No login is needed to open or submit the help form.
        HelpActivity h = Ui.start(HelpActivity.class, new Intent());
        // The detail is checked before the phone, so an empty form reports the missing description
        // first.
        Ui.click(h, R.id.tv_help_submit);
        assertEquals("请填写问题描述", Ui.toast());
        ((EditText) h.findViewById(R.id.edit_help_detail)).setText("退货进度查不到&单号=A1 100%");
        Ui.click(h, R.id.tv_help_submit);
        assertEquals("请填写联系电话", Ui.toast());
        ((EditText) h.findViewById(R.id.edit_help_phone)).setText("13800000000");
        // This choice is stored as the question "售后问题".
        Ui.click(h, R.id.line_help_select3);
        Ui.click(h, R.id.tv_help_submit);
        // A successful submit closes the screen.
        Ui.waitFor(h::isFinishing);
        assertEquals("提交成功，感谢您的反馈", Ui.toast());
        JsonObject q = last("questions");
        // The content is stored verbatim, including "&", "=" and "%".
        assertEquals("售后问题|退货进度查不到&单号=A1 100%|13800000000", q.get("question").getAsString() + "|" + q.get("content").getAsString() + "|" + q.get("tel").getAsString());
    }

    @Test
    public void theShellScreensOpen() {
        // Neither screen closes itself on start.
        assertFalse(Ui.start(AfterMarketActivity.class, new Intent()).isFinishing());
        assertFalse(Ui.start(ShareOrderActivity.class, new Intent()).isFinishing());
    }
}
