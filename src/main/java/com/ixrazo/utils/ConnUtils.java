/*
 * Runs HTTP GET and POST requests on new background threads and delivers each response body, as a
 * String in Message.obj, to the caller's Handler. Before delivery, checkToken reads the JSON
 * "status". For -101 it clears the cache and sends the user to login, for 403 and 406 it shows a
 * dialog that cannot be cancelled, and in each of these cases the caller gets no message. Every
 * post and get first starts app_update, whose result goes to the shared main-looper HANDLER.
 * HANDLER may show an update prompt when the server's Android version differs from getVersionName.
 */
package com.ixrazo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.ixrazo.XLCApplication;
import com.ixrazo.activity.MainActivity;
import com.ixrazo.activity.MainLoginActivity;
import com.ixrazo.views.BaseDialog;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnUtils {
    /**
     * Returns at once after starting a thread that GETs the update endpoint and, if the body
     * passes checkToken, sends it to mHandler with what 0; when the reply's status is 403,
     * checkToken posts the update dialog itself instead.
     */
    public static void app_update(final Handler mHandler) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = ("https://www.mall.example/index.php/Api/index/app_update").replaceAll(" ", "%20");
                    URL URL = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection) URL.openConnection();
                    // Only the connect timeout is set here; nothing limits how long the response
                    // may take to read.
                    conn.setConnectTimeout(5 * 1000);
                    char[] b = new char[1024];
                    int len = 0;
                    String result = "";
                    // getResponseCode sends the request and blocks until the status line arrives,
                    // which is why this runs off the main thread.
                    final int status = conn.getResponseCode();
                    if (status == 200) {
                        InputStreamReader inputStream = new InputStreamReader(conn.getInputStream(), "UTF-8");
                        while ((len = inputStream.read(b)) != -1) {
                            // The reader decodes the body as UTF-8, so a multi-byte character
                            // split across two reads still comes out whole.
                            result += new String(b, 0, len);
                        }

                        if (checkToken(result, mHandler)) {
                            mHandler.obtainMessage(0, result).sendToTarget();
                        }

                    } else {
                        // Any code other than 200 skips the body and posts a toast with the
                        // numeric code to mHandler's thread; the application context lets it show
                        // even with no activity.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(XLCApplication.getInstance(), "数据异常" + status, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (MalformedURLException e) {
                    // Failures are printed and handed to ShowNetworkError; mHandler receives no
                    // message for them.
                    e.printStackTrace();
                    ShowNetworkError(mHandler);
                } catch (IOException e) {
                    e.printStackTrace();
                    ShowNetworkError(mHandler);
                }
            }
        });
        thread.start();

    }


    /**
     * Bound to the main looper so its dialog is built on the UI thread; it expects msg.obj to be
     * the JSON text of an update reply.
     */
    static final Handler HANDLER = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj != null) {
                JSONObject jsonObject = null;
                JSONObject data = null;
                try {
                    // If parsing fails, data stays null and the check below skips the dialog.
                    jsonObject = new JSONObject((String) msg.obj);
                    data = jsonObject.optJSONObject("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // data is set only after jsonObject parsed, so a non-null data also guarantees
                // jsonObject is non-null here.
                if (data != null && jsonObject.optInt("status") == 403) {
                    String content = jsonObject.optString("msg");
                    final String android_version = data.optString("android_version");
                    final Activity activity = XLCApplication.getInstance().getCurrentActivity();
                    // getVersionName runs before the null check but returns "" for a null context,
                    // so a missing activity still shows nothing. Example: server "2.2.0" against
                    // installed "2.1.0" shows the prompt; equal strings do not.
                    if (!(android_version.equals(getVersionName(activity))) && activity != null && !activity.isFinishing()) {
                        BaseDialog baseDialog = new BaseDialog(activity);
                        baseDialog.setmContentTv(content);
                        baseDialog.setmLeftText("好的");
                        baseDialog.setmRightText("关闭");
                        baseDialog.setLeftOnClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                TxUpdateManager.go2TxStore(activity);
                            }
                        });
                        baseDialog.setmRightTvOnClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Exits the whole process, not just the current activity.
                                System.exit(0);
                            }
                        });
                        baseDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                // Swallowing the first back press, together with the two calls
                                // below, leaves the buttons as the only way out of the dialog.
                                if (keyCode == KeyEvent.KEYCODE_BACK
                                        && event.getRepeatCount() == 0) {
                                    return true;
                                }
                                return false;
                            }
                        });
                        baseDialog.setCancelable(false);
                        baseDialog.setCanceledOnTouchOutside(false);
                        baseDialog.show();

                    }
                }
            }
        }
    };

    /**
     * Returns immediately; the worker thread POSTs params as the raw request body and, on HTTP 200
     * and a passing checkToken, sends the body to mHandler with msgWhat. Unlike get, a non-200
     * reply is only logged.
     */
    public static void post(final String host, final String params, final Handler mHandler, final int msgWhat) {
        app_update(HANDLER);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(host);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("POST");
                    conn.setConnectTimeout(5 * 1000);
                    // Needed before getOutputStream, which is what makes a body possible.
                    conn.setDoOutput(true);

                    char[] b = new char[1024];
                    int len = 0;
                    String result = "";
                    // With null params no body is written; otherwise the string's bytes use the
                    // platform default charset.
                    if (params != null) {
                        OutputStream out = conn.getOutputStream();
                        out.write(params.getBytes());
                    }


                    Log.d("cwr", "post: " + host);
                    // This call sends the request; the call on the next line reuses the code
                    // already read rather than sending again.
                    Log.i("cwr", "run: "+conn.getResponseCode());
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStreamReader inputStream = new InputStreamReader(conn.getInputStream(), "UTF-8");
                        while ((len = inputStream.read(b)) != -1) {
                            result += new String(b, 0, len);
                        }
                        if (checkToken(result, mHandler)) {
                            mHandler.obtainMessage(msgWhat, result).sendToTarget();
                        }

                    } else {
                        Log.e("cwr", "request fail, url:" + host);
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    ShowNetworkError(mHandler);
                } catch (IOException e) {
                    e.printStackTrace();
                    ShowNetworkError(mHandler);
                }

            }
        });
        thread.start();
    }

    /**
     * Same flow as post but with a GET and no body, and a non-200 reply is shown as a toast with
     * its code instead of only being logged.
     */
    public static void get(final String host, final Handler mHandler, final int msgWhat) {
        app_update(HANDLER);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only spaces are encoded, e.g. "a b" becomes "a%20b"; other characters pass
                    // unchanged into the URL.
                    String url = (host).replaceAll(" ", "%20");
                    URL URL = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection) URL.openConnection();

                    conn.setConnectTimeout(5 * 1000);

                    char[] b = new char[1024];
                    int len = 0;
                    String result = "";

                    final int status = conn.getResponseCode();
                    if (status == 200) {
                        InputStreamReader inputStream = new InputStreamReader(conn.getInputStream(), "UTF-8");
                        while ((len = inputStream.read(b)) != -1) {
                            result += new String(b, 0, len);
                        }

                        // A false result means checkToken already scheduled its own UI response,
                        // so the caller gets no message.
                        if (checkToken(result, mHandler)) {
                            mHandler.obtainMessage(msgWhat, result).sendToTarget();
                        }

                    } else {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(XLCApplication.getInstance(), "数据异常" + status, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    ShowNetworkError(mHandler);
                } catch (IOException e) {
                    e.printStackTrace();
                    ShowNetworkError(mHandler);
                }
            }
        });
        thread.start();

    }

    /**
     * 校验token
     *
     * @return true 校验通过 false 校验不通过
     */
    private static boolean checkToken(String result, Handler handler) {
        // Returns false only for status -101, 403 or 406, after posting UI work to handler's
        // thread. A missing status (optInt gives 0), any other value, or a body that is not JSON
        // returns true, so the caller still receives the raw text.
        try {
            JSONObject jsonObject = new JSONObject(result);
            int status = jsonObject.optInt("status");
            if (status == -101) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // This runs on handler's looper, so the toast and activity calls need a
                        // main-looper handler to be valid.
                        Activity activity = XLCApplication.getInstance().getCurrentActivity();
                        if (activity != null && !activity.isFinishing()) {
                            DataCleanUtils.clearAllCache(activity);
                            Toast.makeText(activity, "登录异常，请重新登录", Toast.LENGTH_SHORT).show();
                            // MainActivity is kept open; any other activity is finished and
                            // replaced by the login screen, and goHome then runs whenever a
                            // MainActivity instance exists.
                            if (!activity.getClass().equals(MainActivity.class)) {
                                activity.finish();
                                activity.startActivity(new Intent(activity, MainLoginActivity.class));
                            }
                            if (MainActivity.getInstance() != null) MainActivity.getInstance().goHome();
                        }
                    }
                });
                return false;
            } else if (status == 403) {
                final String msg = jsonObject.optString("msg");
                // A 403 without a data object has no version, so the prompt is shown.
                final String android_version = jsonObject.optJSONObject("data") == null ? "" : jsonObject.optJSONObject("data").optString("android_version");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        final Activity activity = XLCApplication.getInstance().getCurrentActivity();
                        // Same version comparison as HANDLER, but with different button text and
                        // content gravity.
                        if (!(android_version.equals(getVersionName(activity))) && activity != null && !activity.isFinishing()) {
                            BaseDialog baseDialog = new BaseDialog(activity);
                            baseDialog.setmContentGravity( 3);
                            baseDialog.setmContentTv(msg);
                            baseDialog.setmLeftText("前往更新");
                            baseDialog.setmRightText("取消");
                            baseDialog.setLeftOnClick(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    TxUpdateManager.go2TxStore(activity);
                                }
                            });
                            baseDialog.setmRightTvOnClick(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    System.exit(0);
                                }
                            });
                            baseDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                    if (keyCode == KeyEvent.KEYCODE_BACK
                                            && event.getRepeatCount() == 0) {
                                        return true;
                                    }
                                    return false;
                                }
                            });
                            baseDialog.setCancelable(false);
                            baseDialog.setCanceledOnTouchOutside(false);
                            baseDialog.show();

                        }
                    }
                });

                return false;
            } else if (status == 406) {
                // Has no version check: whenever a live activity exists, a single-button dialog
                // appears, and that button exits the process.
                final String msg = jsonObject.optString("msg");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        final Activity activity = XLCApplication.getInstance().getCurrentActivity();
                        if (activity != null && !activity.isFinishing()) {
                            BaseDialog baseDialog = new BaseDialog(activity);
                            baseDialog.setmContentGravity(3);
                            baseDialog.setmContentTv(msg);
                            baseDialog.setmLeftText("好的");
                            baseDialog.setLeftOnClick(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    System.exit(0);
                                }
                            });
                            baseDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                    if (keyCode == KeyEvent.KEYCODE_BACK
                                            && event.getRepeatCount() == 0) {
                                        return true;
                                    }
                                    return false;
                                }
                            });
                            baseDialog.setCancelable(false);
                            baseDialog.setCanceledOnTouchOutside(false);
                            baseDialog.show();
                        }
                    }
                });

                return false;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached both for unlisted statuses and after a JSONException.
        return true;
    }


    private static void ShowNetworkError(Handler handler) {
        handler.post(new Runnable() {
            @Override
            public void run() {
            }
        });

    }


    /**
     * 获取软件版本号
     */
    public static String getVersionName(Context context) {
        // Returns the installed versionName trimmed, or "" when it is null or any exception
        // occurs, including a null context failing inside the try.
        String versionName = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
            if (versionName == null) {
                versionName = "";
            }
            return versionName.trim();
        } catch (Exception e) {
        }
        return versionName;
    }

}
