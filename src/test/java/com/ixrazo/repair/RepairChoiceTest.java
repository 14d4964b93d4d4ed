/*
 * Robolectric tests of the repair flow: the repair home, the fault screen with its live price, the
 * brand and model picker, reviews filtered by label, and the chat entry. StubBackend is reset
 * before each test, and Ui.settle after each lets late replies land before the next setup. Tests
 * that need other data read state(), edit the JSON and seed() it back before starting a screen.
 * The helpers imported from Steps do the tapping, reading and launch capture.
 */
package com.ixrazo.repair;

import static com.ixrazo.repair.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixrazo.R;
import com.ixrazo.StubBackend;
import com.ixrazo.Ui;
import com.ixrazo.activity.MainActivity;
import com.ixrazo.activity.MainLoginActivity;
import com.ixrazo.activity.maintain.AllCommentActivity;
import com.ixrazo.activity.maintain.MaintainMainActivity;
import com.ixrazo.activity.maintain.OneKeyOrderActivity;
import com.ixrazo.activity.maintain.OrderListActivity;
import com.ixrazo.activity.maintain.OrderSubmitActivity;
import com.ixrazo.activity.maintain.PhoneSelectActivity;
import com.ixrazo.activity.maintain.ProblemSelectActivity;
import com.ixrazo.views.FlexBoxLayout;
import com.meiqia.meiqiasdk.activity.MQConversationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.Arrays;
import java.util.HashSet;

/** Repair home, fault / colour / model choice with the quote, the brand and model picker, reviews, chat. */
@RunWith(RobolectricTestRunner.class)
public class RepairChoiceTest {
    @Before
    public void backend() {
        StubBackend.reset();
    }

    /** Lets replies still on their way land before the next test sets up. */
    @After
    public void letRepliesLand() {
        Ui.settle();
    }

    /** The fault screen of that type once its reviews have loaded. */
    static ProblemSelectActivity faults(int typeId) {
        // Reviews are the wait signal only; tests that check the price still wait on the price on
        // their own.
        ProblemSelectActivity ps = Ui.start(ProblemSelectActivity.class, new Intent().putExtra("typeId", typeId));
        Ui.waitFor(() -> ((RecyclerView) ps.findViewById(R.id.comment_rv)).getAdapter().getItemCount() > 0);
        return ps;
    }

    /**
     * Reads the name_tv label of a row; the colour and fault lists use it.
     */
    static String rowText(RecyclerView rv, int i, int n) {
        return text(row(rv, i, n), R.id.name_tv);
    }

