/*
 * Connects JSON plugin calls to the AlibcTradeSDK trade library: login, logout, opening item,
 * shop, URL, add-to-cart, cart and order pages, and SDK settings. Every entry point first checks
 * two static flags shared by all instances. If init has not yet succeeded, it calls
 * AlibcTradeSDK.asyncInit and then either re-enters itself from the success callback or records
 * the failure. The JSON-facing methods parse their arguments into plain objects and delegate to
 * login2, logout2 or open, which report through a ResultCallback with code 0 for success and 1 for
 * failure. PluginResultCallback forwards those codes and messages to the waiting PluginCall.
 */
package com.lt.plugin.alibc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.page.AlibcAddCartPage;
import com.alibaba.baichuan.android.trade.page.AlibcBasePage;
import com.alibaba.baichuan.android.trade.page.AlibcDetailPage;
import com.alibaba.baichuan.android.trade.page.AlibcMyCartsPage;
import com.alibaba.baichuan.android.trade.page.AlibcMyOrdersPage;
import com.alibaba.baichuan.android.trade.page.AlibcShopPage;
import com.alibaba.baichuan.trade.biz.applink.adapter.AlibcFailModeType;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;
import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback;
import com.lt.plugin.PluginCall;
import com.lt.plugin.PluginContext;
import com.lt.plugin.PluginResponses;
import com.lt.plugin.PluginUtils;
import com.lt.plugin.ResultCallback;
import com.lt.plugin.TradePlugin;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class PAlibc implements TradePlugin {

    /**
     * Set true only by a successful asyncInit callback and never cleared. Because it is static,
     * one successful init serves every instance for the life of the process.
     */
    private static boolean initialized;

    /**
     * Set by any failed asyncInit and never reset. After one failure, every later login, logout
     * and open answers code 1 at once, and the setters return without doing anything.
     */
    private static boolean initFailed;

    /**
     * The PluginContext is passed as the Activity, and the result reaches the call through
     * PluginResultCallback.
     */
    public void login(JSONObject data, PluginContext context, PluginCall call) {
        login2(context, new PluginResultCallback(call));
    }

    /**
     * Answers 0 with the login session as JSON, 1 with the SDK's message on login failure, or 1
     * with a null message when init failed. With the SDK not yet initialized it takes two passes:
     * the first call only starts init and returns, and the success callback calls login2 again,
     * which now passes both flag checks and shows the login UI.
     */
    public void login2(final Activity activity, final ResultCallback<Integer, String> callback) {
        // Checked before the init branch, so a failed init is never retried.
        if (initFailed) {
            if (callback != null) {
                callback.callback(1, null);
            }
            return;
        }
        if (!initialized) {
            AlibcTradeSDK.asyncInit(activity.getApplication(), new AlibcTradeInitCallback() {
                @Override
                public void onSuccess() {
                    initialized = true;
                    // Init through this path turns Alipay on; a later setShouldUseAlipay call can
                    // override it.
                    AlibcTradeSDK.setShouldUseAlipay(true);
                    // Re-enters with initialized now true, carrying the original callback so the
                    // caller gets exactly one answer.
                    login2(activity, callback);
                }

                @Override
                public void onFailure(int code, String msg) {
                    initFailed = true;
                    // The user sees a toast before the caller receives code 1.
                    showInitError(activity);
                    if (callback != null) {
                        callback.callback(1, null);
                    }
                }
            });
            return;
        }
        final AlibcLogin alibcLogin = AlibcLogin.getInstance();
        alibcLogin.showLogin(new AlibcLoginCallback() {
            @Override
            public void onSuccess(int loginResult, String openId, String nickname) {
                // The session is read from the login singleton after success rather than taken
                // from the callback arguments.
                String session = PluginUtils.toJson(alibcLogin.getSession());
                if (callback != null) {
                    callback.callback(0, session);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (callback != null) {
                    callback.callback(1, msg);
                }
            }
        });
    }

    public void logout(JSONObject data, PluginContext context, PluginCall call) {
        logout2(context, new PluginResultCallback(call));
    }

    /**
     * Mirrors login2: the same flag checks and init-then-re-enter pattern, then asks the login
     * singleton to log out. Success answers 0 with no message, and failure passes the SDK's
     * message with code 1.
     */
    public void logout2(final Activity activity, final ResultCallback<Integer, String> callback) {
        if (initFailed) {
            if (callback != null) {
                callback.callback(1, null);
            }
            return;
        }
        if (!initialized) {
            AlibcTradeSDK.asyncInit(activity.getApplication(), new AlibcTradeInitCallback() {
                @Override
                public void onSuccess() {
                    initialized = true;
                    AlibcTradeSDK.setShouldUseAlipay(true);
                    logout2(activity, callback);
                }

                @Override
                public void onFailure(int code, String msg) {
                    initFailed = true;
                    showInitError(activity);
                    if (callback != null) {
                        callback.callback(1, null);
                    }
                }
            });
            return;
        }
        final AlibcLogin alibcLogin = AlibcLogin.getInstance();
        alibcLogin.logout(new AlibcLoginCallback() {
            @Override
            public void onSuccess(int loginResult, String openId, String nickname) {
                if (callback != null) {
                    callback.callback(0, null);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (callback != null) {
                    callback.callback(1, msg);
                }
            }
        });
    }

    /**
     * itemId becomes an empty string when absent, as org.json optString does. The h5 flag defaults
     * to true, so {"itemId":"123"} alone takes the H5 path through open.
     */
    public void detail(JSONObject data, PluginContext context, PluginCall call) {
        String itemId = data.optString("itemId");
        boolean inH5 = data.optBoolean("h5", true);
        open(context, (inH5 ? OpenMode.H5 : OpenMode.Native), PageType.Detail, itemId, null, buildTaokeParams(data), buildTrackParams(data), new PluginResultCallback(call));
    }

    /**
     * Same shape as detail, with shopId as the target; PageType.Shop selects AlibcShopPage in the
     * native branch.
     */
    public void shop(JSONObject data, PluginContext context, PluginCall call) {
        String shopId = data.optString("shopId");
        boolean inH5 = data.optBoolean("h5", true);
        open(context, (inH5 ? OpenMode.H5 : OpenMode.Native), PageType.Shop, shopId, null, buildTaokeParams(data), buildTrackParams(data), new PluginResultCallback(call));
    }

    /**
     * The url string is passed to open as the item; in the native branch it goes to
     * AlibcTrade.openByUrl instead of a page object.
     */
    public void url(JSONObject data, PluginContext context, PluginCall call) {
        String url = data.optString("url");
        boolean inH5 = data.optBoolean("h5", true);
        open(context, (inH5 ? OpenMode.H5 : OpenMode.Native), PageType.Url, url, null, buildTaokeParams(data), buildTrackParams(data), new PluginResultCallback(call));
    }

    public void addCart(JSONObject data, PluginContext context, PluginCall call) {
        String itemId = data.optString("itemId");
        boolean inH5 = data.optBoolean("h5", true);
        open(context, (inH5 ? OpenMode.H5 : OpenMode.Native), PageType.AddCart, itemId, null, buildTaokeParams(data), buildTrackParams(data), new PluginResultCallback(call));
    }

    /**
     * Cart and order have no item, so null is passed in its place.
     */
    public void cart(JSONObject data, PluginContext context, PluginCall call) {
        boolean inH5 = data.optBoolean("h5", true);
        open(context, (inH5 ? OpenMode.H5 : OpenMode.Native), PageType.Cart, null, null, buildTaokeParams(data), buildTrackParams(data), new PluginResultCallback(call));
    }

    /**
     * Only the order page builds an order filter; every other entry point passes null for it.
     */
    public void order(JSONObject data, PluginContext context, PluginCall call) {
        boolean inH5 = data.optBoolean("h5", true);
        open(context, (inH5 ? OpenMode.H5 : OpenMode.Native), PageType.Order, null, buildOrderFilter(data), buildTaokeParams(data), buildTrackParams(data), new PluginResultCallback(call));
    }

    /**
     * Central dispatcher. It rejects an unsupported activity or a failed init with code 1,
     * initializes on demand and re-enters, then either opens the page natively through AlibcTrade
     * or, for any other OpenMode, hands all arguments to AlibcActivity by Intent. Each path
     * answers the callback at most once, and SDK failure messages are not forwarded.
     */
    @Override
    public void open(final Activity activity, final OpenMode openType, final PageType target, final String item, final OrderStatusFilter orderFilter, final TaokeParams taokeParams, final HashMap<String, String> extraParams, final ResultCallback<Integer, String> callback) {
        // This type check comes before the init checks, so a mismatching activity never triggers
        // SDK init.
        if (!(activity instanceof android.support.v7.app.c)) {
            if (callback != null) {
                callback.callback(1, null);
            }
            return;
        }
        if (initFailed) {
            if (callback != null) {
                callback.callback(1, null);
            }
            return;
        }
        if (!initialized) {
            AlibcTradeSDK.asyncInit(activity.getApplication(), new AlibcTradeInitCallback() {
                @Override
                public void onSuccess() {
                    initialized = true;
                    AlibcTradeSDK.setShouldUseAlipay(true);
                    // All eight arguments are replayed unchanged once init succeeds.
                    open(activity, openType, target, item, orderFilter, taokeParams, extraParams, callback);
                }

                @Override
                public void onFailure(int code, String msg) {
                    initFailed = true;
                    showInitError(activity);
                    if (callback != null) {
                        callback.callback(1, null);
                    }
                }
            });
            return;
        }
        if (openType == OpenMode.Native) {
            // Converts the plugin's TaokeParams into the SDK type; when none were given, null goes
            // to the SDK.
            AlibcTaokeParams alibcTaokeParams = null;
            if (taokeParams != null) {
                alibcTaokeParams = new AlibcTaokeParams(taokeParams.pid, taokeParams.unionId, taokeParams.subPid);
                // adzoneid and extraParams are not constructor arguments, so they are copied onto
                // the fields after construction.
                alibcTaokeParams.adzoneid = taokeParams.adzoneid;
                alibcTaokeParams.extraParams = taokeParams.extraParams;
            }
            // Every native open shares these show parameters: native open type, a fixed client
            // type, the app's scheme string resource as back URL, and the
            // AlibcNativeFailModeJumpH5 fail mode.
            AlibcShowParams showParams = new AlibcShowParams();
            showParams.setOpenType(com.alibaba.baichuan.android.trade.model.OpenType.Native);
            showParams.setClientType("taobao");
            showParams.setBackUrl(activity.getString(R.string.scheme));
            showParams.setNativeOpenFailedMode(AlibcFailModeType.AlibcNativeFailModeJumpH5);
            // A null map from buildTrackParams becomes an empty map here, so the SDK always
            // receives a non-null track map in this branch.
            HashMap<String, String> trackParams = extraParams;
            if (extraParams == null) {
                trackParams = new HashMap<>();
            }
            // Each case builds the matching page and passes a fixed business-code string. The SDK
            // callbacks answer 0 on trade success and 1 on failure, and in both cases the message
            // is null.
            switch (target) {
                case Detail: {
                    AlibcDetailPage page = new AlibcDetailPage(item);
                    // When reached from detail, item is the itemId string, which is empty if the
                    // JSON lacked it.
                    AlibcTrade.openByBizCode(activity, page, null, new WebViewClient(), new WebChromeClient(), "detail", showParams, alibcTaokeParams, trackParams, new AlibcTradeCallback() {
                        @Override
                        public void onTradeSuccess(AlibcTradeResult alibcTradeResult) {
                            if (callback != null) {
                                callback.callback(0, null);
                            }
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            if (callback != null) {
                                callback.callback(1, null);
                            }
                        }
                    });
                    break;
                }
                case Shop: {
                    AlibcShopPage page = new AlibcShopPage(item);
                    AlibcTrade.openByBizCode(activity, page, null, new WebViewClient(), new WebChromeClient(), "shop", showParams, alibcTaokeParams, trackParams, new AlibcTradeCallback() {
                        @Override
                        public void onTradeSuccess(AlibcTradeResult alibcTradeResult) {
                            if (callback != null) {
                                callback.callback(0, null);
                            }
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            if (callback != null) {
                                callback.callback(1, null);
                            }
                        }
                    });
                    break;
                }
                case AddCart: {
                    AlibcAddCartPage page = new AlibcAddCartPage(item);
                    AlibcTrade.openByBizCode(activity, page, null, new WebViewClient(), new WebChromeClient(), "addcart", showParams, alibcTaokeParams, trackParams, new AlibcTradeCallback() {
                        @Override
                        public void onTradeSuccess(AlibcTradeResult alibcTradeResult) {
                            if (callback != null) {
                                callback.callback(0, null);
                            }
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            if (callback != null) {
                                callback.callback(1, null);
                            }
                        }
                    });
                    break;
                }
                case Cart: {
                    AlibcBasePage myCartsPage = new AlibcMyCartsPage();
                    AlibcTrade.openByBizCode(activity, myCartsPage, null, new WebViewClient(), new WebChromeClient(), "cart", showParams, alibcTaokeParams, trackParams, new AlibcTradeCallback() {
                        @Override
                        public void onTradeSuccess(AlibcTradeResult alibcTradeResult) {
                            if (callback != null) {
                                callback.callback(0, null);
                            }
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            if (callback != null) {
                                callback.callback(1, null);
                            }
                        }
                    });
                    break;
                }
                case Order:
                    // A null filter gives status 0 and allOrder true, the same as
                    // buildOrderFilter's defaults, so both routes open the same page. For example,
                    // {"status":2,"allOrder":false} gives AlibcMyOrdersPage(2, false).
                    AlibcBasePage myOrdersPage = new AlibcMyOrdersPage(orderFilter == null ? 0 : orderFilter.status, orderFilter == null || orderFilter.allOrder);
                    AlibcTrade.openByBizCode(activity, myOrdersPage, null, new WebViewClient(), new WebChromeClient(), "order", showParams, alibcTaokeParams, trackParams, new AlibcTradeCallback() {
                        @Override
                        public void onTradeSuccess(AlibcTradeResult alibcTradeResult) {
                            if (callback != null) {
                                callback.callback(0, null);
                            }
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            if (callback != null) {
                                callback.callback(1, null);
                            }
                        }
                    });
                    break;
                case Url: {
                    // Uses an empty business code and the url string as the address, with no page
                    // object.
                    AlibcTrade.openByUrl(activity, "", item, null, new WebViewClient(), new WebChromeClient(), showParams, alibcTaokeParams, trackParams, new AlibcTradeCallback() {
                        @Override
                        public void onTradeSuccess(AlibcTradeResult alibcTradeResult) {
                            if (callback != null) {
                                callback.callback(0, null);
                            }
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            if (callback != null) {
                                callback.callback(1, null);
                            }
                        }
                    });
                    break;
                }
            }
        } else {
            // Non-native modes start AlibcActivity with every argument stored as an Intent extra
            // under short keys. The enums, filter, taoke params and map go through putExtra's
            // Serializable or Parcelable overloads.
            Intent intent = new Intent(activity, AlibcActivity.class);
            intent.putExtra("ot", openType);
            intent.putExtra("tt", target);
            intent.putExtra("t", item);
            intent.putExtra("ao", orderFilter);
            intent.putExtra("at", taokeParams);
            intent.putExtra("ex", extraParams);
            activity.startActivity(intent);
            // Success is reported as soon as the activity is started, not when the page finishes;
            // this branch never sends code 1.
            if (callback != null) {
                callback.callback(0, null);
            }
        }
    }

    /**
     * Applies the b flag, which is false when absent. Before init, the value is held in a final
     * local and applied in the init success callback. An init failure here only sets initFailed
     * and shows no toast.
     */
    public void setShouldUseAlipay(JSONObject data, PluginContext context, PluginCall call) {
        if (initFailed) return;
        final boolean shouldUseAlipay = data.optBoolean("b");
        if (!initialized) {
            AlibcTradeSDK.asyncInit(context.getApplication(), new AlibcTradeInitCallback() {
                @Override
                public void onSuccess() {
                    initialized = true;
                    AlibcTradeSDK.setShouldUseAlipay(shouldUseAlipay);
                }

                @Override
                public void onFailure(int i, String s) {
                    initFailed = true;
                }
            });
        } else {
            AlibcTradeSDK.setShouldUseAlipay(shouldUseAlipay);
        }
    }

    /**
     * Same pattern as setShouldUseAlipay, applied to the taoke sync flag.
     */
    public void setSyncForTaoke(JSONObject data, PluginContext context, PluginCall call) {
        if (initFailed) return;
        final boolean syncForTaoke = data.optBoolean("b");
        if (!initialized) {
            AlibcTradeSDK.asyncInit(context.getApplication(), new AlibcTradeInitCallback() {
                @Override
                public void onSuccess() {
                    initialized = true;
                    AlibcTradeSDK.setSyncForTaoke(syncForTaoke);
                }

                @Override
                public void onFailure(int i, String s) {
                    initFailed = true;
                }
            });
        } else {
            AlibcTradeSDK.setSyncForTaoke(syncForTaoke);
        }
    }

    public void setForceH5(JSONObject data, PluginContext context, PluginCall call) {
        if (initFailed) return;
        boolean forceH5 = data.optBoolean("b");
        // Starts SDK init on demand, as the other setters do.
        if (!initialized) {
            AlibcTradeSDK.asyncInit(context.getApplication(), new AlibcTradeInitCallback() {
                @Override
                public void onSuccess() {
                    initialized = true;
                }

                @Override
                public void onFailure(int i, String s) {
                    initFailed = true;
                }
            });
        }
    }

    /**
     * Builds SDK taoke params from pid, unionId and subId, with null or empty data giving null,
     * which is passed to setTaokeParams as is. For example, {} gives null, and {"pid":"p"} gives
     * params with empty unionId and subId.
     */
    public void setTaokeParams(JSONObject data, PluginContext context, PluginCall call) {
        if (initFailed) return;
        AlibcTaokeParams params = null;
        if (data != null && data.length() != 0) {
            String pid = data.optString("pid");
            String unionId = data.optString("unionId");
            String subId = data.optString("subId");
            params = new AlibcTaokeParams(pid, unionId, subId);
        }
        if (!initialized) {
            // Copied to a final local so the anonymous init callback can capture it.
            final AlibcTaokeParams taokeParams = params;
            AlibcTradeSDK.asyncInit(context.getApplication(), new AlibcTradeInitCallback() {
                @Override
                public void onSuccess() {
                    initialized = true;
                    AlibcTradeSDK.setTaokeParams(taokeParams);
                }

                @Override
                public void onFailure(int i, String s) {
                    initFailed = true;
                }
            });
        } else {
            AlibcTradeSDK.setTaokeParams(params);
        }
    }

    /**
     * Both names default to empty strings when absent. They are applied after init, or at once if
     * init has already succeeded.
     */
    public void setChannel(JSONObject data, PluginContext context, PluginCall call) {
        if (initFailed) return;
        final String typeName = data.optString("typeName");
        final String channelName = data.optString("channelName");
        if (!initialized) {
            AlibcTradeSDK.asyncInit(context.getApplication(), new AlibcTradeInitCallback() {
                @Override
                public void onSuccess() {
                    initialized = true;
                    AlibcTradeSDK.setChannel(typeName, channelName);
                }

                @Override
                public void onFailure(int i, String s) {
                    initFailed = true;
                }
            });
        } else {
            AlibcTradeSDK.setChannel(typeName, channelName);
        }
    }

    /**
     * Reads the s key, an empty string when absent, and applies it now or after init.
     */
    public void setISVCode(JSONObject data, PluginContext context, PluginCall call) {
        if (initFailed) return;
        final String code = data.optString("s");
        if (!initialized) {
            AlibcTradeSDK.asyncInit(context.getApplication(), new AlibcTradeInitCallback() {
                @Override
                public void onSuccess() {
                    initialized = true;
                    AlibcTradeSDK.setISVCode(code);
                }

                @Override
                public void onFailure(int i, String s) {
                    initFailed = true;
                }
            });
        } else {
            AlibcTradeSDK.setISVCode(code);
        }
    }

    /**
     * Same as setISVCode, for the value passed to setISVVersion.
     */
    public void setISVVersion(JSONObject data, PluginContext context, PluginCall call) {
        if (initFailed) return;
        final String version = data.optString("s");
        if (!initialized) {
            AlibcTradeSDK.asyncInit(context.getApplication(), new AlibcTradeInitCallback() {
                @Override
                public void onSuccess() {
                    initialized = true;
                    AlibcTradeSDK.setISVVersion(version);
                }

                @Override
                public void onFailure(int i, String s) {
                    initFailed = true;
                }
            });
        } else {
            AlibcTradeSDK.setISVVersion(version);
        }
    }

    /**
     * Returns null when the taoke object is absent or empty, which open treats as no taoke params.
     * Missing string keys become empty strings. For example,
     * {"taoke":{"pid":"p1","extraParams":{"k":5}}} gives pid p1, empty unionId, subPid and
     * adzoneid, and extraParams {k="5"}.
     */
    private TaokeParams buildTaokeParams(JSONObject data) {
        JSONObject taokeJson = data.optJSONObject("taoke");
        if (taokeJson == null || taokeJson.length() == 0) {
            return null;
        }
        TaokeParams taokeParams = new TaokeParams();
        taokeParams.pid = taokeJson.optString("pid");
        taokeParams.unionId = taokeJson.optString("unionId");
        taokeParams.subPid = taokeJson.optString("subPid");
        taokeParams.adzoneid = taokeJson.optString("adzoneid");
        JSONObject extraParams = taokeJson.optJSONObject("extraParams");
        // extraParams is copied key by key with values converted by optString, and stays null when
        // absent or empty.
        if (extraParams != null && extraParams.length() > 0) {
            // Sized to the JSON key count, since each key adds one entry.
            taokeParams.extraParams = new HashMap<>(extraParams.length());
            Iterator<String> it = extraParams.keys();
            while (it.hasNext()) {
                String key = it.next();
                taokeParams.extraParams.put(key, extraParams.optString(key));
            }
        } else {
            taokeParams.extraParams = null;
        }
        return taokeParams;
    }

    /**
     * Always returns a filter, never null; status defaults to 0 and allOrder to true when absent.
     */
    private OrderStatusFilter buildOrderFilter(JSONObject data) {
        OrderStatusFilter orderStatusFilter = new OrderStatusFilter();
        orderStatusFilter.status = data.optInt("status", 0);
        orderStatusFilter.allOrder = data.optBoolean("allOrder", true);
        return orderStatusFilter;
    }

    /**
     * Flattens the track object into a string map, returning null when it is absent or empty; open
     * replaces that null with an empty map in native mode.
     */
    private HashMap<String, String> buildTrackParams(JSONObject data) {
        JSONObject trackJson = data.optJSONObject("track");
        if (trackJson == null || trackJson.length() == 0) {
            return null;
        }
        HashMap<String, String> track = new HashMap<>();
        Iterator<String> it = trackJson.keys();
        while (it.hasNext()) {
            String key = it.next();
            // String.valueOf turns each value into text, so {"a":1,"b":true} becomes {a="1",
            // b="true"}, and a nested object becomes its JSON text.
            track.put(key, String.valueOf(trackJson.opt(key)));
        }
        return track;
    }

    /**
     * Called only from the init failure callbacks in login2, logout2 and open; the setters fail
     * silently.
     */
    private void showInitError(Context context) {
        PluginUtils.showToast(context, R.string.plugin_alibc_init_faild);
    }

    /**
     * Adapts the raw ResultCallback to a PluginCall. callback casts the code to Integer and the
     * message to String, so callers must pass those types or null for the message.
     */
    private class PluginResultCallback implements ResultCallback {

        private final PluginCall call;

        @Override
        public void callback(Object code, Object msg) {
            sendResult((Integer) code, (String) msg);
        }

        PluginResultCallback(PluginCall call) {
            this.call = call;
        }

        /**
         * Unboxes the code for PluginResponses.send; every caller in this class supplies 0 or 1,
         * never null.
         */
        public void sendResult(Integer code, String msg) {
            PluginResponses.send(code.intValue(), msg, call);
        }
    }

}
