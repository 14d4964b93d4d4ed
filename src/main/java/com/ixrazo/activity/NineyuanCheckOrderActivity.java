/*
 * Shows a checkout screen for one goods item whose issue, id, price, name and image path arrive as
 * Intent extras, loads the user's default address and balance, then submits the order and starts
 * payment. All network replies, whether from ConnUtils, OkHttp or a raw thread, are posted to
 * mHandler and handled there on the main thread, keyed by the message's what code. Confirming
 * posts the order (code 1), which either finishes at once or calls pay() (code 2, then
 * PayUtils.pay). onResume polls the payment result (code 500) once orderNum is set. The handler
 * shares the money fields (allPrice, yunfeiqian, useMoney, zhifu, xufu), quanSelect, paySelect and
 * the order ids with the click handlers.
 */
package com.ixrazo.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.chinaums.pppay.unify.UnifyPayListener;
import com.chinaums.pppay.unify.UnifyPayPlugin;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.ixrazo.R;
import com.ixrazo.adapter.CheckOrderAdapter;
import com.ixrazo.base.BaseActivity;
import com.ixrazo.bean.AddressEntity;
import com.ixrazo.bean.DeliveryEntity;
import com.ixrazo.bean.QuanEntity;
import com.ixrazo.bean.ShopCarEntity;
import com.ixrazo.bean.User;
import com.ixrazo.bean.nineyuanorder;
import com.ixrazo.http.HttpResult;
import com.ixrazo.utils.ConnUtils;
import com.ixrazo.utils.PayUtils;
import com.ixrazo.utils.SharePreferenceUtils;
import com.ixrazo.utils.StringUtil;
import com.ixrazo.views.LoadingDialog;
import com.ixrazo.views.MyItemDecoration;
import com.ixrazo.views.NetworkImageHolderView1;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the change listener for the payment check boxes and as the click listener
 * for the address, coupon, delivery, back and confirm views.
 */
public class NineyuanCheckOrderActivity extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener, View.OnClickListener {
	private static final String TAG = "cwr";
	private RecyclerView mRecyclerView;
	private LinearLayout address;

