/*
 * Shows one tab of the user's orders, chosen by the "pos" argument, as a paged list. loadData
 * posts the page number p with the user id and token through ConnUtils, and mHandler receives each
 * reply keyed by msg.what: reply 0 parses a page and appends it, reply 2 hands server payment data
 * to PayUtils, and reply 5 resets to page 0 and reloads. The item buttons pick their action from
 * each order's status code, and cancel, confirm and delete drop the row locally as soon as the
 * request is sent. Payment goes through selectPay, which stores payPos and payOrderPos for reply 2
 * and the pay listener to read later.
 */
package com.ixrazo.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.chinaums.pppay.unify.UnifyPayListener;
import com.chinaums.pppay.unify.UnifyPayPlugin;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.ixrazo.R;
import com.ixrazo.activity.BuyAfterActivity;
import com.ixrazo.activity.CommentOrderActivity;
import com.ixrazo.activity.LogisticsActivity;
import com.ixrazo.activity.OrderDetailActivity;
import com.ixrazo.activity.OrderSuccessActivity;
import com.ixrazo.adapter.ImgSelectFromAdapter;
import com.ixrazo.adapter.OrderListAdapter;
import com.ixrazo.bean.OrderEntity;
import com.ixrazo.bean.OrderGoodsEntity;
import com.ixrazo.http.HttpResult;
import com.ixrazo.listenner.RVBottomScrollListener;
import com.ixrazo.utils.ConnUtils;
import com.ixrazo.utils.PayUtils;
import com.ixrazo.utils.SharePreferenceUtils;
import com.ixrazo.views.LadinCodeDialog;
import com.ixrazo.views.MyItemDecoration;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderListFragment extends LazyLoadFragment implements View.OnClickListener,OrderListAdapter.OnItemClickListener {
    //订单列表类型
    private int pos;
    private static final String TAG = "cwr";
    private  TextView noData;
    /**
     * Backing list of the adapter, built on it in initView; click callbacks index this list
     * directly by position.
     */
    private  List<OrderEntity> al;
    private  RecyclerView mRecyclerView;
    //liebiao适配器
    private OrderListAdapter mOrderListAdapter;
    private Gson gson;
    /**
     * Next page number to request. It starts at 0, is set back to 0 for a full reload, and is
     * raised only after a successful reply, so a reply while it is 0 clears the list first.
     */
    private int p;
    /**
     * Whether more pages may exist. It is cleared when a page has fewer than 10 orders or the
     * first page is empty, and the scroll listener checks it before loading more.
     */
    private boolean  isNext=true;
    /**
     * String resource ids of the payment choices; their order here is the position that selectPay
     * switches on.
     */
    private List<Integer> imgFrom;
    private LayoutInflater inflater;
    /**
     * Payment chooser dialog currently open, or null once a choice has closed it.
     */
    private Dialog dialog;
    /**
     * Index of the chosen payment method, turned into a channel by PayUtils.getChannel when reply
     * 2 arrives.
     */
    private int payPos;
    //本页的支付结果回调，发起支付时重新登记，免得被其他页覆盖
    private UnifyPayListener payListener;
    //正在支付的订单位置
    private int payOrderPos;    @Override
    public int getLayout() {
        // Reads the tab index; Bundle.getInt gives 0, the all-orders tab, if the key is absent.
        pos=getArguments().getInt("pos");
        return R.layout.fragment_order_list;
    }

    /**
     * Builds the list and its adapter over al, the payment choice ids and scroll-driven paging,
     * then registers the pay result listener.
     */
    @Override
    public void initView(View view) {
        mRecyclerView= (RecyclerView) view.findViewById(R.id.rv_orderList);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL, false));
        al=new ArrayList<>();
        mOrderListAdapter=new OrderListAdapter(getActivity(),al,pos);
        mOrderListAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(mOrderListAdapter);
        noData= (TextView) view.findViewById(R.id.tv_orderList_noData);
        gson=new GsonBuilder().create();
        //支付方式
        imgFrom=new ArrayList<>();
        imgFrom.add(R.string.myOrder_alpay);
        imgFrom.add(R.string.myOrder_wechat);
        imgFrom.add(R.string.myOrder_yinLian);
        imgFrom.add(R.string.myOrder_balance);
        inflater=LayoutInflater.from(getActivity());
        // Loads the next page when the list is scrolled to the bottom, unless the last reply
        // showed there are no more.
        mRecyclerView.setOnScrollListener(new RVBottomScrollListener() {
            @Override
            public void getData() {
                if (isNext){
                    loadData();
                }
            }
        });
        // The listener is kept in payListener so selectPay can set it on the plugin again right
        // before each payment.
        UnifyPayPlugin.getInstance(getActivity()).setListener(payListener = new UnifyPayListener() {
            @Override
            public void onResult(String resultCode, String resultInfo) {
                // On success the row at payOrderPos, stored by selectPay when a method was picked,
                // is removed from the adapter without a reload.
                if (PayUtils.isOk(resultCode)){
                    Toast.makeText(getActivity(),R.string.checkOrder_success,Toast.LENGTH_SHORT).show();
                    mOrderListAdapter.getData().remove(payOrderPos);
                    mOrderListAdapter.notifyItemRemoved(payOrderPos);


                }else {
                    PayUtils.showErr(getActivity(),resultInfo);
                }
            }
        });
    }

    /**
     * Dispatches each ConnUtils reply by the what code its request passed; msg.obj is read as the
     * response body string.
     */
    private Handler mHandler=new Handler(){    @Override
    public void handleMessage(Message msg) {
        Type type;
        HttpResult<List<OrderEntity>> http;
        JSONObject jb;
        switch (msg.what){
            // Page reply, where status 1 means success. Example: with p=0 and 10 orders it clears
            // al, appends them and sets p to 1; a later page of 4 orders is appended and clears
            // isNext.
            case 0://data
                Log.i(TAG, "handleMessage: "+msg.obj);
                type=new TypeToken< HttpResult< List <OrderEntity> > >(){}.getType();
                http=gson.fromJson((String)msg.obj,type);
                if (http.getStatus()==1){
                    if (p==0){
                        al.clear();
                    }
                    // An empty first page shows the no-data text in place of the list; an empty
                    // later page takes the else path, stops paging and still raises p.
                    if (http.getResult().size()==0&&p==0){
                        //没有数据
                        noData.setVisibility(View.VISIBLE);
                        mRecyclerView.setVisibility(View.GONE);
                        isNext=false;
                    }else{
                        if (http.getResult().size()<10){
                            isNext=false;
                        }

                        p++;
                        mOrderListAdapter.addData(http.getResult());
                    }
                }
                break;
            // Cancel reply; it is only logged because the row was removed when the request was
            // sent.
            case 1://取消订单
                Log.i(TAG, "handleMessage: "+msg.obj);
                break;
            // Payment order reply: status 200 carries a result object whose JSON text goes to
            // PayUtils.pay with the channel for payPos, and any other status shows the server msg.
            case 2://分配支付方式 订单id
                Log.i(TAG, "handleMessage: "+msg.obj);
                try {
                    jb=new JSONObject((String)msg.obj);
                    if (jb.getInt("status")==200){
                        JSONObject result= jb.getJSONObject("result");
                        PayUtils.pay(getActivity(),PayUtils.getChannel(payPos),result.toString());
                    }else {
                        Toast.makeText(getActivity(),jb.optString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Confirm-receipt reply; the row was already removed on send, so the status is read
            // and nothing else follows.
            case 3:
                Log.i(TAG, "handleMessage: "+msg.obj);
                try {
                    jb=new JSONObject((String)msg.obj);
                    jb.getInt("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Delete reply, only logged, since the row was removed on send.
            case 4:
                Log.i(TAG, "handleMessage: "+msg.obj);
                break;
            // Balance payment reply: shows msg when status is 1, then resets to page 0 and reloads
            // the tab, even if the body could not be parsed.
            case 5:
                try {
                    jb=new JSONObject((String)msg.obj);
                    if (jb.getInt("status")==1){

                        Toast.makeText(getActivity(),jb.getString("msg"),Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                p=0;
                loadData();
                break;
        }
    }

    };
    /**
     * Each tab posts the same list request with the current page, user id and token. Tabs 1 to 4
     * add a type filter, any other pos sends nothing, and every reply arrives as what 0.
     */
    @Override
    public void loadData() {
        super.loadData();
        if (pos==0){
            //全部
            ConnUtils.post(
                    "https://www.shop.example/index.php?m=Api&c=User&a=getmobileOrderList",
                    "&p="+p+"&user_id="+SharePreferenceUtils.getUserId(getActivity())+"&token="+SharePreferenceUtils.getToken(getActivity())
                    ,mHandler,0);
        }
        if (pos==1){
            //待付款
            ConnUtils.post(
                    "https://www.shop.example/index.php?m=Api&c=User&a=getmobileOrderList",
                    "&p="+p+"&user_id="+SharePreferenceUtils.getUserId(getActivity())+"&token="+SharePreferenceUtils.getToken(getActivity())+"&type=WAITPAY"
                    ,mHandler,0);
        }
        if (pos==2){
            //待收货
            ConnUtils.post(
                    "https://www.shop.example/index.php?m=Api&c=User&a=getmobileOrderList",
                    "&p="+p+"&user_id="+SharePreferenceUtils.getUserId(getActivity())+"&token="+SharePreferenceUtils.getToken(getActivity())+"&type=WAITSENDRECEIVE"
                    ,mHandler,0);
        }
        if (pos==3){
            //待评价
            ConnUtils.post(
                    "https://www.shop.example/index.php?m=Api&c=User&a=getmobileOrderList",
                    "&p="+p+"&user_id="+SharePreferenceUtils.getUserId(getActivity())+"&token="+SharePreferenceUtils.getToken(getActivity())+"&type=WAITCCOMMENTFINISH"
                    ,mHandler,0);
        }

        if (pos==4){
            //售后
            ConnUtils.post(
                    "https://www.shop.example/index.php?m=Api&c=User&a=getmobileOrderList",
                    "&p="+p+"&user_id="+SharePreferenceUtils.getUserId(getActivity())+"&token="+SharePreferenceUtils.getToken(getActivity())+"&type=RETURNED"
                    ,mHandler,0);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){

        }
    }

    /**
     * Orders awaiting comment or finished open OrderSuccessActivity and all others open
     * OrderDetailActivity; both use request code 0, so onActivityResult reloads the list on
     * return.
     */
    @Override
    public void onItemClick(View v, int position) {
        Intent intent;
        if ("WAITCCOMMENT".equals(al.get(position).getOrder_status_code())||"FINISH".equals(al.get(position).getOrder_status_code())){
            intent=new Intent(getActivity(), OrderSuccessActivity.class);
            intent.putExtra("order",al.get(position) );
            startActivityForResult(intent,0);
        }else {
            intent=new Intent(getActivity(), OrderDetailActivity.class);
            intent.putExtra("order",al.get(position));
            startActivityForResult(intent,0);
        }
    }

    /**
     * Left button acts on the order's status: WAITPAY asks to cancel, WAITRECEIVE opens logistics,
     * and WAITCCOMMENT, WAITSEND or FINISH open the after-sale page. The checks are separate ifs
     * on the same row.
     */
    @Override
    public void onLeftClick(View v, final int position) {
        if ("WAITPAY".equals(al.get(position).getOrder_status_code())){
            //待支付左按钮
            AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.myOrder_isCancle);
            builder.setPositiveButton(R.string.myOrder_yes, new DialogInterface.OnClickListener() {    @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Sends the cancel request for the position captured when the button was tapped,
                // then removes that row at once without waiting for reply 1.
                ConnUtils.get("https://www.shop.example/index.php?m=Api&c=User&a=cancelOrder&" +
                        "user_id="+SharePreferenceUtils.getUserId(getActivity())+
                        "&order_id="+al.get(position).getOrder_id()+
                        "&token="+SharePreferenceUtils.getToken(getActivity()),mHandler,1);
                mOrderListAdapter.getData().remove(position);
                mOrderListAdapter.notifyDataSetChanged();
            }
            });
            builder.setNegativeButton(R.string.myOrder_no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });
            builder.show();
        }
        if ("WAITRECEIVE".equals(al.get(position).getOrder_status_code())){
            //待收货左按钮
            Intent intent = new Intent(getActivity(), LogisticsActivity.class);
            intent.putExtra("code",mOrderListAdapter.getData().get(position).getShipping_code());
            intent.putExtra("postid",mOrderListAdapter.getData().get(position).getInvoice_no());
            intent.putExtra("order",mOrderListAdapter.getData().get(position).getOrder_sn());
            intent.putExtra("name",mOrderListAdapter.getData().get(position).getShipping_name());
            intent.putExtra("url",mOrderListAdapter.getData().get(position).getGoods_list().get(0).getOriginal_img());
            startActivity(intent);
        }
        Log.i(TAG, "onLeftClick: "+al.get(position).getOrder_status_code());
        if ("WAITCCOMMENT".equals(al.get(position).getOrder_status_code())||"WAITSEND".equals(al.get(position).getOrder_status_code())||"FINISH".equals(al.get(position).getOrder_status_code())){
            //待评价退货/退款
            Intent intent = new Intent(getActivity(), BuyAfterActivity.class);
            intent.putExtra("goods_id",mOrderListAdapter.getData().get(position).getGoods_list().get(0).getGoods_id());
            intent.putExtra("order_id",mOrderListAdapter.getData().get(position).getOrder_id());
            intent.putExtra("order_sn",mOrderListAdapter.getData().get(position).getOrder_sn());

            startActivity(intent);
        }
    }

    /**
     * Right button acts on the order's status: pay, confirm receipt, show the pickup code,
     * comment, remind or show the pickup code, or delete.
     */
    @Override
    public void onRightClick(View v, final int position) {
        if ("WAITPAY".equals(al.get(position).getOrder_status_code())){
            //待付款右 1
            AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.myOrder_isPay);
            builder.setPositiveButton(R.string.myOrder_yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    //分配支付方式
                    selectPay(position);
                }
            });
            builder.setNegativeButton(R.string.myOrder_no, null);
            builder.show();
        }
        if ("WAITRECEIVE".equals(al.get(position).getOrder_status_code())){
            //待收货右 1 FINISH完成 WAITCCOMMENT待评价
            AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.myOrder_isConfirm);
            builder.setPositiveButton(R.string.myOrder_yes, new DialogInterface.OnClickListener() {    @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Confirm-receipt posts with reply code 3 and removes the row immediately.
                ConnUtils.post("https://www.shop.example/index.php?m=Api&c=User&a=orderConfirm",
                        "&user_id="+ SharePreferenceUtils.getUserId(getActivity())+
                                "&order_id="+al.get(position).getOrder_id()+
                                "&token="+ SharePreferenceUtils.getToken(getActivity())
                        ,mHandler,3);
                mOrderListAdapter.getData().remove(position);
                mOrderListAdapter.notifyItemRemoved(position);

            }
            });
            builder.setNegativeButton(R.string.myOrder_no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });
            builder.show();
        }
        if ("WAITZITI".equals(al.get(position).getOrder_status_code())){
            //待自提右 2  提货码
            final LadinCodeDialog ladinCodeDialog=new LadinCodeDialog(getActivity());
            ladinCodeDialog.setCode(al.get(position).getZiti_code());
            ladinCodeDialog.setAddress(al.get(position).getZiti_address());
            ladinCodeDialog.setTel(al.get(position).getZiti_phone());
            ladinCodeDialog.setLeftOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ladinCodeDialog.dismiss();
                }
            });
            ladinCodeDialog.show();
        }
        if ("WAITCCOMMENT".equals(al.get(position).getOrder_status_code())){
            //待评价右 3  评价
            Intent intent = new Intent(getActivity(), CommentOrderActivity.class);
            intent.putExtra("goods_id", al.get(position).getGoods_list().get(0).getGoods_id());
            intent.putExtra("order_id", al.get(position).getOrder_id());
            startActivityForResult(intent,0);
        }
        if ("WAITSEND".equals(al.get(position).getOrder_status_code())){
            //待发货 4提醒发货
           if (al.get(position).getShipping_name().equals("自提")){
               // 显示自提码
               final LadinCodeDialog ladinCodeDialog = new LadinCodeDialog(getActivity());
               // For orders whose shipping name equals the fixed self-pickup literal, the pickup
               // dialog is shown in place of a reminder.
               ladinCodeDialog.setCode(al.get(position).getZiti_code());
               ladinCodeDialog.setAddress(al.get(position).getZiti_address());
               ladinCodeDialog.setTel(al.get(position).getZiti_phone());
               ladinCodeDialog.setLeftOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View view) {
                       ladinCodeDialog.dismiss();
                   }
               });
               ladinCodeDialog.show();
           }else {
               // The toast shows before the reminder is sent; its reply uses code 100, which
               // mHandler has no case for, so the reply is dropped.
               Toast.makeText(getActivity(),"提醒成功",Toast.LENGTH_SHORT).show();
               ConnUtils.post("https://www.shop.example/index.php?m=Api&c=User&a=remind_order",
                       "&user_id="+SharePreferenceUtils.getUserId(getActivity())+"&order_id="+al.get(position).getOrder_id(),
                       mHandler,100

               );
           }
            

        }
        // Returned or cancelled orders can be deleted. The row goes as soon as the request is
        // sent, and reply 4 is only logged.
        if ("RETURNED".equals(al.get(position).getOrder_status_code())||"CANCEL".equals(al.get(position).getOrder_status_code())){
            //售后 5删除订单 取消
            AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.myOrder_isDelete);
            builder.setPositiveButton(R.string.myOrder_yes, new DialogInterface.OnClickListener() {    @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                ConnUtils.post(
                        "https://www.shop.example/index.php?m=Api&c=User&a=delOrder",
                        "&user_id="+SharePreferenceUtils.getUserId(getActivity())+"&order_id="+al.get(position).getOrder_id(),
                        mHandler,4
                );
                mOrderListAdapter.getData().remove(position);
                mOrderListAdapter.notifyItemRemoved(position);

            }
            });
            builder.setNegativeButton(R.string.myOrder_no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });
            builder.show();
        }


    }
    /**
     * Shows a dialog listing the payment methods from imgFrom. A pick records payPos and
     * payOrderPos, registers the pay listener again and requests payment for that order, then
     * closes the dialog.
     */
    private void selectPay(final int orderPosition){
        final View vv=inflater.inflate(R.layout.img_select_from,null,false);
        RecyclerView selectFrom= (RecyclerView) vv.findViewById(R.id.rv_img_select_form);
        selectFrom.setLayoutManager(new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL, false));
        selectFrom.addItemDecoration(new MyItemDecoration(getActivity(),LinearLayoutManager.VERTICAL));
        ImgSelectFromAdapter mImgSelectFromAdapter = new ImgSelectFromAdapter(getActivity(), imgFrom);
        selectFrom.setAdapter(mImgSelectFromAdapter);
        mImgSelectFromAdapter.setOnItemClickListener(new ImgSelectFromAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                payPos=position;
                payOrderPos=orderPosition;
                UnifyPayPlugin.getInstance(getActivity()).setListener(payListener);
                // The amount is sent in hundredths, rounded so floating error does not drop a
                // unit: an order_amount of 12.34 becomes 1234.
                double allPrice =  al.get(orderPosition).getOrder_amount();
                // Choices 0 and 2 post to the same endpoint with different channel values and
                // reply 2; choice 1 shows a notice only; choice 3 pays from the balance with reply
                // 5.
                if (position==0){
                    //alipay
                    ConnUtils.post("https://www.shop.example/index.php/api/payment/upacp",
                            "&orderno="+al.get(orderPosition).getOrder_sn()+"&amount="+Math.round(allPrice*100)+"&channel=alipay",mHandler,2);

                }else if (position==1){
                    //wechat
                    Toast.makeText(getActivity(),"微信支付暂时关闭，请选择其他方式支付",Toast.LENGTH_SHORT).show();

                }else if (position==2){
                    //yinlian upacp
                    ConnUtils.post("https://www.shop.example/index.php/api/payment/upacp",
                            "&orderno="+al.get(orderPosition).getOrder_sn()+"&amount="+Math.round(allPrice*100)+"&channel=upacp",mHandler,2);
                }else if (position==3){
                    //balance
                    ConnUtils.post(
                            "https://www.shop.example/index.php?m=Api&c=User&a=balance_pay",
                            "&order_id="+al.get(orderPosition).getOrder_id()+"&user_id="+SharePreferenceUtils.getUserId(getActivity()),
                            mHandler,5
                    );
                }
                // The chooser closes after every choice, the disabled one included.
                if (dialog!=null){
                    dialog.cancel();
                    dialog=null;
                }
            }
        });
        AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
        builder.setView(vv);
        // builder.show returns the dialog, which is kept so the item click can cancel it.
        dialog = builder.show();
    }
    /**
     * Any return with request code 0 restarts paging from page 0, whatever the result code, so the
     * first reloaded page replaces the list.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //订单详情返回或  评价
        if (requestCode==0){
            p=0;
            isNext=true;
            loadData();
        }
    }
}