    @Test
    public void homeOpensFromPushAndBannerAdAndLeadsToEachRepairScreen() {
        // Ad 4 is given the same type "3" and value "repair" that the push extras carry below, so
        // both routes are expected to open repair home.
        JsonArray ads = state().getAsJsonArray("ads");
        for (JsonElement e : ads)
            if (e.getAsJsonObject().get("ad_id").getAsInt() == 4) {
                e.getAsJsonObject().addProperty("type", "3");
                e.getAsJsonObject().addProperty("value", "repair");
            }
        seed("ads", ads);
        Ui.start(MainActivity.class, new Intent().putExtra("isClick", true).putExtra("type", "3").putExtra("value", "repair"));
        assertNotNull(startedOf(MaintainMainActivity.class));
        MainActivity main = Ui.start(MainActivity.class, new Intent());
        // The banner's first child is its pager, whose pages are added later, hence the wait.
        ViewGroup pager = (ViewGroup) ((ViewGroup) main.findViewById(R.id.banner_home_down)).getChildAt(0);
        Ui.waitFor(() -> pager.getChildCount() > 0);
        pager.getChildAt(0).performClick();
        assertNotNull(startedOf(MaintainMainActivity.class));

        MaintainMainActivity home = Ui.start(MaintainMainActivity.class, new Intent());
        RecyclerView offers = (RecyclerView) home.findViewById(R.id.faq_rv);
        View first = row(offers, 0, 4);
        assertEquals("iPhone 8 外屏碎裂 ¥299.0", text(first, R.id.title_tv) + " " + text(first, R.id.content_tv) + " " + text(first, R.id.price_tv));
        ViewGroup banner = (ViewGroup) ((ViewGroup) home.findViewById(R.id.banner)).getChildAt(0);
        Ui.waitFor(() -> banner.getChildCount() > 0);
        // The eight buttons map in order to typeId i + 1, so screen_tv gives 1 and other_tv gives
        // 8; the one-key entry uses typeId 9 with type 1.
        int[] buttons = {R.id.screen_tv, R.id.key_tv, R.id.frame_tv, R.id.voice_tv, R.id.camera_tv, R.id.cell_tv, R.id.ram_tv, R.id.other_tv};
        for (int i = 0; i < buttons.length; i++) {
            Ui.click(home, buttons[i]);
            assertEquals(i + 1, opened(ProblemSelectActivity.class).getIntExtra("typeId", 0));
        }
        Ui.click(home, R.id.one_key_lly);
        Intent oneKey = opened(OneKeyOrderActivity.class);
        assertEquals(9, oneKey.getIntExtra("typeId", 0));
        assertEquals(1, oneKey.getIntExtra("type", 0));
        Ui.click(home, R.id.order_tv);
        opened(OrderListActivity.class);
        // Tapping an offer opens the order form with its fault, model, colour and type already
        // filled.
        first.performClick();
        Intent form = opened(OrderSubmitActivity.class);
        assertEquals("1 1 黑色 1", form.getStringExtra("problemIds") + " " + form.getStringExtra("modelId") + " " + form.getStringExtra("color") + " " + form.getIntExtra("typeId", 0));

        // chat: refused storage permission gives the SDK's note, granted opens the chat
        Ui.click(home, R.id.kefu_lly);
        // Delivers a denial for request code 1 by hand; after storage is granted, a second tap
        // opens the chat.
        home.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("没有存储权限，无法使用在线客服", Ui.toast());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Ui.click(home, R.id.kefu_lly);
        opened(MQConversationActivity.class);
    }

    @Test
    public void unknownPhoneGoesToThePickerAndTheQuoteFollowsFaultAndModel() {
        // The default build model is not recognised, so the screen asks for a model and the picker
        // is opened for a result.
        ProblemSelectActivity ps = faults(1);
        assertEquals("屏幕", text(ps, R.id.title));
        Ui.waitFor(() -> "未找到您的机型，请选择机型".equals(Ui.toast()));
        forResult(ps, PhoneSelectActivity.class, p -> {
            tap(p, "其他");
            // The "其他" brand shows the chat entry and hides the model list.
            assertEquals(View.VISIBLE, p.findViewById(R.id.kefu_lly).getVisibility());
            assertEquals(View.GONE, p.findViewById(R.id.rv_category_contentArea).getVisibility());
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            Ui.click(p, R.id.kefu_tv);
            opened(MQConversationActivity.class);
            tap(p, "苹果");
            tap(p, "iPhone 8");
        });
        // After the picked model is returned, the default fault quotes 299.0, and selecting 显示异常
        // changes it to 399.0.
        Ui.waitFor(() -> "¥299.0".equals(text(ps, R.id.price_tv)));
        assertEquals("iPhone 8", text(ps, R.id.model_name_tv));
        RecyclerView colours = (RecyclerView) ps.findViewById(R.id.select_rv), kinds = (RecyclerView) ps.findViewById(R.id.problem_rv);
        assertEquals("黑色", rowText(colours, 0, 2));
        assertEquals("银色", rowText(colours, 1, 2));
        assertEquals("显示异常", rowText(kinds, 1, 2));
        tap(ps, "显示异常");
        Ui.waitFor(() -> "¥399.0".equals(text(ps, R.id.price_tv)));

        // another model: its own lists, the selection starts again at the first fault and colour
        Ui.click(ps, R.id.modify_tv);
        forResult(ps, PhoneSelectActivity.class, p -> {
            assertEquals("iPhone 8", text(p, R.id.model_name_tv));
            // The picker opens on the current model, and the wait for iPhone X confirms its list
            // loaded before the brand is switched.
            Ui.waitFor(() -> find(root(p), "iPhone X") != null);
            tap(p, "华为");
            tap(p, "Mate 20");
        });
        Ui.waitFor(() -> "¥699.0".equals(text(ps, R.id.price_tv)));
        assertEquals("外屏碎裂", rowText(kinds, 0, 1));
        assertEquals("亮黑色", rowText(colours, 0, 2));

        Ui.click(ps, R.id.next_tv);
        // Going on without a login leads to the login screen.
        opened(MainLoginActivity.class);
    }