	private TextView delivery, quanNum, quanE, yuE, goodsPrice, useQuanE,
			yunfei, needPay, nameAndPhone, detailAddress,
			addAddress, allPay;
	// 配送，可用优惠券个数，优惠券价格，使用优惠券价格，运费，总付款
	private EditText msg;
	/**
	 * Indexes 0, 1 and 2 map to the channel strings "alipay", "wx" and "upacp" in pay(); paySelect
	 * starts at 2 and holds the chosen index.
	 */
	private CheckBox payWay[];
	private AddressEntity mAddressEntity;
	private LoadingDialog loadingDialog;
	/**
	 * Names of these entries fill the delivery dialog, and getYunFei() reads the code at index
	 * deliverySelect, so that index must stay inside the list.
	 */
	private List<DeliveryEntity> deliveryEntities = new ArrayList<>();
	//支付方式
	private int paySelect = 2, deliverySelect, bankSelect, quanSelect = -1,
			posBuy, times;// 付款方式，配送，银行，优惠券
	/**
	 * Cart entry whose quantity may differ from buyNum: case 6 removes the difference from the
	 * cart, and onDestroy adds it back.
	 */
	private ShopCarEntity lastGoods;
	/**
	 * yunfeiqian is the shipping fee from case 3, allPrice the goods total, xufu the total after
	 * fee and coupon, and zhifu that total less useMoney when balance use is checked, floored at
	 * 0.
	 */
	private double yunfeiqian, allPrice, zhifu, xufu;
	private List<ShopCarEntity> al;
	private Gson gson;
	private LinearLayout quanLine;
	/**
	 * quanSelect indexes this list, and -1 means no coupon; case 4 fills it only with coupons that
	 * apply to allPrice.
	 */
	private List<QuanEntity> quans;
	private CheckOrderAdapter mCheckOrderAdapter;
	private CheckBox useYuE;
	private TextView points;
	private int buyNum;
	// 网络请求工具
	private OkHttpClient mOkHttpClient;
	/**
	 * Built as a field initializer while the activity is created on the main thread, so every
	 * reply, including those from background threads, is handled on the main thread and may touch
	 * views.
	 */
	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Runs after getUserInfo() sets user; it shows the balance and the amount still
				// owed, computed from user and price rather than from msg.obj.
				case 0: {
					Log.i(TAG, "0 handleooMessage: " + msg.obj);
					double user_money = user.getUser_money();
					yuE.setText(getString(R.string.mine_wallet_nine,
							StringUtil.formatPrice(user_money)));
					// Drops the first character of price before parsing, e.g. "¥19.90" gives
					// 19.90; with a balance of 5 the owed text becomes "¥ 14.90".
					String price_0 = price.substring(1);
					Double dprice_0 = Double.valueOf(price_0);
					double v = dprice_0 - user_money;
					if (v >= 0) {
						String s1 = StringUtil.formatPrice(v);
						needPay.setText("¥ " + s1);
					}else{
						// A balance at or above the price shows a zero amount instead of a
						// negative one.
						needPay.setText("¥ 0.00");
					}
					break;
				}
				// Reply to the receive_order post from the confirm dialog; the loading dialog
				// opened there is dismissed first, whatever the outcome.
				case 1:
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
						loadingDialog = null;
					}
					Log.i(TAG, "1 handleMessage: " + msg.obj);
					try {
						JSONObject jb = new JSONObject((String) msg.obj);
						Log.d(TAG, "submit order :" + jb.toString());
						if (jb.getInt("status") == 1) {
							String result = jb.getString("result");
							nineyuanorder nineyuanorder = gson.fromJson(result,
									nineyuanorder.class);
							// Setting orderId also locks onClick so that only the confirm button
							// still responds.
							orderId = "" + nineyuanorder.getOrder_id();
							ordernum =  nineyuanorder.getOrder_no();
							int is_balance = nineyuanorder.getIs_balance();
							// Stores the issue, order id, order number and user id, which case 112
							// later clears for the same issue and user.
							SharePreferenceUtils.setusernineyuanorder(NineyuanCheckOrderActivity.this,"" + issue,"" + orderId,
									"" + ordernum,"" + SharePreferenceUtils.getUserId(NineyuanCheckOrderActivity.this));
								// is_balance 1 means nothing is left to pay by channel, so the
								// success screen opens, result code 100 is returned and this
								// screen closes.
								if (is_balance == 1) {
									Toast.makeText(NineyuanCheckOrderActivity.this, R.string.checkOrder_success, Toast.LENGTH_SHORT).show();
									Intent intent = new Intent(NineyuanCheckOrderActivity.this, NineyuanCHECKokActivity.class);
									startActivity(intent);
									setResult(100);
									NineyuanCheckOrderActivity.this.finish();
								}else {
									String pay_code = "balance";
									String yue = yuE.getText().toString();
									String replace = yue.replace("余额", "");
									Double last = Double.valueOf(replace);
									String replace2 = price.substring(1);
									Double dprice = Double.valueOf(replace2);
									if (payWay[0].isChecked()){
										pay_code = "alipay";
									}
									if (payWay[1].isChecked()){
										pay_code = "wx";
									}
									if (payWay[2].isChecked()){
										pay_code = "upacp";
									}
									String params = "&orderno=" + ordernum + "&amount=" + (dprice - last) * 100 + "&channel=" + pay_code;
									Log.w("gegeda", "params = " + params);
									// pay() takes the channel from paySelect rather than from the
									// check box states read above.
									pay(ordernum);
								}
						} else {// 其他错误提示
							if (jb.getString("msg") != null
									&& jb.getString("msg").length() > 0) {
								Toast.makeText(NineyuanCheckOrderActivity.this,
										jb.getString("msg"), Toast.LENGTH_SHORT)
										.show();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				// Reply to the payment request from pay(); this endpoint signals success with
				// status 200, unlike the others, which use 1, and its result object is handed
				// unchanged to PayUtils.pay.
				case 2:
					Log.i(TAG, "2 handlddeMessage: " + msg.obj);
					try {
						JSONObject jb = new JSONObject((String) msg.obj);
						if (jb.getInt("status") == 200) {
							JSONObject result = jb.getJSONObject("result");
							PayUtils.pay(NineyuanCheckOrderActivity.this,
									PayUtils.getChannel(paySelect),
									result.toString());
						} else {
							Toast.makeText(NineyuanCheckOrderActivity.this,
									jb.optString("msg"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				// Reply to getYunFei() with the shipping fee; the totals are recomputed with or
				// without the chosen coupon.
				case 3:
					Log.i(TAG, "3 handleMessage3: " + msg.obj);
					try {
						JSONObject jb = new JSONObject((String) msg.obj);
						if (jb.getInt("status") == 1) {
							yunfeiqian = jb.getDouble("result");
							yunfei.setText(getString(R.string.checkOrder_price,
									yunfeiqian));
							// e.g. allPrice 20, fee 5, no coupon, balance checked with useMoney
							// 10: pri is 25 and zhifu is 15.
							if (quanSelect == -1) {
								double pri = allPrice + yunfeiqian;
								if (useYuE.isChecked()) {
									if (useMoney > pri) {
										zhifu = 0.00;
									} else {
										zhifu = pri - useMoney;
									}
								} else {
									zhifu = pri;
								}
								xufu = pri;
							}else {
								double d1 = allPrice;
								double v1 = yunfeiqian + d1;
								double pri = v1 - quans.get(quanSelect).getMoney();
								if (useYuE.isChecked()) {
									if (useMoney > pri) {
										zhifu = 0.00;
									} else {
										zhifu = pri - useMoney;
									}
								} else {
									zhifu = pri;
								}
								xufu = pri;
							}
							needPay.setText(getString(R.string.checkOrder_price, xufu));
							allPay.setText(getString(R.string.checkOrder_price, zhifu));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				// Reply to getQuan() with the user's coupons; matching ones are appended to quans,
				// and the first is selected automatically.
				case 4: {
					Log.i(TAG, "quan: " + msg.obj);
					Type type = new TypeToken<HttpResult<List<QuanEntity>>>() {
					}.getType();
					HttpResult<List<QuanEntity>> http = gson.fromJson(
							(String) msg.obj, type);
					if (http.getStatus() == 1) {
						List<QuanEntity> qua = http.getResult();
						for (int i = 0; i < qua.size(); i++) {
							// Only coupons with type2 equal to 0 whose condition is strictly below
							// allPrice are kept; a condition equal to the goods total is dropped.
							if (qua.get(i).getType2() == 0) {
								if (qua.get(i).getCondition() < allPrice) {
									quans.add(qua.get(i));
								}
							}
						}
						quanNum.setText(getString(R.string.checkOrder_quanNum, quans.size() + ""));
						// With no usable coupon, the totals are set without a discount, and the
						// break leaves the switch early so quanSelect stays -1.
						if (quans.size() == 0) {
							double pri = allPrice + yunfeiqian;
							if (useYuE.isChecked()) {
								if (useMoney > pri) {
									zhifu = 0.00;
								} else {
									zhifu = pri - useMoney;
								}
							} else {
								zhifu = pri;
							}
							xufu = pri;
							needPay.setText(getString(R.string.checkOrder_price, xufu));
							allPay.setText(getString(R.string.checkOrder_price, zhifu));
							break;
						}
						// Defaults to the first matching coupon; the coupon dialog shows this as
						// its second row, because row 0 means no coupon.
						quanSelect = 0;
						quanE.setText(getString(R.string.checkOrder_price1, quans.get(quanSelect).getMoney() + ""));
						useQuanE.setText(getString(R.string.checkOrder_price1, quans.get(quanSelect).getMoney() + ""));
						double d = allPrice;
						double v = yunfeiqian + d;
						double pri = v - quans.get(quanSelect).getMoney();

						if (useYuE.isChecked()) {
							if (useMoney > pri) {
								zhifu = 0.00;
							} else {
								zhifu = pri - useMoney;
							}
						} else {
							zhifu = pri;
						}
						xufu = pri;
						String s = StringUtil.formatPrice(xufu);
						String s1 = StringUtil.formatPrice(zhifu);
						// These two views receive bare formatted numbers here, while the other
						// cases fill them through the checkOrder_price resource.
						needPay.setText(s);
						allPay.setText(s1);
					}
					break;
				}
				// Counts down times; the cart is adjusted only when the last pending message
				// arrives and times reaches 0.
				case 6:
					times--;
					if (times == 0) {
						// If the whole cart quantity is bought, the cart is reloaded into case 0;
						// otherwise the unbought rest is first removed through reduceCart_mobile,
						// and case 7 reloads afterwards.
						if (buyNum == lastGoods.getGoods_num()) {
							ConnUtils.post(
									"https://www.mall.example/index.php?m=Api&c=Cart&a=cart2",
									"&user_id="
											+ SharePreferenceUtils
											.getUserId(NineyuanCheckOrderActivity.this)
											+ "&token="
											+ SharePreferenceUtils
											.getToken(NineyuanCheckOrderActivity.this),
									mHandler, 0);
						} else {
							// Turns the spec key into a bracketed list, e.g. "12_34" becomes
							// "[12,34]", and an empty key gives "[]".
							String[] str = lastGoods.getSpec_key().split("_");
							String ss = "[";
							for (int i = 0; i < str.length; i++) {
								if (i == str.length - 1) {
									ss += str[i] + "]";
								} else {
									ss += str[i] + ",";
								}
							}
							ConnUtils.post(
									"https://www.mall.example/index.php?m=Api&c=Cart&a=reduceCart_mobile",
									"&goods_id=" + lastGoods.getGoods_id()
											+ "&goods_num="
											+ (lastGoods.getGoods_num() - buyNum)
											+ "&goods_spec=" + ss
											+ "&unique_id="
											+ SharePreferenceUtils
											.getDevice(NineyuanCheckOrderActivity.this)
											+ "&user_id="
											+ SharePreferenceUtils
											.getUserId(NineyuanCheckOrderActivity.this)
											+ "&token="
											+ SharePreferenceUtils
											.getToken(NineyuanCheckOrderActivity.this),
									mHandler, 7);
						}
					}
					break;
				// Runs after the cart reduction from case 6 and reloads the cart into case 0.
				case 7:
					ConnUtils.post(
							"https://www.mall.example/index.php?m=Api&c=Cart&a=cart2",
							"&user_id="
									+ SharePreferenceUtils
									.getUserId(NineyuanCheckOrderActivity.this)
									+ "&token="
									+ SharePreferenceUtils
									.getToken(NineyuanCheckOrderActivity.this),
							mHandler, 0);
					break;
				// Reply to getOrder() with the order detail; its order_sn is passed to pay() to
				// start payment.
				case 8:
					try {
						JSONObject jsonObject = new JSONObject((String) msg.obj);
						if (jsonObject.getInt("status") == 1) {
							JSONObject item = jsonObject.getJSONObject("result");
							String orderSn = item.getString("order_sn");
							pay(orderSn);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				// Reply to the addCart_mobile post from onDestroy, which is only logged.
				case 9:
					Log.i(TAG, (String) msg.obj);
					break;
				// On status 1, shows the server message, closes this screen and opens
				// MyOrderActivity at tab position 2.
				case 10:
					try {
						JSONObject jb = new JSONObject((String) msg.obj);
						if (jb.getInt("status") == 1) {
							Toast.makeText(NineyuanCheckOrderActivity.this, jb.getString("msg"), Toast.LENGTH_SHORT).show();
							finish();
							Intent intent = new Intent(NineyuanCheckOrderActivity.this, MyOrderActivity.class);
							intent.putExtra("pos", 2);
							startActivity(intent);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				// Reply to getData() with the address list; an empty result shows the add-address
				// prompt instead of the address panel.
				case 110:
					try {
						JSONObject jb = new JSONObject((String) msg.obj);
						if (jb.getInt("status") == 1) {
							// Parses with the raw HttpResult class only to check whether the
							// result is empty, before parsing again with the typed list.
							if (TextUtils.isEmpty(gson.fromJson((String) msg.obj, HttpResult.class).getResult().toString())) {
								addAddress.setVisibility(View.VISIBLE);
								address.setVisibility(View.GONE);
							} else {
								Gson gson = new Gson();
								Type type = new TypeToken<HttpResult<List<AddressEntity>>>() {
								}.getType();
								HttpResult<List<AddressEntity>> http = gson.fromJson((String) msg.obj, type);
								if (http != null) {
									List<AddressEntity> result = http.getResult();
									if (result != null && result.size() > 0) {
										addAddress.setVisibility(View.GONE);
										address.setVisibility(View.VISIBLE);
										// Takes the first entry with is_default 1; with no default
										// entry, the panel is shown but mAddressEntity and the
										// texts keep their earlier values.
										for (int i = 0; i < result.size(); i++) {
											if (result.get(i).getIs_default() == 1) {
												mAddressEntity = result.get(i);
												if (mAddressEntity.getCity_name().equals("市辖区")) {
													// When the city name equals "市辖区", it is left out of
													// the shown address, as in onActivityResult.
													detailAddress.setText(mAddressEntity.getProvince_name() + mAddressEntity.getDistrict_name() + mAddressEntity.getAddress());
												} else {
													detailAddress.setText(mAddressEntity.getProvince_name() + mAddressEntity.getCity_name() + mAddressEntity.getDistrict_name() + mAddressEntity.getAddress());
												}
												nameAndPhone.setText(mAddressEntity.getConsignee() + "  " + mAddressEntity.getMobile());
												break;
											}
										}
									} else {
										addAddress.setVisibility(View.VISIBLE);
										address.setVisibility(View.GONE);
									}
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				// On status 1, clears the stored order record for this issue and user, then opens
				// the success screen.
				case 112:
					try {
						JSONObject jb = new JSONObject((String) msg.obj);
						if (jb.getInt("status") == 1) {
							Log.w("112", "jb = " + jb.toString());
							SharePreferenceUtils.clearorder(NineyuanCheckOrderActivity.this,"" + issue,
									"" + SharePreferenceUtils.getUserId(NineyuanCheckOrderActivity.this));
							Intent intent = new Intent(NineyuanCheckOrderActivity.this, NineyuanCHECKokActivity.class);
							startActivity(intent);
							setResult(100);
							NineyuanCheckOrderActivity.this.finish();
						} else {
							Log.w("112", "jb = " + jb.toString());
							String msg1 = jb.getString("msg");
							Toast.makeText(NineyuanCheckOrderActivity.this, "" + msg1, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				// Result of the onResume poll; PayUtils.payResult2 decides which callback runs.
				case 500:
					PayUtils.payResult2(msg.obj.toString(), new PayUtils.PayResultCallback() {
						@Override
						public void onSucceed() {
							Intent intent = new Intent(NineyuanCheckOrderActivity.this, NineyuanCHECKokActivity.class);
							startActivity(intent);
							setResult(100);
							NineyuanCheckOrderActivity.this.finish();
						}

						@Override
						public void onFail(String errorMessage) {
							PayUtils.showErr(NineyuanCheckOrderActivity.this, errorMessage);
						}
					});
					break;
			}
		}
	};

	private TextView goods_name,goods_price;
	private ConvenientBanner goods_goodsDetail;
	private int goods_id;
	private String goods_name1,img;
	private String price;
	private long issue;
	private User user;
	private double useMoney;
	private String orderId;
	private String ordernum;
	private String orderNum;// 订单号

	@Override
	protected int getContentViewId() {
		return R.layout.activity_nineyuan_check_order;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts the address download on its own thread; its reply only reaches mHandler after
		// onCreate returns, so init() has already bound the views it fills.
		getData();
		// Must be built before getUserInfo(), which uses this client.
		mOkHttpClient = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).build();
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Reads every extra without a null check, so this activity needs an extras Bundle with
		// these keys; price must keep its leading character, because later parsing drops it.
		issue = bundle.getLong("issue");
		goods_id = bundle.getInt("goods_id");
		price = bundle.getString("price");
		goods_name1 = bundle.getString("goods_name");
		img = bundle.getString("img");
		getUserInfo();// 获取用户信息
		init();

		// Handles the result of the unified payment plugin: success opens the success screen with
		// result 100, anything else shows the error text.
		UnifyPayPlugin.getInstance(this).setListener(new UnifyPayListener() {
			@Override
			public void onResult(String resultCode, String resultInfo) {
				if (PayUtils.isOk(resultCode)) {
					Intent intent = new Intent(NineyuanCheckOrderActivity.this, NineyuanCHECKokActivity.class);
					startActivity(intent);
					setResult(100);
					NineyuanCheckOrderActivity.this.finish();
				} else {
					PayUtils.showErr(NineyuanCheckOrderActivity.this, resultInfo);
				}
			}
		});
	}

	//获取用户信息
	private void getUserInfo() {
		// Posts only the user id; the reply arrives on an OkHttp worker thread.
		RequestBody requestBody = new FormBody.Builder()
				.add("user_id", "" + SharePreferenceUtils.getUserId(NineyuanCheckOrderActivity.this))
				.build();
		//创建一个请求对象
		Request request = new Request.Builder()
				.post(requestBody)
				.url("https://www.mall.example/index.php?m=Home&c=Api&a=userInfo")
				.build();
		//发送请求获取响应
		mOkHttpClient.newCall(request).enqueue(new Callback() {
			// A network failure is ignored, so the balance and owed amount keep their layout
			// values.
			@Override
			public void onFailure(Call call, IOException e) {

			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {

				Gson gson = new Gson();
				Type type = new TypeToken<HttpResult<User>>() {
				}.getType();
				// Only status 1 sets user; the view update is then moved to the main thread by
				// sending empty message 0.
				HttpResult<User> http = gson.fromJson(response.body().string(), type);
				if (http.getStatus() == 1) {
					user = http.getResult();
					mHandler.sendEmptyMessage(0);
				}
			}
		});
	}

	/**
	 * Binds every view and listener, fills the banner with the single image at the site host plus
	 * img, and creates gson and quans, which the handler cases need.
	 */
	private void init() {

		goods_goodsDetail = (ConvenientBanner)findViewById(R.id.goods_goodsDetail);//轮播图
		goods_name = (TextView)findViewById(R.id.goods_name);
		goods_name.setText(goods_name1);
		goods_price = (TextView)findViewById(R.id.goods_price);
		goods_price.setText(""+price);

		//设置轮播图
		String imgUrl = "https://www.mall.example"+ img;
		// The banner gets a one-element list, so it shows only this image.
		final List<String> imgUrlList = new ArrayList<>();
		imgUrlList.add(imgUrl);
		goods_goodsDetail.setPages(new CBViewHolderCreator<NetworkImageHolderView1>() {
			@Override
			public NetworkImageHolderView1 createHolder() {
				return new NetworkImageHolderView1();
			}
		}, imgUrlList);

		address = (LinearLayout) findViewById(R.id.line_checkOrder_address);
		address.setOnClickListener(this);
		nameAndPhone = (TextView) findViewById(R.id.tv_checkOrder_nameAndphone);
		detailAddress = (TextView) (findViewById(R.id.tv_checkOrder_address));
		addAddress = (TextView) findViewById(R.id.tv_checkOrder_noAddress);
		addAddress.setOnClickListener(this);
		points = (TextView) findViewById(R.id.tv_checkOrder_points);
		mRecyclerView = (RecyclerView) findViewById(R.id.rv_checkOrder_);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
		mRecyclerView.addItemDecoration(new MyItemDecoration(this, LinearLayoutManager.VERTICAL));
		al = new ArrayList<>();
		// The adapter gets the empty list al and posBuy, which is still 0 here.
		mCheckOrderAdapter = new CheckOrderAdapter(this, al, posBuy);
		mRecyclerView.setAdapter(mCheckOrderAdapter);
		delivery = (TextView) findViewById(R.id.tv_checkOrder_delivery);		//配送
		quanNum = (TextView) findViewById(R.id.tv_checkOrder_canUseQuan);	//优惠券
		quanE = (TextView) findViewById(R.id.tv_checkOrder_quanE);
		yuE = (TextView) findViewById(R.id.tv_checkOrder_yuE);
		msg = (EditText) findViewById(R.id.edit_checkOrder_msg);
		goodsPrice = (TextView) findViewById(R.id.tv_checkOrder_goodsPrice);
		// Shows allPrice as it stands when init() runs; the handler cases change the totals but
		// not this view.
		goodsPrice.setText(getString(R.string.checkOrder_price, allPrice));
		useQuanE = (TextView) findViewById(R.id.tv_checkOrder_useQuanE);
		yunfei = (TextView) findViewById(R.id.tv_checkOrder_yunfei);
		needPay = (TextView) findViewById(R.id.tv_checkOrder_needPay);		//支付
		payWay = new CheckBox[3];		//支付方式
		payWay[0] = (CheckBox) findViewById(R.id.check_checkOrder_alipay);	//支付方式_支付宝
		payWay[1] = (CheckBox) findViewById(R.id.check_checkOrder_weChat);  //支付方式_微信
		payWay[2] = (CheckBox) findViewById(R.id.check_checkOrder_fastPay);	//支付方式_快捷支付
		useYuE = (CheckBox) findViewById(R.id.check_checkOrder_yuE);
		for (int i = 0; i < payWay.length; i++) {
			payWay[i].setOnCheckedChangeListener(this);
		}
		// Checking box 0 fires onCheckedChanged while paySelect is still 2, which unchecks the
		// third box and ends with paySelect 0.
		payWay[0].setChecked(true);
		quanLine = (LinearLayout) findViewById(R.id.line_checkOrder_quan);
		quanLine.setOnClickListener(this);
		findViewById(R.id.backup).setOnClickListener(this);
		allPay = (TextView) findViewById(R.id.tv_checkOrder_allNeedPay);
		allPay.setText(price);
		findViewById(R.id.tv_checkOrder_confirm).setOnClickListener(this);
		findViewById(R.id.line_checkOrder_deliverySelect).setOnClickListener(this);
		gson = new GsonBuilder().create();//json解析
		quans = new ArrayList<>();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (android.R.id.home == item.getItemId()) {
			finish();
		}

		// Returns true for every item, not just the home item.
		return true;
	}

	/**
	 * Makes the three boxes act as one choice: the chosen box is made unclickable so a tap can't
	 * uncheck it, and the earlier one is unchecked and made clickable.
	 */
	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean ischeck) {
		// ischeck is ignored, so unchecking the earlier box re-enters this method for that box
		// first; e.g. choosing box 0 while paySelect is 2 runs the box 2 branch, then this outer
		// branch sets paySelect to 0.
		switch ((compoundButton.getId())) {
			case R.id.check_checkOrder_alipay:
				payWay[paySelect].setChecked(false);
				payWay[paySelect].setClickable(true);
				payWay[0].setClickable(false);
				paySelect = 0;
				break;
			// Keeps the current choice checked, unchecks box 1 and shows a notice, so paySelect
			// never becomes 1 through this listener.
			case R.id.check_checkOrder_weChat:
				payWay[paySelect].setChecked(true);
				payWay[paySelect].setClickable(true);
				payWay[1].setChecked(false);
				Toast.makeText(this, "微信支付暂时关闭，请选择其他方式支付", Toast.LENGTH_SHORT).show();
				break;
			case R.id.check_checkOrder_fastPay:
				payWay[paySelect].setChecked(false);
				payWay[paySelect].setClickable(true);
				payWay[2].setClickable(false);
				paySelect = 2;
				break;
		}
	}

	@Override
	public void onClick(View view) {
		// Once an order exists, every view but the confirm button only shows a notice.
		if (orderId != null && view.getId() != R.id.tv_checkOrder_confirm) {
			//已经生成订单只允许做付款方式修改
			Toast.makeText(this, "订单已生成，只能修改支付方式", Toast.LENGTH_SHORT).show();
		} else {
			switch (view.getId()) {
				case R.id.backup:
					finish();
					break;
				case R.id.line_checkOrder_address:
					// Request code 0; the answer is read from resultCode in onActivityResult.
					Intent intet = new Intent(this, AddressActivity.class);
					intet.putExtra("p", 2);
					intet.putExtra("id", mAddressEntity == null ? 0 : mAddressEntity.getAddress_id());
					intet.putExtra("fromOrder", 1);
					startActivityForResult(intet, 0);
					break;
				case R.id.tv_checkOrder_noAddress:
					Intent intent1 = new Intent(this, AddressActivity.class);
					intent1.putExtra("p", 1);
					intent1.putExtra("fromOrder", 1);
					startActivityForResult(intent1, 0);
					break;
				// Opens a single-choice list of delivery names with deliverySelect pre-selected;
				// picking one only updates the label and index, and the fee is not requested here.
				case R.id.line_checkOrder_deliverySelect:
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					String[] dels = new String[deliveryEntities.size()];
					for (int i = 0; i < deliveryEntities.size(); i++) {
						dels[i] = deliveryEntities.get(i).getName();
					}
					builder.setSingleChoiceItems(dels,
							deliverySelect,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
									delivery.setText(deliveryEntities.get(i).getName());
									deliverySelect = i;
									dialogInterface.cancel();
								}
							});
					builder.show();
					break;
				case R.id.line_checkOrder_quan:
					if (quans != null && !quans.isEmpty()) {
						AlertDialog.Builder buildera = new AlertDialog.Builder(
								this);
						// Row 0 is the no-coupon row, so the list has one more row than quans, and
						// quanSelect + 1 pre-selects the current choice, with -1 mapping to row 0.
						String[] quanNu = new String[quans.size() + 1];
						quanNu[0] = "不使用优惠券";
						for (int i = 0; i < quans.size(); i++) {
							quanNu[i + 1] = getString(R.string.quan_money, quans.get(i).getMoney() + "");
						}

						buildera.setSingleChoiceItems(quanNu,
								quanSelect + 1,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialogInterface, int i) {
										double money = 0.00;
										// Converts the row back to a list index, e.g. row 2
										// selects quans index 1, and row 0 sets -1 with a discount
										// of 0.
										quanSelect = i - 1;
										if (i > 0) {
											money = quans.get(quanSelect)
													.getMoney();
										}
										quanE.setText(getString(R.string.checkOrder_price1, StringUtil.formatPrice(money)));
										useQuanE.setText(getString(R.string.checkOrder_price1, StringUtil.formatPrice(money)));
										// Recomputes from allPrice and yunfeiqian with the new
										// discount; here both views show zhifu, and xufu is left
										// as it was.
										double pri = allPrice
												+ yunfeiqian - money;
										if (useYuE.isChecked()) {
											if (useMoney > pri) {
												zhifu = 0.00;
											} else {
												zhifu = pri - useMoney;
											}
										} else {
											zhifu = pri;
										}
										needPay.setText(getString(R.string.checkOrder_price, zhifu));
										allPay.setText(getString(R.string.checkOrder_price, zhifu));
										dialogInterface.cancel();
									}
								});
						buildera.show();
					} else {
						Toast.makeText(this, "无可用优惠券", Toast.LENGTH_SHORT)
								.show();
					}
					break;
				case R.id.tv_checkOrder_confirm:
					// An address is required, because the order post reads its fields.
					if (mAddressEntity == null) {
						Toast.makeText(this, "收获地址必须填写", Toast.LENGTH_SHORT).show();
					} else {
						AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
						builder1.setMessage(R.string.checkOrder_isSubmit);
						builder1.setPositiveButton(R.string.checkOrder_yes, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								// The amount sent is price without its first character, e.g.
								// "¥19.90" sends 19.9.
								String replace2 = price.substring(1);
								Double dprice = Double.valueOf(replace2);
								StringBuilder sb = new StringBuilder();
								// The address id is sent under the zipcode key, and the values are
								// appended without URL encoding.
								sb.append("&user_id=").append(SharePreferenceUtils.getUserId(NineyuanCheckOrderActivity.this))
										.append("&issue=").append(issue)
										.append("&goods_id=").append(goods_id + "")
										.append("&address=").append(mAddressEntity.getAddress())
										.append("&accept_name=").append(mAddressEntity.getConsignee())
										.append("&accept_mobile=").append(mAddressEntity.getMobile())
										.append("&zipcode=").append(mAddressEntity.getAddress_id())
										.append("&total_amount=").append(dprice);
								// The reply goes to case 1, which also dismisses the loading
								// dialog shown next.
								ConnUtils.post("https://www.mall.example/index.php?m=Api&c=nine&a=receive_order", sb.toString(), mHandler, 1);
								loadingDialog = new LoadingDialog(NineyuanCheckOrderActivity.this);
								loadingDialog.show();
							}
						});
						builder1.setNegativeButton(R.string.checkOrder_no, null);
						builder1.show();
					}
					break;
			}
		}
	}

	/**
	 * Stores the order id, which locks onClick, disables the message field, and requests the order
	 * detail into case 8.
	 */
	private void getOrder(String orderId) {
		this.orderId = orderId;
		// 获取订单信息
		msg.setEnabled(false);
		ConnUtils.post("https://www.mall.example/index.php?m=Api&c=User&a=getOrderDetail",
				"&user_id=" + SharePreferenceUtils.getUserId(this) + "&id=" + this.orderId + "&token=" + SharePreferenceUtils.getToken(this),
				mHandler,
				8);
	}

	/**
	 * Saves orderNum so onResume starts polling, then requests payment data for the chosen channel
	 * into case 2.
	 */
	private void pay(String orderNum) {
		this.orderNum = orderNum;
		Log.i(TAG, "pay: " + orderNum);
		String payMethod = null;
		if (paySelect == 0) {
			payMethod = "alipay";
		}
		if (paySelect == 1) {
			payMethod = "wx";
		}
		if (paySelect == 2) {
			payMethod = "upacp";
		}
		// Strips the first character of price and the prefix "余额 " from the balance text before
		// parsing both.
		String replace2 = price.trim().substring(1);
		Double dprice = Double.valueOf(replace2);
		String yue = yuE.getText().toString();
		String replace = yue.replace("余额 ", "");
		Double last = Double.valueOf(replace);
		double others = dprice - last;
		// Rounds to whole cents, so a price of 19.90 and a balance of 5.00 give 1490, even when
		// the subtraction gives a value such as 1489.9999.
		long v = Math.round(others * 100);
		ConnUtils.post("https://www.mall.example/index.php/api/payment/upacp", "&orderno=" + orderNum + "&amount=" + v + "&channel=" + payMethod, mHandler, 2);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Polls only after pay() has stored an order number, e.g. on return from a payment app,
		// and does so on every later resume.
		if (!TextUtils.isEmpty(orderNum)) {
			ConnUtils.get("https://www.mall.example/index.php/api/payment/pay_result?order_sn=" + orderNum, mHandler, 500);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Switches on resultCode, not requestCode: 1 reloads the cart, 2 takes the address chosen
		// in AddressActivity, 3 clears it.
		switch (resultCode) {
			case 1:
				ConnUtils.post(
						"https://www.mall.example/index.php?m=Api&c=Cart&a=cart2",
						"&user_id="
								+ SharePreferenceUtils.getUserId(this)
								+ "&token="
								+ SharePreferenceUtils.getToken(this), mHandler,
						0);
				break;
			// Expects a Serializable AddressEntity under the "address" extra; the city rule
			// matches case 110.
			case 2:
				addAddress.setVisibility(View.GONE);
				address.setVisibility(View.VISIBLE);
				mAddressEntity = (AddressEntity) data.getSerializableExtra("address");
				if (mAddressEntity.getCity_name().equals("市辖区")) {
					detailAddress.setText(mAddressEntity
							.getProvince_name()
							+ mAddressEntity.getDistrict_name()
							+ mAddressEntity.getAddress());
				} else {
					detailAddress.setText(mAddressEntity
							.getProvince_name()
							+ mAddressEntity.getCity_name()
							+ mAddressEntity.getDistrict_name()
							+ mAddressEntity.getAddress());
				}
				nameAndPhone.setText(mAddressEntity.getConsignee()
						+ "  "
						+ mAddressEntity.getMobile());
				break;
			case 3:
				mAddressEntity = null;
				addAddress.setVisibility(View.VISIBLE);
				address.setVisibility(View.GONE);
				break;
		}
	}

	/**
	 * Requests the user's coupons into case 4, which filters them against allPrice.
	 */
	private void getQuan() {
		ConnUtils
				.get("https://www.mall.example/index.php?m=Api&c=User&a=userinfoCoupon&user_id="
								+ SharePreferenceUtils.getUserId(this) + "&token="
								+ SharePreferenceUtils.getToken(this), mHandler,
						4);

	}

	/**
	 * Needs a chosen address and a delivery entry at deliverySelect; the fee reply goes to case 3.
	 */
	private void getYunFei() {
		ConnUtils.post("https://www.mall.example/index.php?m=Api&c=Cart&a=shipping_price",
				"&shipping_code="
						+ deliveryEntities.get(deliverySelect).getCode()
						+ "&province="
						+ mAddressEntity.getProvince_name() + "&city="
						+ mAddressEntity.getCity_name() + "&district="
						+ mAddressEntity.getDistrict_name(), mHandler, 3);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Puts back into the cart the quantity that was not bought, e.g. goods_num 5 and buyNum 2
		// re-add 3, with the same bracketed spec format as case 6.
		if (lastGoods != null) {
			if (buyNum != lastGoods.getGoods_num()) {
				String[] str = lastGoods.getSpec_key().split("_");
				String ss = "[";
				for (int i = 0; i < str.length; i++) {
					if (i == str.length - 1) {
						ss += str[i] + "]";
					} else {
						ss += str[i] + ",";
					}
				}
				ConnUtils.post("https://www.mall.example/index.php?m=Api&c=Cart&a=addCart_mobile",
						"&goods_id=" + lastGoods.getGoods_id() + "&goods_num="
								+ (lastGoods.getGoods_num() - buyNum)
								+ "&goods_spec=" + ss + "&unique_id="
								+ SharePreferenceUtils.getDevice(this)
								+ "&user_id="
								+ SharePreferenceUtils.getUserId(this) + "&token="
								+ SharePreferenceUtils.getToken(this), mHandler,
						9);
			}
		}
	}
	/**
	 * Downloads the address list over a plain connection on a new thread and posts the text to
	 * case 110.
	 */
	public void getData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					URL url = new URL(
							"https://www.mall.example/index.php?m=Api&c=User&a=getAddressList&user_id="
									+ SharePreferenceUtils.getUserId(NineyuanCheckOrderActivity.this)
									+ "&token="
									+ SharePreferenceUtils.getToken(NineyuanCheckOrderActivity.this));
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setRequestMethod("GET");
					conn.setConnectTimeout(5000);
					byte[] buffer = new byte[1024];
					String result = "";
					// Only a 200 response is read and posted; any other status, or an I/O error,
					// leaves the address views unchanged.
					if (conn.getResponseCode() == 200) {
						InputStream in = conn.getInputStream();
						ByteArrayOutputStream bytes = new ByteArrayOutputStream();
						// Reads in 1 KB chunks until read returns -1, collecting all the bytes
						// before decoding them as UTF-8.
						while (true) {
							int length = in.read(buffer);
							if (length == -1) {
								break;
							} else {
								bytes.write(buffer, 0, length);
							}
						}
						result = bytes.toString("UTF-8");
						Log.i(TAG, "run: " + result);
						// Handing the text to mHandler moves the view updates onto the main
						// thread.
						mHandler.obtainMessage(110, result).sendToTarget();
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();

	}
}
