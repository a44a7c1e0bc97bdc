/*
 * Shows the home screen: a list with a header and footer, a grid of entry tiles, and an
 * auto-advancing banner pager, all filled from one home-feed JSON request made on every onStart.
 * onCreateView inflates the views, wires the click handlers and binds empty lists to the adapters.
 * getJson then fetches the feed, parseDate refills those same lists, and the adapters are
 * notified. Taps dispatch on each item's data type string to detail, list, search or news screens.
 * A task started in onStart and shut down in onStop advances the banner through a Handler, while
 * login text, logout and the shop flow share state kept in the "userinfo" SharedPreferences.
 */
package me.melretro.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import me.melretro.Activity.GoodsSearchActivity;
import me.melretro.Activity.LBXiangQing;
import me.melretro.Activity.Login;
import me.melretro.Activity.News;
import me.melretro.Activity.NewsXinagQing;
import me.melretro.Activity.OpeanShop;
import me.melretro.Activity.ShangPinXiangQing;
import me.melretro.Activity.ShouQuan;
import me.melretro.Activity.XiaoLieBiao;
import me.melretro.Activity.ZhiFuFangShi;
import me.melretro.Config;
import me.melretro.FileUtils;
import me.melretro.R;
import me.melretro.adapter.SYGridViewAdapter;
import me.melretro.adapter.SYListViewAdapter;
import me.melretro.beans.SYGridViewbean;
import me.melretro.beans.SYListViewbean;
import me.melretro.beans.SYViewPagerBean;
import me.melretro.utils.MyGridview;
import me.melretro.utils.MyViewPager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SYFragment extends Fragment {
    private ListView list_sy;
    private LinearLayout list_foot;
    private SYListViewAdapter adapter;
    /**
     * Scratch reference that parseDate reuses for each row it builds; after parsing it holds only
     * the last row created.
     */
    private SYListViewbean bean;

    private TextView text_login;
    private TextView text_logout;

    private Fragment fragment;
    private ImageView xinpin_img;
    private MyGridview sygridView;
    private SYGridViewAdapter gadapter;
    private SYGridViewbean gbean;
    /**
     * Grid rows. parseDate clears and refills this same instance, which initData handed to
     * gadapter, and the grid click reads it by position.
     */
    private List<SYGridViewbean> glist;
    private SYGridViewbean sygbean;
    /**
     * List rows: preference rows first, then one row per category. The list click maps position
     * arg2 to index arg2 - 1 because the header takes position 0.
     */
    private List<SYListViewbean> list;

    private MyViewPager viewPager;
    private List<ImageView> imageViews;
    private int[] imageResId;
    /**
     * The six indicator views from the layout, in order; MyPageChangeListener highlights one of
     * them per selected banner.
     */
    private List<View> dots;
    private View view1, view2, view3,view4,view5,view6;
    private int currentItem = 0; // 当前图片的索引号
    /**
     * Banner rows. MyAdapter reads this field directly for its count, images and clicks, and
     * parseDate refills it in place so notifyDataSetChanged shows the new banners.
     */
    private List<SYViewPagerBean> vlist;
    /**
     * A new executor is created in every onStart and shut down in every onStop, so the banner only
     * advances while the fragment is started.
     */
    private ScheduledExecutorService scheduledExecutorService;
    MyAdapter myadapter;
    private SYViewPagerBean vbean;
    /**
     * Base address that MyAdapter prefixes to each banner's image path.
     */
    private String url = Config.apiUrl;
    /**
     * Home-feed endpoint; getJson appends the stored token to it as a query parameter.
     */
    private String URL = Config.apiUrl+"/index22.json";
    int code;
    String dealerLevel;
    private String msg;
    BitmapUtils bitmapUtils;
    /**
     * Cached login token, reloaded from preferences in each onResume and blanked on logout. The
     * shop flow checks it for emptiness and puts it in its request URLs.
     */
    private String token="";
    ImageView search;
    /**
     * Syncs the header with the stored login: an empty show_name shows the login label, otherwise
     * the name and the logout control. The logout control is only made visible here; the logout
     * click hides it again.
     */
    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences sp1 = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        token = sp1.getString("token","");
        String show_name = sp1.getString("show_name", "");
        if(show_name.isEmpty()){
            text_login.setText("登录");
        }else{
            text_login.setText(show_name);
            text_logout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Bound to the looper of the thread that constructs the fragment. ScrollTask posts to it from
     * its executor thread so that the pager is moved on this looper instead of the background
     * thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            viewPager.setCurrentItem(currentItem);
        }

        ;
    };


    /**
     * Inflates the page plus the list header and footer, wires the logout, search and grid clicks,
     * and binds adapters through initView and then initData. The order matters: initData needs the
     * views initView finds, and the list adapter needs bitmapUtils created above.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.svnd_syfragment, container, false);
        View viewheader = inflater.inflate(R.layout.listview_header, container, false);
        View viewfootder = inflater.inflate(R.layout.footer_sylistview, container, false);

        list_sy = (ListView) view.findViewById(R.id.list_sy);
        text_logout = (TextView) view.findViewById(R.id.text_logout);
        // Ends the session but keeps the saved credentials. Username and password are read and
        // written back unchanged, and every other profile key is set to an empty string. commit
        // writes synchronously, so the next onResume or request already sees the blank token.
        text_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                token = "";
                SharedPreferences sp1 = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                String username = sp1.getString("username", "");
                String password = sp1.getString("password", "");
                SharedPreferences sp = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("username", username);
                editor.putString("password", password);
                editor.putString("token", "");
                editor.putString("key", "");
                editor.putString("sitUrl", "");
                editor.putString("name", "");
                editor.putString("summary", "");
                editor.putString("nick_name", "");
                editor.putString("show_name", "");
                editor.putString("mobile", "");
                editor.putString("avator", "");
                editor.putString("id", "");
                editor.commit();
                text_logout.setVisibility(View.GONE);
                text_login.setText("登录");
            }
        });
        //BitmapUtil
        FileUtils fileUtils = new FileUtils(getActivity(), "melretro");
        // One eighth of the maximum heap goes to the bitmap memory cache,
        // e.g. a 256 MB heap gives 32 MB.
        int memory = (int) Runtime.getRuntime().maxMemory();
        int memoryCacheSize = memory / 8;
        // The disk cache lives in the directory FileUtils provides. This instance is shared with
        // the list adapter and the scroll listener set in getJson.
        bitmapUtils = new BitmapUtils(getActivity(), fileUtils.getCacheDir(), memoryCacheSize);

        search = (ImageView) view.findViewById(R.id.search);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SYFragment.this.getActivity(), GoodsSearchActivity.class);
                SYFragment.this.startActivity(intent);
            }
        });
        // Header and footer take list positions 0 and list.size() + 1, which the row click in
        // initView skips. Both are added before initData calls setAdapter, which older ListView
        // versions require.
        list_sy.addHeaderView(viewheader);
        list_sy.addFooterView(viewfootder);

        initView(view);
        initData();

        sygridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The grid has no header, so the click position is the glist index directly.
                sygbean = glist.get(arg2);

                // 1 opens XiaoLieBiao, 2 opens LBXiangQing and 3 opens ShangPinXiangQing, each
                // with the data id. -1, -2 and -3 open LBXiangQing with that value as the int
                // extra type. Only a tile matching none of these types reaches the title check
                // below.
                if (sygbean.getDatatype().equals("1")) {

                    Intent intent = new Intent(SYFragment.this.getActivity(), XiaoLieBiao.class);
                    Bundle b = new Bundle();
                    String id = sygbean.getDataId();
                    b.putString("id", id);
                    intent.putExtras(b);
                    SYFragment.this.startActivity(intent);
                } else if (sygbean.getDatatype().equals("2")) {
                    Intent intent = new Intent(SYFragment.this.getActivity(), LBXiangQing.class);
                    Bundle b = new Bundle();
                    String id =sygbean.getDataId();
                    b.putString("id", id);
                    intent.putExtras(b);
                    SYFragment.this.startActivity(intent);
                }else if (sygbean.getDatatype().equals("3")) {  //商品

                    Intent intent = new Intent(SYFragment.this.getActivity(), ShangPinXiangQing.class);
                    Bundle b = new Bundle();
                    String id = sygbean.getDataId();
                    b.putString("id", id);
                    intent.putExtras(b);
                    SYFragment.this.startActivity(intent);

                }else if(sygbean.getDatatype().equals("-1")){
                    Intent intent = new Intent(SYFragment.this.getActivity(), LBXiangQing.class);
                    Bundle b = new Bundle();
                    String id =sygbean.getDataId();
                    b.putString("id", id);
                    b.putInt("type",-1);
                    intent.putExtras(b);
                    SYFragment.this.startActivity(intent);
                }else if(sygbean.getDatatype().equals("-2")){
                    Intent intent = new Intent(SYFragment.this.getActivity(), LBXiangQing.class);
                    Bundle b = new Bundle();
                    String id =sygbean.getDataId();
                    b.putString("id", id);
                    b.putInt("type",-2);
                    intent.putExtras(b);
                    SYFragment.this.startActivity(intent);
                }else if(sygbean.getDatatype().equals("-3")){
                    Intent intent = new Intent(SYFragment.this.getActivity(), LBXiangQing.class);
                    Bundle b = new Bundle();
                    String id =sygbean.getDataId();
                    b.putString("id", id);
                    b.putInt("type",-3);
                    intent.putExtras(b);
                    SYFragment.this.startActivity(intent);
                }else if("我要开店".equals(sygbean.getTitle())){

                    if("".equals(token)){
                        Toast.makeText(getActivity(),"请先登录",Toast.LENGTH_SHORT).show();
                    }else {
                        String mURL = Config.apiUrl+"/appme/info.json?token="+token;
                        myGetJson(mURL);
                    }
                }
            }


        });
        return view;
    }

    /**
     * Fetches user info for the token and routes on dealerLevel. The four levels in the first test
     * only get a notice. 月亮 and 星星 send a riseApply request with apply type 2 and open OpeanShop
     * as an upgrade, tagged moon or start. Any other value, including a missing field that
     * optString turns into an empty string, sends an apply request with type 1 and opens OpeanShop
     * to open a shop.
     */
    private void myGetJson(String mURL) {
        HttpUtils http = new HttpUtils();
        // Sets the xUtils response-cache expiry, in milliseconds, for GET requests sent through
        // this HttpUtils instance.
        http.configCurrentHttpCacheExpiry(3000);
        http.send(HttpRequest.HttpMethod.GET, mURL, null, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // The fragment may be detached by the time the response arrives, so the toast is
                // shown only while an activity is attached.
                if (SYFragment.this.getActivity() != null) {
                    Toast.makeText(SYFragment.this.getActivity(), "请求数据失败", Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                String json = arg0.result;
                mParseDate(json);
            }

            private void mParseDate(String json) {
                try {
                    JSONObject object = new JSONObject(json);
                    dealerLevel = object.optString("dealerLevel");
                    if("太阳".equals(dealerLevel) || "运营专员".equals(dealerLevel) || "运营主管".equals(dealerLevel) || "运营经理".equals(dealerLevel)){
                        Toast.makeText(getActivity(),"您已经是最高等级",Toast.LENGTH_SHORT).show();
                    }else{ //转接口，转到选择开店还是升级页面
                        if("月亮".equals(dealerLevel)){
                            // The request is asynchronous, so its response reaches parseDates
                            // after OpeanShop has been launched, whichever order these statements
                            // are in. That response may then open the payment screen.
                            String URL=Config.apiUrl+"/dealer/riseApply.json?token="+token;
                            getJsons(URL,"2");
                            Intent intent = new Intent(SYFragment.this.getActivity(), OpeanShop.class);
                            Bundle b = new Bundle();
                            b.putString("title","我要升级");
                            b.putString("dealerLevel","moon");
                            intent.putExtras(b);
                            SYFragment.this.startActivity(intent);
                        }else if("星星".equals(dealerLevel)){
                            Intent intent = new Intent(SYFragment.this.getActivity(), OpeanShop.class);
                            Bundle b = new Bundle();
                            b.putString("title","我要升级");
                            b.putString("dealerLevel","start");
                            intent.putExtras(b);
                            SYFragment.this.startActivity(intent);
                            String URL=Config.apiUrl+"/dealer/riseApply.json?token="+token;
                            getJsons(URL,"2");
                        }else{
                            String URL=Config.apiUrl+"/dealer/apply.json?token="+token;
                            getJsons(URL,"1");
                            Intent intent = new Intent(SYFragment.this.getActivity(), OpeanShop.class);
                            Bundle b = new Bundle();
                            b.putString("title","我要开店");
                            intent.putExtras(b);
                            SYFragment.this.startActivity(intent);
                        }
                    }

                } catch (JSONException e) {
                    // Malformed JSON is only logged; the user sees no message and no screen opens.
                    e.printStackTrace();
                }
            }
        });
    }



    /**
     * Sends the apply or upgrade request and passes the body to parseDates together with
     * applyType, which tells it which id field to read.
     */
    private void getJsons(String URL, final String applyType) {
        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(3000);
        http.send(HttpRequest.HttpMethod.GET, URL, null, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                if (SYFragment.this.getActivity() != null) {
                    Toast.makeText(SYFragment.this.getActivity(), "请求数据失败", Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                String json = arg0.result;
                parseDates(json,applyType);
            }
        });
    }

    /**
     * Reads msg, isProcessing, out_trade_no and joinMoney with getString. A response missing any
     * of them, or missing the id field for its apply type, throws and is swallowed below, and no
     * screen opens.
     */
    protected void parseDates(String json, String applyType) {
        try {
            JSONObject object = new JSONObject(json);
            String msg = object.getString("msg");
            String isProcessing=object.getString("isProcessing");
            String out_trade_no=object.getString("out_trade_no");//支付单号
            String joinMoney=object.getString("joinMoney");//支付金额
            String dealerApplyId = ""; //开店id
            String riseApplyId = ""; //升级id
            // Type 1 fills only dealerApplyId; any other type fills only riseApplyId. For example,
            // type 2 from the 月亮 branch reads riseApplyId and passes dealerApplyId as an empty
            // string.
            if("1".equals(applyType)){
                dealerApplyId=object.getString("dealerApplyId");
            } else {
                riseApplyId=object.getString("riseApplyId");
            }

            // org.json returns a JSON boolean true as the string "true" through getString, so both
            // forms pass. Any other value, or a fragment no longer attached, shows nothing.
            if("true".equals(isProcessing) && getActivity() != null){
                Intent mintent = new Intent(getActivity(), ZhiFuFangShi.class);
                Bundle b = new Bundle();
                mintent.putExtra("out_trade_no",out_trade_no);
                mintent.putExtra("joinMoney",joinMoney);
                mintent.putExtra("isProcessing",isProcessing);
                mintent.putExtra("dealerApplyId",dealerApplyId);
                mintent.putExtra("riseApplyId",riseApplyId);
                mintent.putExtras(b);
                startActivity(mintent);
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the views and sets the listeners that do not depend on data. The footer opens News,
     * rows dispatch on type, the login label opens Login or ShouQuan, and the six dots are
     * collected. It must run before initData, which binds adapters to views found here.
     */
    private void initView(View view) {
        list_foot = (LinearLayout) view.findViewById(R.id.list_foot);
        list_foot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SYFragment.this.startActivity(new Intent(SYFragment.this.getActivity(), News.class));
            }
        });
        list_sy.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // The bounds test drops the header and the footer. With three rows, positions 1 to 3
            // map to indices 0 to 2 and footer position 4 is ignored. Rows without a type are
            // ignored as well.
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // position 0 is the list header
                if (arg2 >= 1 && arg2 <= list.size() && list.get(arg2 - 1).getDatatype() != null) {
                    SYListViewbean SYListViewbean = list.get(arg2 - 1);
                    // Types 1, 2 and 3 open XiaoLieBiao, LBXiangQing and ShangPinXiangQing with
                    // the row's data id. Type 5 passes the row's url field as a search keyword,
                    // and type 6 or any other type does nothing.
                    if (SYListViewbean.getDatatype().equals("1")) {

                        Intent intent = new Intent(SYFragment.this.getActivity(), XiaoLieBiao.class);
                        Bundle b = new Bundle();
                        String id = SYListViewbean.getDataid();
                        b.putString("id", id);
                        intent.putExtras(b);
                        SYFragment.this.startActivity(intent);
                    } else if (SYListViewbean.getDatatype().equals("2")) {
                        Intent intent = new Intent(SYFragment.this.getActivity(), LBXiangQing.class);
                        Bundle b = new Bundle();
                        String id =SYListViewbean.getDataid();
                        b.putString("id", id);
                        intent.putExtras(b);
                        SYFragment.this.startActivity(intent);
                    }else if (SYListViewbean.getDatatype().equals("3")) {  //商品

                        Intent intent = new Intent(SYFragment.this.getActivity(), ShangPinXiangQing.class);
                        Bundle b = new Bundle();
                        String id = SYListViewbean.getDataid();
                        b.putString("id", id);
                        intent.putExtras(b);
                        SYFragment.this.startActivity(intent);
                    }else if (SYListViewbean.getDatatype().equals("5")) {  //搜索关键字

                        Intent intent = new Intent(SYFragment.this.getActivity(), GoodsSearchActivity.class);
                        Bundle b = new Bundle();
                        String keyword = SYListViewbean.getUrl();
                        b.putString("keyword", keyword);
                        intent.putExtras(b);
                        SYFragment.this.startActivity(intent);
                    }else if (SYListViewbean.getDatatype().equals("6")) {   //说明不进行跳转
                    }
                }
            }

        });
        text_login = (TextView) view.findViewById(R.id.text_login);
        text_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The label text carries the login state: onResume and logout set it to 登录 when no
                // one is signed in, so a tap then opens Login, and otherwise ShouQuan.
                if (text_login.getText().equals("登录")) {
                    SYFragment.this.startActivity(new Intent(SYFragment.this.getActivity(), Login.class));
                } else {
                    SYFragment.this.startActivity(new Intent(SYFragment.this.getActivity(), ShouQuan.class));
                }
            }
        });


        sygridView = (MyGridview) view.findViewById(R.id.sygridView);

        view1 = view.findViewById(R.id.v_dot0);
        view2 = view.findViewById(R.id.v_dot1);
        view3 = view.findViewById(R.id.v_dot2);
        view4 = view.findViewById(R.id.v_dot3);
        view5 = view.findViewById(R.id.v_dot4);
        view6= view.findViewById(R.id.v_dot5);
        viewPager = (MyViewPager) view.findViewById(R.id.vp);

        dots = new ArrayList<View>();
        dots.add(view1);
        dots.add(view2);
        dots.add(view3);
        dots.add(view4);
        dots.add(view5);
        dots.add(view6);

        // The dots follow every page change, whether it comes from a swipe or from ScrollTask
        // through the handler.
        viewPager.setOnPageChangeListener(new MyPageChangeListener());

    }

    /**
     * Creates the three empty row lists and binds them to the grid, pager and list adapters.
     * parseDate later clears and refills these same instances rather than replacing them, and the
     * grid and list adapters are constructed with them.
     */
    private void initData() {

        glist = new ArrayList<SYGridViewbean>();

        list = new ArrayList<SYListViewbean>();


        vlist = new ArrayList<SYViewPagerBean>();

        gadapter = new SYGridViewAdapter(getActivity(), glist);

        sygridView.setAdapter(gadapter);

        myadapter = new MyAdapter();

        viewPager.setAdapter(myadapter);

        // The list adapter shares bitmapUtils with the fling-pausing scroll listener set in
        // getJson.
        adapter = new SYListViewAdapter(getActivity(), list, bitmapUtils);

        list_sy.setAdapter(adapter);


    }

    /**
     * Builds one banner page per vlist entry on demand. Each page view is itself the key object,
     * which isViewFromObject compares by identity and destroyItem removes from the container.
     */
    private class MyAdapter extends PagerAdapter {

        /**
         * Its own BitmapUtils with default settings, separate from the fragment's bitmapUtils and
         * its sized memory cache.
         */
        private BitmapUtils utils = new BitmapUtils(getActivity());

        public MyAdapter() {
        }

        public int getCount() {
            return vlist.size();
        }

        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        public void startUpdate(View container) {
        }

        /**
         * Inflates a page, wires its click, starts loading the image from the base address plus
         * the entry's img path, and adds the page to the container before returning it as the key.
         */
        public Object instantiateItem(ViewGroup container, final int position) {
            View view = View.inflate(getActivity(), R.layout.item_sylunbo, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.image);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The entry is looked up at tap time, so it reflects the current vlist;
                    // position stays the one fixed when the page was built.
                    SYViewPagerBean vbean = vlist.get(position);

                    // 1, 2 and 3 open XiaoLieBiao, LBXiangQing and ShangPinXiangQing with the data
                    // id. 5 searches with the entry's url as keyword, and 6 opens NewsXinagQing
                    // with code "1" and type -1. -1 to -3 open LBXiangQing with the matching int
                    // type. 4, or an empty type from a missing field, opens nothing.
                    if (vbean.getDatatype().equals("1")) {
                        String id =vbean.getDataid() ;
                        if(id!=null){
                            Intent intent = new Intent(SYFragment.this.getActivity(), XiaoLieBiao.class);
                            Bundle b = new Bundle();

                            b.putString("id", id);
                            intent.putExtras(b);
                            SYFragment.this.startActivity(intent);
                        }
                    } else if (vbean.getDatatype().equals("2")) {
                        String id = vbean.getDataid();
                        if(id!=null){
                            Intent intent = new Intent(SYFragment.this.getActivity(), LBXiangQing.class);
                            Bundle b = new Bundle();
                            b.putString("id", id);
                            intent.putExtras(b);
                            SYFragment.this.startActivity(intent);
                        }
                    }else if (vbean.getDatatype().equals("3")) {  //商品
                        String id = vbean.getDataid();
                        if(id!=null){
                            Intent intent = new Intent(SYFragment.this.getActivity(), ShangPinXiangQing.class);
                            Bundle b = new Bundle();
                            b.putString("id", id);
                            intent.putExtras(b);
                            SYFragment.this.startActivity(intent);
                        }
                    }else if (vbean.getDatatype().equals("4")) {
                        // 不进行跳转
                    }else if (vbean.getDatatype().equals("5")) {
                        String keyword = vbean.getUrl();
                        if(keyword!=null){
                            Intent intent = new Intent(SYFragment.this.getActivity(), GoodsSearchActivity.class);
                            Bundle b = new Bundle();
                            b.putString("keyword", keyword);
                            intent.putExtras(b);
                            SYFragment.this.startActivity(intent);
                        }
                    }else if (vbean.getDatatype().equals("6")) {
                        Intent intent = new Intent(getActivity(), NewsXinagQing.class);
                        String id = vbean.getDataid();
                        intent.putExtra("id",id);
                        intent.putExtra("code","1");
                        intent.putExtra("type",-1);
                        startActivity(intent);
                    }else if(vbean.getDatatype().equals("-1")){
                        Intent intent = new Intent(SYFragment.this.getActivity(), LBXiangQing.class);
                        Bundle b = new Bundle();
                        String id =vbean.getDataid();
                        b.putString("id", id);
                        b.putInt("type",-1);
                        intent.putExtras(b);
                        SYFragment.this.startActivity(intent);
                    }else if(vbean.getDatatype().equals("-2")){
                        Intent intent = new Intent(SYFragment.this.getActivity(), LBXiangQing.class);
                        Bundle b = new Bundle();
                        String id =vbean.getDataid();
                        b.putString("id", id);
                        b.putInt("type",-2);
                        intent.putExtras(b);
                        SYFragment.this.startActivity(intent);
                    }else if(vbean.getDatatype().equals("-3")){
                        Intent intent = new Intent(SYFragment.this.getActivity(), LBXiangQing.class);
                        Bundle b = new Bundle();
                        String id =vbean.getDataid();
                        b.putString("id", id);
                        b.putInt("type",-3);
                        intent.putExtras(b);
                        SYFragment.this.startActivity(intent);
                    }
                }

            });
            utils.display(imageView, url + vlist.get(position).getImg());

            container.addView(view);

            return view;
        }

        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        public void finishUpdate(View container) {
        }

        /**
         * Returning null saves no pager state, and restoreState ignores whatever it is given.
         */
        public Parcelable saveState() {
            return null;
        }

        /**
         * Removes the page that instantiateItem added; the object is that same view.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        private WindowManager getWindowManager() {
            return null;
        }
    }

    /**
     * Moves the focused dot from the previously selected page to the newly selected one.
     */
    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Starts at 0 to match the pager's initial page.
         */
        private int oldPosition = 0;

        /**
         * Example: going from position 7 to position 8 clamps both indices to 5, so the last dot
         * is reset and then focused again.
         */
        public void onPageSelected(int position) {
            // There are six dot views; the sixth stays lit for every later banner.
            dots.get(Math.min(oldPosition, dots.size() - 1)).setBackgroundResource(R.drawable.dot_normal);
            dots.get(Math.min(position, dots.size() - 1)).setBackgroundResource(R.drawable.dot_focused);
            oldPosition = position;
        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        public void onPageScrollStateChanged(int arg0) {
        }
    }

    /**
     * Runs on the executor thread every five seconds. It advances currentItem cyclically and asks
     * the handler to apply it. Example: with four banners and currentItem 3, (3 + 1) % 4 gives 0,
     * back to the first. With no banners the index is left as it is, avoiding a modulo by zero,
     * but the message is still sent.
     */
    private class ScrollTask implements Runnable {

        public void run() {
            synchronized (viewPager) {

                if (vlist.size() != 0) {
                    currentItem = (currentItem + 1) % vlist.size();
                }

                handler.obtainMessage().sendToTarget();
            }
        }
    }

    /**
     * Starts the banner timer, with the first tick after three seconds and then one every five,
     * and refetches the home feed. Returning to the screen therefore reloads all three lists.
     */
    @Override
    public void onStart() {
        scheduledExecutorService = Executors
                .newSingleThreadScheduledExecutor();
        scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 3, 5,
                TimeUnit.SECONDS);
        getJson();
        super.onStart();
    }

    /**
     * shutdown stops further ticks; the next onStart creates a new executor.
     */
    @Override
    public void onStop() {
        scheduledExecutorService.shutdown();
        super.onStop();
    }

    /**
     * Reads the token from preferences instead of the token field, because onStart runs before
     * onResume refreshes that field. Unlike the shop requests, no cache expiry is configured here.
     */
    private void getJson() {
        SharedPreferences sp1 = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        String userToken = sp1.getString("token","");
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET, URL+"?token="+userToken, null, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                if (SYFragment.this.getActivity() != null) {
                    Toast.makeText(SYFragment.this.getActivity(), "请求数据失败", Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                String json = arg0.result;
                parseDate(json);
                // parseDate runs even when the fragment is detached, but views and adapters are
                // touched only while an activity is attached. The listener pauses bitmap loading
                // during flings but not during ordinary scrolls.
                if (SYFragment.this.getActivity() != null) {
                    list_sy.setOnScrollListener(new PauseOnScrollListener(bitmapUtils,false,true));

                    myadapter.notifyDataSetChanged();
                    gadapter.notifyDataSetChanged();

                    adapter.notifyDataSetChanged();


                }

            }
        });
    }

    /**
     * Rebuilds the lists in a fixed order: list from preferenceList then categorys, glist from
     * zpList, vlist from banners. Each list is cleared just before its own section. A missing
     * getString key throws, is logged, and stops parsing there. A list being filled keeps its
     * partial rows, and lists not yet reached keep their previous contents.
     */
    private void parseDate(String json) {
        try {
            JSONObject object = new JSONObject(json);
            msg = object.getString("msg");
            JSONArray preferenceList = object.getJSONArray("preferenceList");
            list.clear();
            // Example: two preferences and three categories leave five rows, with the preferences
            // at indices 0 and 1.
            for (int k = 0; k < preferenceList.length(); k++) {
                JSONObject preference =preferenceList.getJSONObject(k);
                String dataId = preference.getString("dataId");
              String appTitleImage = preference.optString("appTitleImage");
                String dataType = preference.getString("dataType");
                String contentImage = preference.getString("contentImage");
                String id = preference.getString("id");
                String url = preference.getString("url");
                bean = new SYListViewbean();
                bean.setId(id);
                bean.setDataid(dataId);
                bean.setDatatype(dataType);
                bean.setImg_title2(appTitleImage);
                bean.setImg_content(contentImage);
                bean.setUrl(url);
                list.add(bean);
            }


            JSONArray categorys = object.getJSONArray("categorys");
            // Each category becomes a single row with item type 0. Only the first two entries of
            // categoryGoods supply ids and images; later goods are skipped.
            for (int i = 0; i < categorys.length(); i++) {
                bean = new SYListViewbean();
                JSONObject obj = categorys.getJSONObject(i);

                JSONArray categoryGoods = obj.getJSONArray("categoryGoods");
                for (int j = 0; j < categoryGoods.length(); j++) {
                    // Index 0 fills the idtwo fields and index 1 the idthree fields; idone comes
                    // from the category object below.
                    if (j == 0) {
                        JSONObject img = categoryGoods.getJSONObject(j);
                        String image = img.getString("image");
                        String id = img.getString("id");
                        bean.setIdtwo(id);
                        bean.setXinpin2_img(image);
                    }
                    if (j == 1) {
                        JSONObject img = categoryGoods.getJSONObject(j);
                        String image = img.getString("image");
                        String id = img.getString("id");
                        String content = img.getString("content");
                        bean.setIdthree(id);
                        bean.setXinpin3_img(image);
                    }
                }

                JSONObject category = obj.getJSONObject("category");
                String appTitleImage = category.getString("appTitleImage");
                String contentImage = category.getString("contentImage");
                String id = category.getString("id");
                String itemtype="0";
                bean.setIdone(id);
                bean.setItemtype(itemtype);
                bean.setImge_sybiaoti(appTitleImage);
                bean.setXinpin_img(contentImage);
                list.add(bean);
            }

            String code = object.getString("code");
            JSONArray zpList = object.getJSONArray("zpList");
            glist.clear();
            // Only the data type, id, data id, content image and title reach the grid bean. Every
            // key read here must still exist for parsing to continue.
            for (int l = 0; l < zpList.length(); l++) {
                JSONObject zp = zpList.getJSONObject(l);
                String appTitleImage = zp.getString("appTitleImage");
                String dataType = zp.getString("dataType");
                String contentImage = zp.getString("contentImage");
                String id = zp.getString("id");
                String dataId = zp.getString("dataId");
                String sort = zp.getString("sort");
                String type = zp.getString("type");
                String title = zp.getString("title");
                gbean = new SYGridViewbean();
                gbean.setDatatype(dataType);
                gbean.setId(id);
                gbean.setDataId(dataId);
                gbean.setImag(contentImage);
                gbean.setTitle(title);
                glist.add(gbean);
            }


            JSONArray banners = object.getJSONArray("banners");
            vlist.clear();
            // Banner url, dataType and dataId use optString, so a missing one becomes an empty
            // string instead of ending the parse. image and id are still required.
            for (int o = 0; o < banners.length(); o++) {
                JSONObject ban = banners.getJSONObject(o);
                String image = ban.getString("image");
                String id = ban.getString("id");

                String url = ban.optString("url");
                String dataType = ban.optString("dataType");
                String dataId = ban.optString("dataId");

                vbean = new SYViewPagerBean();
                vbean.setUrl(url);
                vbean.setDataid(dataId);
                vbean.setDatatype(dataType);
                vbean.setId(id);
                vbean.setImg(image);
                vlist.add(vbean);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