    @Test
    public void otherFaultsMultiSelectMemoryPlansAndAModelWithoutColours() {
        Ui.login("13800000000", "123456");
        // Setting the build model lets the screen recognise the phone with no picker.
        ShadowBuild.setModel("iPhone 8");
        ProblemSelectActivity o = faults(8);
        assertEquals("其他", text(o, R.id.title));
        assertEquals(View.GONE, o.findViewById(R.id.select_color_title_tv).getVisibility());
        // Before any tap the price shows with no currency sign; each tap adds a fault, so 149.0 +
        // 149.0 = 298.0, and adding 进水 turns the whole total to 待定.
        Ui.waitFor(() -> "149.0".equals(text(o, R.id.price_tv)));
        tap(o, "信号差");
        Ui.waitFor(() -> "¥149.0".equals(text(o, R.id.price_tv)));
        tap(o, "WiFi故障");
        Ui.waitFor(() -> "¥298.0".equals(text(o, R.id.price_tv)));
        tap(o, "进水");
        Ui.waitFor(() -> "待定".equals(text(o, R.id.price_tv)));
        Ui.click(o, R.id.next_tv);
        Intent form = started();
        // Ids are compared as a set because their order is not asserted; names are separated by
        // "|".
        assertEquals(new HashSet<>(Arrays.asList("11", "12", "13")), new HashSet<>(Arrays.asList(form.getStringExtra("problemIds").split(","))));
        assertEquals(3, form.getStringExtra("problemNames").split("\\|").length);
        assertEquals("1", form.getStringExtra("modelId"));
        // Type 8 hides the colour section, and the form carries no color extra at all.
        assertFalse(form.hasExtra("color"));

        ProblemSelectActivity m = faults(7);
        // Type 7 hides the model row and lists models whose first plan is shown by name.
        assertEquals(View.GONE, m.findViewById(R.id.model_rly).getVisibility());
        Ui.waitFor(() -> "¥299.0".equals(text(m, R.id.price_tv)));
        tap(m, "iPhone X");
        Ui.waitFor(() -> "¥599.0".equals(text(m, R.id.price_tv)));
        assertEquals("64G升级256G", rowText((RecyclerView) m.findViewById(R.id.problem_rv), 0, 1));
        Ui.click(m, R.id.raw_help_rly);
        assertEquals("该功能正在开发中...", Ui.toast());
        Ui.click(m, R.id.next_tv);
        form = started();
        assertEquals("103", form.getStringExtra("problemIds"));
        assertEquals("iPhone X", form.getStringExtra("modelName"));
        assertEquals(7, form.getIntExtra("typeId", 0));

        JsonObject repair = state().getAsJsonObject("repair");
        // Model index 3 gets an empty colour list; with the build model set to MI 8, the screen is
        // expected to show no colours and to send color as an empty string.
        repair.getAsJsonArray("models").get(3).getAsJsonObject().add("colours", new JsonArray());
        seed("repair", repair);
        ShadowBuild.setModel("MI 8");
        ProblemSelectActivity n = faults(1);
        Ui.waitFor(() -> "¥399.0".equals(text(n, R.id.price_tv)));
        assertEquals(0, ((RecyclerView) n.findViewById(R.id.select_rv)).getAdapter().getItemCount());
        Ui.click(n, R.id.next_tv);
        assertEquals("", started().getStringExtra("color"));
    }

