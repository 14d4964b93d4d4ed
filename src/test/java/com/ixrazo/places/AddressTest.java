/*
 * Robolectric tests drive the address book screens against StubBackend, whose JSON state is reset
 * before each test and read back through stored() to check what a tap wrote. The list helpers
 * share one pattern: list() hands Ui.waitFor a condition requiring both the adapter count and the
 * laid-out child count to equal the expected row count, and only then does row() fetch a view
 * holder. The add and edit form is driven by fill(), pickArea() and save(). For checkout, the
 * intent the checkout screen launched starts the address screen, and that screen's result code and
 * intent are passed back by hand through receiveResult.
 */
package com.ixrazo.places;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixrazo.R;
import com.ixrazo.StubBackend;
import com.ixrazo.Ui;
import com.ixrazo.activity.AddressActivity;
import com.ixrazo.activity.CheckOrderActivity;
import com.ixrazo.activity.CitySelectActivity;
import com.ixrazo.bean.AddressEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The address book: list, default, delete, pick for an order, add and edit. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {
    /**
     * Every test starts from StubBackend's seeded state with a logged-in user, and the ids 1 and 2
     * that the tests read from stored() come from that seed.
     */
    @Before
    public void backend() {
        StubBackend.reset();
        Ui.login("13800000000", "123456");
    }

    /**
     * findViewHolderForAdapterPosition returns null for a position that is not laid out, so this
     * throws a NullPointerException unless the caller has first waited in list().
     */
    static View row(RecyclerView rv, int i) {
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    /**
     * Throws if the id is absent from v or names a view that is not a TextView.
     */
    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The stand-in's stored address with this id, or null. */
    static JsonObject stored(int id) {
        // Parses the whole state on every call, so each call sees the latest write, and finds the
        // entry with a linear scan of "addresses" by "address_id".
        for (JsonElement e : JsonParser.parseString(StubBackend.state()).getAsJsonObject().getAsJsonArray("addresses")) {
            if (e.getAsJsonObject().get("address_id").getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }

    private static RecyclerView list(Activity a, int rows) {
        final RecyclerView rv = (RecyclerView) a.findViewById(R.id.rv_manageAddress);
        // Requiring both counts means the rows are laid out as well as counted, so a following
        // row() call finds a bound holder.
        Ui.waitFor(() -> rv.getAdapter().getItemCount() == rows && rv.getChildCount() == rows);
        return rv;
    }

    @Test
    public void listSetsDefaultDeletesAndSaysWhenEmpty() {
        AddressActivity a = Ui.start(AddressActivity.class, new Intent());
        assertEquals("管理收货地址", ((TextView) a.findViewById(R.id.address_title)).getText().toString());
        // The seed holds two addresses, and the first is checked as the default.
        RecyclerView rv = list(a, 2);
        assertEquals("张三", text(row(rv, 0), R.id.tv_item_manageAddress_name));
        assertEquals("广东省深圳市南山区科技园南路18号3栋101", text(row(rv, 0), R.id.tv_item_manageAddress_address));
        assertEquals("北京市朝阳区建国路88号", text(row(rv, 1), R.id.tv_item_manageAddress_address));
        CheckBox first = (CheckBox) row(rv, 0).findViewById(R.id.check_item_manageAddress_defaultAddress);
        assertTrue(first.isChecked());

        ((CheckBox) row(rv, 1).findViewById(R.id.check_item_manageAddress_defaultAddress)).performClick();
        // Waits on the stored flag rather than the screen, then checks that the old default was
        // cleared, so only one address is default at a time.
        Ui.waitFor(() -> stored(2).get("is_default").getAsInt() == 1);
        assertEquals(0, stored(1).get("is_default").getAsInt());
        // Drains the main looper so row 0 is rebound before its checkbox is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(((CheckBox) row(rv, 0).findViewById(R.id.check_item_manageAddress_defaultAddress)).isChecked());

        row(rv, 0).findViewById(R.id.tv_item_manageAddress_delete).performClick();
        // Delete asks first, and only the positive button of the latest dialog removes the row.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        rv = list(a, 1);
        assertEquals("李四", text(row(rv, 0), R.id.tv_item_manageAddress_name));
        row(rv, 0).findViewById(R.id.tv_item_manageAddress_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final View noData = a.findViewById(R.id.tv_noData);
        Ui.waitFor(() -> noData.getVisibility() == View.VISIBLE);

        // A fresh screen showing no data proves the deletes reached the backend and were not only
        // dropped from the adapter.
        AddressActivity again = Ui.start(AddressActivity.class, new Intent());
        Ui.waitFor(() -> again.findViewById(R.id.tv_noData).getVisibility() == View.VISIBLE);
    }

    @Test
    public void checkoutPicksAnAddressAndLosesItWhenDeleted() {
        // Checkout first shows the seeded default address.
        CheckOrderActivity check = Ui.start(CheckOrderActivity.class, new Intent().putExtra("pos", 0));
        final TextView shownAddress = (TextView) check.findViewById(R.id.tv_checkOrder_address);
        Ui.waitFor(() -> shownAddress.getText().toString().equals("广东省深圳市南山区科技园南路18号3栋101"));
        Ui.click(check, R.id.line_checkOrder_address);
        // Ui.nextStarted gives back the intent checkout launched; it starts the picker with the
        // same extras and later routes the result to checkout.
        Intent open = Ui.nextStarted(check);
        AddressActivity a = Ui.start(AddressActivity.class, open);
        assertEquals("选择收货地址", ((TextView) a.findViewById(R.id.address_title)).getText().toString());
        // In pick mode a row tap finishes with result code 2 and the chosen address, and checkout
        // shows the name and phone joined by two spaces.
        row(list(a, 2), 1).performClick();
        assertTrue(a.isFinishing());
        assertEquals(2, shadowOf(a).getResultCode());
        shadowOf(check).receiveResult(open, 2, shadowOf(a).getResultIntent());
        assertEquals("北京市朝阳区建国路88号", shownAddress.getText().toString());
        assertEquals("李四  13900000001", ((TextView) check.findViewById(R.id.tv_checkOrder_nameAndphone)).getText().toString());

        Ui.click(check, R.id.line_checkOrder_address);
        open = Ui.nextStarted(check);
        AddressActivity b = Ui.start(AddressActivity.class, open);
        // Deleting the address that checkout is currently showing makes the picker report code 3
        // with no data, and checkout then falls back to its no-address view.
        row(list(b, 2), 1).findViewById(R.id.tv_item_manageAddress_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        list(b, 1);
        assertEquals(3, shadowOf(b).getResultCode());
        shadowOf(check).receiveResult(open, 3, null);
        assertEquals(View.VISIBLE, check.findViewById(R.id.tv_checkOrder_noAddress).getVisibility());
    }

    /**
     * All three fields are set on every call, so passing "" empties a field; that is how the add
     * test reaches each refusal in turn.
     */
    private static void fill(AddressActivity a, String name, String phone, String street) {
        ((EditText) a.findViewById(R.id.edit_addAndEditAddress_name)).setText(name);
        ((EditText) a.findViewById(R.id.edit_addAndEditAddress_phone)).setText(phone);
        ((EditText) a.findViewById(R.id.edit_addAndEditAddress_detailAddress)).setText(street);
    }

    /** Taps the area row and picks the region as a user does in the picker it opens. */
    private static void pickArea(AddressActivity a, String... names) {
        // The picker runs as its own activity; each name is tapped through RegionTest.tap, then
        // its result code and intent are delivered to the address screen as the system would
        // deliver them.
        Ui.click(a, R.id.line_addAndEditAddress_area);
        Intent open = Ui.nextStarted(a);
        CitySelectActivity c = Ui.start(CitySelectActivity.class, open);
        for (String n : names) RegionTest.tap(c, n);
        shadowOf(a).receiveResult(open, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
    }

    private static void save(AddressActivity a, String toast) {
        Ui.click(a, R.id.tv_addAndEditAddress_add);
        // Calling equals on the expected text keeps a null toast from throwing while the wait
        // repeats.
        Ui.waitFor(() -> toast.equals(Ui.toast()));
    }

    @Test
    public void addsAnAddressWithItsRegionAndRefusesMissingOrBadFields() {
        AddressActivity a = Ui.start(AddressActivity.class, new Intent());
        list(a, 2);
        Ui.click(a, R.id.tv_manageAddress_add);
        // Checks run in this order: name, phone present, phone format (a seven-digit number
        // fails), area, street; each save reports only the first one that fails.
        save(a, "请填写收货人姓名");
        fill(a, "王五", "", "");
        save(a, "请填写手机号码");
        fill(a, "王五", "1380000", "");
        save(a, "手机号码格式不正确");
        fill(a, "王五", "13700000005", "");
        save(a, "请选择所在地区");
        pickArea(a, "浙江省", "杭州市", "西湖区");
        // The area line joins province, city and district names with no separator.
        assertEquals("浙江省杭州市西湖区", ((TextView) a.findViewById(R.id.tv_addAndEditAddress_area)).getText().toString());
        save(a, "请填写详细地址");
        // The ampersand in the street checks that the text comes back unchanged in both the list
        // and the store.
        fill(a, "王五", "13700000005", "文三路9号A&B座");
        save(a, "保存成功");
        // The new address is appended as row 2 with id 3, keeps the district id returned by the
        // picker, and is not made the default.
        RecyclerView rv = list(a, 3);
        assertEquals("浙江省杭州市西湖区文三路9号A&B座", text(row(rv, 2), R.id.tv_item_manageAddress_address));
        JsonObject s = stored(3);
        assertEquals("王五", s.get("consignee").getAsString());
        assertEquals(302, s.get("district").getAsInt());
        assertEquals(0, s.get("is_default").getAsInt());
    }

    @Test
    public void editsAnAddressInPlace() {
        AddressActivity a = Ui.start(AddressActivity.class, new Intent());
        // Editing row 1 swaps in the form prefilled from that address; the looper is drained so
        // the form is showing before its title, button, area and name are read.
        row(list(a, 2), 1).findViewById(R.id.tv_item_manageAddress_edit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("编辑收货地址", ((TextView) a.findViewById(R.id.tv_addAndEditAddress_title)).getText().toString());
        assertEquals("修改", ((TextView) a.findViewById(R.id.tv_addAndEditAddress_add)).getText().toString());
        assertEquals("北京市朝阳区", ((TextView) a.findViewById(R.id.tv_addAndEditAddress_area)).getText().toString());
        assertEquals("李四", ((EditText) a.findViewById(R.id.edit_addAndEditAddress_name)).getText().toString());
        fill(a, "李四", "13900000001", "建国路99号C&D座");
        save(a, "保存成功");
        RecyclerView rv = list(a, 2);
        // The row count already matches before the edit lands, so the wait is on the new text
        // itself; the unchanged city id shows the region survives an edit of the street alone.
        Ui.waitFor(() -> text(row(rv, 1), R.id.tv_item_manageAddress_address).equals("北京市朝阳区建国路99号C&D座"));
        assertEquals(201, stored(2).get("city").getAsInt());
    }

    @Test
    public void repliesArrivingAfterTheScreenIsLeftAreDropped() {
        // The activity is built through a controller so it can be destroyed while the save request
        // is still in flight.
        ActivityController<AddressActivity> ctl = Robolectric.buildActivity(AddressActivity.class, new Intent()).setup();
        AddressActivity a = ctl.get();
        list(a, 2);
        Ui.click(a, R.id.tv_manageAddress_add);
        fill(a, "王五", "13700000005", "文三路9号");
        pickArea(a, "浙江省", "杭州市", "西湖区");
        a.findViewById(R.id.tv_addAndEditAddress_add).performClick();
        ctl.pause().stop().destroy();
        // The record still reaches the backend after the screen is gone; Ui.settle then lets the
        // reply arrive at the destroyed activity, and the test passes if nothing throws.
        Ui.waitFor(() -> stored(3) != null);
        Ui.settle();

        ctl = Robolectric.buildActivity(AddressActivity.class, new Intent()).setup();
        // The same check for delete: row 1 of the three is address 2, and it is confirmed just
        // before the screen is destroyed.
        row(list(ctl.get(), 3), 1).findViewById(R.id.tv_item_manageAddress_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).runOneTask(); // the dialog hands the tap to its listener
        ctl.pause().stop().destroy();
        Ui.waitFor(() -> stored(2) == null);
        Ui.settle();
    }

    @Test
    public void addressAddedFromCheckoutReturnsWithItsRegionIds() {
        // With no saved addresses, checkout shows its no-address entry, and tapping it opens the
        // address screen in pick mode.
        StubBackend.seed("{\"addresses\":[]}");
        CheckOrderActivity check = Ui.start(CheckOrderActivity.class, new Intent().putExtra("pos", 0));
        Ui.waitFor(() -> check.findViewById(R.id.tv_checkOrder_noAddress).getVisibility() == View.VISIBLE);
        Ui.click(check, R.id.tv_checkOrder_noAddress);
        Intent open = Ui.nextStarted(check);
        AddressActivity a = Ui.start(AddressActivity.class, open);
        Ui.waitFor(() -> a.findViewById(R.id.tv_noData).getVisibility() == View.VISIBLE);
        Ui.click(a, R.id.tv_manageAddress_add);
        fill(a, "王五", "13700000005", "深南大道1号");
        pickArea(a, "广东省", "深圳市", "南山区");
        save(a, "保存成功");
        // Saving in pick mode finishes at once and returns the new address, carrying the province,
        // city and district ids the picker gave.
        assertTrue(a.isFinishing());
        AddressEntity e = (AddressEntity) shadowOf(a).getResultIntent().getSerializableExtra("address");
        assertEquals(1, e.getAddress_id());
        assertEquals(1, e.getProvince());
        assertEquals(16278, e.getCity());
        assertEquals(16279, e.getDistrict());
        shadowOf(check).receiveResult(open, 2, shadowOf(a).getResultIntent());
        assertEquals("广东省深圳市南山区深南大道1号", ((TextView) check.findViewById(R.id.tv_checkOrder_address)).getText().toString());
        // a Shenzhen address offers every delivery, the local ones too
        Ui.click(check, R.id.line_checkOrder_deliverySelect);
        // The delivery choices open in a dialog, and their list is read from the latest dialog
        // shown.
        RecyclerView ways = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.recycleview);
        assertEquals(5, ways.getAdapter().getItemCount());
    }
}