    @Test
    public void noMemoryModelsOrATypeWithoutFaults() {
        JsonObject repair = state().getAsJsonObject("repair");
        // With the memory plans removed, type 7 lists nothing.
        repair.add("memory", new JsonArray());
        seed("repair", repair);
        ProblemSelectActivity none = faults(7);
        assertEquals(0, ((RecyclerView) none.findViewById(R.id.select_rv)).getAdapter().getItemCount());

        // a type with no faults listed: the quote is refused instead of the screen failing
        JsonArray kept = new JsonArray();
        // Every fault of type 2 is dropped, and the screen must refuse the quote with a toast and
        // leave its fault list empty.
        for (JsonElement p : repair.getAsJsonArray("problems"))
            if (p.getAsJsonObject().get("type_id").getAsInt() != 2) kept.add(p);
        repair.add("problems", kept);
        seed("repair", repair);
        ShadowBuild.setModel("iPhone 8");
        ProblemSelectActivity keys = faults(2);
        Ui.waitFor(() -> "故障不存在".equals(Ui.toast()));
        assertEquals(0, ((RecyclerView) keys.findViewById(R.id.problem_rv)).getAdapter().getItemCount());
    }

    @Test
    public void colourAndFaultListsAreAskedForByModelAndType() {
        // Calls the colour query for model "1" and the fault query for type "2" through reply(),
        // with no screen in between.
        assertEquals("[黑色, 银色]", names(reply(o -> o.repair_get_colour("1"))));
        assertEquals("[电源键失灵, 音量键失灵]", names(reply(o -> o.repair_get_problem("2"))));
    }

    static String names(JsonObject reply) {
        java.util.List<String> l = new java.util.ArrayList<>();
        // Expects a "result" array of objects with "name", and prints them in List.toString form,
        // for example "[a, b]".
        for (JsonElement e : reply.getAsJsonArray("result")) l.add(e.getAsJsonObject().get("name").getAsString());
        return l.toString();
    }

    @Test
    public void reviewsShowLabelChipsAndFilterByLabel() {
        ShadowBuild.setModel("iPhone 8");
        ProblemSelectActivity ps = faults(1);
        FlexBoxLayout chips = (FlexBoxLayout) ps.findViewById(R.id.lable_fbl);
        // The three label chips are the wait signal; the first review shows a masked phone, a
        // rating of 4 and one image.
        Ui.waitFor(() -> chips.getChildCount() == 3);
        View review = row((RecyclerView) ps.findViewById(R.id.comment_rv), 0, 2);
        assertEquals("136****0000", text(review, R.id.model_tv));
        assertEquals("价格透明，推荐。", text(review, R.id.content_tv));
        assertEquals(4f, ((RatingBar) review.findViewById(R.id.comment_rb)).getRating(), 0);
        assertEquals(1, ((RecyclerView) review.findViewById(R.id.rv_item_goodsComment_imgs)).getAdapter().getItemCount());

        tap(ps, "服务好(9)");
        // A chip tap opens all reviews with the label id as the string "2"; the chip text includes
        // its count.
        Intent byLabel = started();
        assertEquals("2", byLabel.getStringExtra("lableid"));
        AllCommentActivity all = Ui.start(AllCommentActivity.class, byLabel);
        RecyclerView list = (RecyclerView) all.findViewById(R.id.comment_rv);
        assertEquals("师傅很专业，半小时修好。", text(row(list, 0, 1), R.id.content_tv));
        assertNotNull(find(root(all), "速度快(12)"));
        // The list screen repeats the chips, and tapping another one refilters the list in place.
        tap(all, "价格实惠(5)");
        Ui.waitFor(() -> "价格透明，推荐。".equals(text(row(list, 0, 1), R.id.content_tv)));

        Ui.click(ps, R.id.all_comment_tv);
        // The all-reviews link opens the unfiltered list, which shows two rows.
        AllCommentActivity every = next(AllCommentActivity.class);
        row((RecyclerView) every.findViewById(R.id.comment_rv), 1, 2);
    }
}
