/*
 * Shows one product's detail screen: it fetches the product, its reviews and picture URLs from the
 * shop API, and lets the user pick a specification, add the item to the local cart database, buy
 * it now, favourite it, share it, or message customer service. onCreate reads the product id,
 * binds views in initView, then initDate starts two asynchronous GET requests. Both responses go
 * through parseDate, which fills the price labels, stock, the HTML detail WebView, and the shared
 * lists mlist (reviews) and vlist (pager images). The add-to-cart and buy-now handlers depend on
 * the selection fields that onActivityResult writes when the specification screen returns.
 */
package me.melretro.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tencent.connect.auth.QQAuth;
import com.tencent.open.wpa.WPA;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.melretro.Config;
import me.melretro.GoodsSkuActivity;
import me.melretro.MainActivity;
import me.melretro.R;
import me.melretro.ShareUtiles;
import me.melretro.adapter.PingJiaAdapter;
import me.melretro.adapter.XQYListViewAdapter;
import me.melretro.beans.GuiGeGridViewbean;
import me.melretro.beans.GuiGeGridViewbeanTwo;
import me.melretro.beans.PingJiaListViewBean;
import me.melretro.beans.ShopCart;
import me.melretro.beans.XQViewPagerBean;
import me.melretro.beans.XQYListviewbean;
import me.melretro.utils.MyListView;
import me.melretro.utils.MyViewPager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Detail page activity; its fields hold the current selection and stock as strings, so every stock
 * comparison parses them with Integer.valueOf at click time.
 */
public class ShangPinXiangQing extends Activity {
    private RelativeLayout relyout_xiangqing;
    private MyViewPager viewPager;
    private MyListView mlistview_xq;
    private ListView listview_xq;
    private Button btn_qbpj;
    private View view1;
    private View view2;
    private View view3;
    private View view4;
    private View view5;
    private View view6;

    private XQYListviewbean bean;
    private List<XQYListviewbean>list;
    private GuiGeGridViewbean gbean;
    private List<GuiGeGridViewbean>glist;
    private GuiGeGridViewbeanTwo Gbean;
    private List<GuiGeGridViewbeanTwo>Glist;
    private PingJiaListViewBean mbean;
    private List<PingJiaListViewBean>mlist;
    private XQViewPagerBean vbean;
    private List<XQViewPagerBean>vlist;
    private RelativeLayout img_fenxiang;
    private TextView text_twxiangqing;
    private TextView text_shbaozhang;
    private View line_one;
    private View line_two;
    private WebView  tuwen_xingqing;

    // 服务项目view控件
    private ImageView zpbz;
    private ImageView zyfx;
    private ImageView qtwlyth;

    // 快速购物车view控件
    private TextView text_huiyuanjia;
    private TextView text_huiyuanjia_number;
    private TextView text_lingshoujia;
    private TextView text_lingshoujia_number;
    private TextView text_taiyangjia;
    private TextView text_taiyangjia_number;
    private TextView text_yueliangjia;
    private TextView text_yueliangjia_number;
    private TextView text_xingxingjia;
    private TextView text_xingxingjia_number;
    private TextView text_xiaoliang_number;
    private TextView text_weight;
    private LinearLayout layout_huiyuanjia;
    private LinearLayout layout_shichangjia;
    private LinearLayout layout_sun;
    private LinearLayout layout_moon;
    private LinearLayout layout_start;
    private TextView text_yixuanzei;
    private TextView text_youhui;
    private TextView text_jrgouwuche;
    private TextView text_lijigoumai;
    private TextView inventory_number;


    private LinearLayout lxkf;// 联系客服
    private LinearLayout spsc;// 商品收藏

    private ImageView back;// 返回
    private TextView bbpingjia;// 宝贝评价
    private ImageView shopCart;// 购物车

    private String name;
    private int[] imageResId;

    private List<ImageView> imageViews; // 滑动的图片集合

    private List<View> dots; // 图片标题正文的那些点
    private XQYListViewAdapter adapter;
    private PingJiaAdapter madapter;
    private String text;
    private String goodsid;



    private String skuName;
    private String skuId = "";
    private String specificationName;
    private String specificationId = "";

    /**
     * Selected quantity as text; defaults to "1" and is replaced by the value returned from the
     * specification screen.
     */
    private String number = "1";
    /**
     * Stock of the chosen specification; the cart and buy handlers fall back to the product-wide
     * inventory when this string does not parse as an integer.
     */
    private String skuInventory = "0";

    /**
     * Product endpoint built in onCreate from Config.apiUrl and goodsid; getJson appends the user
     * token as a query parameter.
     */
    private String URL = "";
    private String goodsName;
    /**
     * ARGB colours with alpha 0xCC (about 80% opacity) used to switch the two tab headers between
     * selected (orange text, red underline) and unselected (gray text, white underline).
     */
    private int orange = 0xCCFF9200;
    private int gray = 0xCC000000;

    private int white = 0xCCFFFFFF;
    private int red = 0xCCF15353;

    /**
     * Product-wide stock from the goods JSON; stays "0" until parseDate runs, so any cart or buy
     * click before the response arrives reports insufficient stock for a quantity of 1 or more.
     */
    private String inventory = "0";// 库存
    /**
     * Dealer level taken from the response's userDealerLevel.intValue; the default "0" falls into
     * parseDate's final branch, which shows only the market price.
     */
    private String userDealerLevel = "0";
    /**
     * True once the goods JSON has a non-empty specifications array; it makes cart and buy clicks
     * require a chosen specification first.
     */
    private boolean isSpecification = false;

    //加车
    String item_id = "";
    /**
     * Cart entry fields; onActivityResult overwrites them after a specification is chosen and the
     * add-to-cart handler writes them into the JSON stored in ShopCart.content.
     */
    String count = "1";
    String price = "";
    String desc = "";
    String buy = "1";
    String sku = "";
    private String goodsinfo;


    private List<Map<String, String>> skuListMap = new ArrayList<Map<String, String>>();

    /**
     * Forwards resume and pause to the analytics agent so session time is tracked per activity.
     */
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


    /**
     * Receives the specification screen's result, which is started with request code 11 from three
     * places and answers with result code 12.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Any other request or result code leaves the current selection untouched; data is assumed
        // non-null when both codes match.
        if (requestCode == 11 && resultCode== 12) {
            Bundle bundle = data.getExtras();

            skuName = bundle.getString("skuName");
            skuId  = bundle.getString("skuId");
            specificationId  = bundle.getString("specificationId");
            number= bundle.getString("number");
            skuInventory = bundle.getString("skuInventory");

            text_weight.setText(skuName);
            // An empty skuName means nothing was picked, so the label asks the user to choose and
            // the cart fields keep their previous values.
            if (skuName.isEmpty()){
                text_yixuanzei.setText("请选择：");
            }else {
                text_yixuanzei.setText("已选择：");
                //加车
                item_id=goodsid+"_"+specificationId;
                // Cart key combines product and specification ids, e.g. goods "88" with
                // specification "3" gives "88_3", so the same product in two specifications
                // occupies two cart rows.
                count=number;
                // Price is left empty in the cart entry; desc holds the specification id, and the
                // handlers treat a non-empty desc as "a specification is selected".
                price = "";
                desc = specificationId;
                buy=  "1";
                sku=skuId;
            }

        }
    }


    /**
     * Wires the fixed header buttons, adds the header and footer to the list view, reads the
     * product id from the launching intent, and then calls initView before initDate so views exist
     * before the network callbacks touch them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_xiangqingye);
        //联系客服
    lxkf=(LinearLayout)findViewById(R.id.lxkf);
        lxkf.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                QQAuth mqqAuth = QQAuth.createInstance("YOUR_QQ_APP_ID",ShangPinXiangQing.this);//这里传入appid，注意要是字符串
                WPA mWPA = new WPA(ShangPinXiangQing.this, mqqAuth.getQQToken());
                String ESQ = "4000000000";
                // A non-zero return from the WPA call means the chat could not be opened; the code
                // is shown to the user in a long toast.
                int ret = mWPA.startWPAConversation(ShangPinXiangQing.this, ESQ, "您好，欢迎光临 。请问有什么可以帮到您? 您可以先简单描述所要咨询的问题，谢谢。 ");
                if (ret != 0) {
                    Toast.makeText(ShangPinXiangQing.this.getApplicationContext(), "抱歉，联系客服出现了错误~. error:" + ret, Toast.LENGTH_LONG).show();
                }
            }
        });
        //商品收藏
        spsc = (LinearLayout)findViewById(R.id.spsc);
        spsc.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Favouriting sends the saved token (empty string when not logged in) with the
                // product id to the addCollection endpoint.
                SharedPreferences sp = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                String userToken = sp.getString("token", "");

                HttpUtils http = new HttpUtils();
                http.send(HttpRequest.HttpMethod.GET, Config.apiUrl + "/appme/addCollection.json?token=" + userToken + "&goods_id=" + goodsid, null, new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String arg1) {
                        Toast.makeText(ShangPinXiangQing.this, "请求数据失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        String json = response.result;
                        try {
                            JSONObject object = new JSONObject(json);
                            // A response code of -1 opens the login screen; any other code is
                            // reported as success, and unparsable JSON is only logged.
                            if (object.getInt("code")==-1){
                                Intent intent = new Intent(ShangPinXiangQing.this, Login .class);
                                startActivity(intent);
                            }else {
                                Toast.makeText(ShangPinXiangQing.this, "收藏成功", Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });

            }
        });

        //listview_xq
        listview_xq = (ListView) findViewById(R.id.listview_xq);
        // Header and footer must be attached before the lookups below, because the badges, labels
        // and WebView live inside these inflated layouts and are found through listview_xq.
        listview_xq.addHeaderView(LayoutInflater.from(this).inflate(R.layout.header_xiangqingye,null));

        listview_xq.addFooterView(LayoutInflater.from(this).inflate(R.layout.tuwen_xiangqing,null));
        // WebView in the footer that later receives the product's HTML detail text.
        tuwen_xingqing = (WebView) listview_xq.findViewById(R.id.tuwen_xingqing);
        //分享布局
        img_fenxiang = (RelativeLayout) findViewById(R.id.img_fenxiang);
        img_fenxiang.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shares a product page link built from goodsid, with the product name held in
                // text as the share text; text stays null until parseDate sets it.
                ShareUtiles.getInstance(ShangPinXiangQing.this, "http://www.shop.example/m/html/goods.html?id="+goodsid, text).share();
            }
        });
        zpbz=(ImageView) listview_xq.findViewById(R.id.zpbz);
        zyfx=(ImageView) listview_xq.findViewById(R.id.zyfx);
        qtwlyth=(ImageView) listview_xq.findViewById(R.id.qtwlyth);
        // Both badges start invisible; parseDate reveals them from the goods flags.
        zyfx .setVisibility(View.INVISIBLE);
        qtwlyth .setVisibility(View.INVISIBLE);

        inventory_number= (TextView) listview_xq.findViewById(R.id.inventory_number);
        bbpingjia= (TextView) listview_xq.findViewById(R.id.bbpingjia);
        //获取数据
        Intent intent = getIntent();
        // The launching intent must carry an "id" extra; item_id is seeded with a trailing "_" so
        // it already has the cart key format before a specification is chosen.
        goodsid = intent.getExtras().getString("id");
        item_id=goodsid+"_";
        URL = Config.apiUrl + "/goods/" + goodsid + ".json";


        // initView must run first because initDate's callbacks write into views that initView
        // looks up.
        initView();
        initDate();

    }

    /**
     * Looks up the remaining views and installs the click handlers for cart, tabs, specification
     * picker, add-to-cart, buy-now, back and all-reviews.
     */
    private void initView() {
        //购物车
        shopCart= (ImageView) findViewById(R.id.shopCart);
        // Opens the main activity with extra id 3 for the cart view.
        shopCart.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShangPinXiangQing.this, MainActivity.class);
                intent.putExtra("id", 3);
                startActivity(intent);
            }
        });
        // The review list must exist before parseDate appends to it.
        Glist = new ArrayList<GuiGeGridViewbeanTwo>();
        glist = new ArrayList<GuiGeGridViewbean>();
        mlist = new ArrayList<PingJiaListViewBean>();

        line_one= findViewById(R.id.line_one);
        line_two= findViewById(R.id.line_two);
        //图文详情
        text_twxiangqing=(TextView) findViewById(R.id.text_twxiangqing);
        text_twxiangqing.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Marks the detail tab as selected: orange text and red underline for it, gray
                // text and white underline for the after-sales tab.
                text_twxiangqing.setTextColor(orange);
                line_one.setBackgroundColor(red);
                line_two.setBackgroundColor(white);
                text_shbaozhang.setTextColor(gray);
            }
        });
        text_youhui=(TextView) findViewById(R.id.text_youhui);
        text_weight=(TextView) findViewById(R.id.text_weight);

        // 快速购物车view控件
        text_huiyuanjia_number=(TextView) findViewById(R.id.text_huiyuanjia_number);
        text_lingshoujia_number=(TextView) findViewById(R.id.text_lingshoujia_number);
        text_taiyangjia_number=(TextView) findViewById(R.id.text_taiyangjia_number);
        layout_shichangjia=(LinearLayout) findViewById(R.id.layout_shichangjia);
        layout_huiyuanjia=(LinearLayout) findViewById(R.id.layout_huiyuanjia);
        layout_sun=(LinearLayout) findViewById(R.id.layout_sun);
        layout_moon=(LinearLayout) findViewById(R.id.layout_moon);
        layout_start=(LinearLayout) findViewById(R.id.layout_start);
        text_yueliangjia_number=(TextView) findViewById(R.id.text_yueliangjia_number);
        text_xingxingjia_number=(TextView) findViewById(R.id.text_xingxingjia_number);
        text_xiaoliang_number=(TextView) findViewById(R.id.text_xiaoliang_number);

        text_shbaozhang=(TextView) findViewById(R.id.text_shbaozhang);
        // 快速购物车view控件
        text_huiyuanjia=(TextView) findViewById(R.id.text_huiyuanjia);
        text_lingshoujia=(TextView) findViewById(R.id.text_lingshoujia);
        text_taiyangjia=(TextView) findViewById(R.id.text_taiyangjia);
        text_yueliangjia=(TextView) findViewById(R.id.text_yueliangjia);
        text_xingxingjia=(TextView) findViewById(R.id.text_xingxingjia);
        text_yixuanzei=(TextView) findViewById(R.id.text_yixuanzei);
        // Mirror of the detail tab handler, marking the after-sales tab as selected.
        text_shbaozhang.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                line_one.setBackgroundColor(white);
                line_two.setBackgroundColor(red);
                text_shbaozhang.setTextColor(orange);
                text_twxiangqing.setTextColor(gray);
            }
        });

        text_jrgouwuche=(TextView) findViewById(R.id.text_jrgouwuche);
        // Add-to-cart: when the product has specifications it first demands a selection and enough
        // specification stock, then checks the product-wide stock, and finally inserts or updates
        // a ShopCart row keyed by item_id.
        text_jrgouwuche.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if(isSpecification){
                    // No specification chosen yet: clear desc and sku, send the goods JSON and
                    // dealer level to the specification screen, and stop here; the user must click
                    // again after choosing.
                    if (desc.isEmpty()){
                        Toast.makeText(ShangPinXiangQing.this, "请选择规格", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(ShangPinXiangQing.this, GoodsSkuActivity.class);
                        Bundle bundle= new Bundle();
                        desc = "";
                        sku = "";
                        bundle.putString("goods", goodsinfo);
                        bundle.putString("userDealerLevel", userDealerLevel);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 11);
                        return;
                    }

                    int sku_inventory_int;
                    // Specification stock may be missing or non-numeric in the returned bundle, so
                    // a parse failure falls back to the product's total inventory.
                    try {
                        sku_inventory_int = Integer.valueOf(skuInventory);
                    } catch (Exception e) {
                        sku_inventory_int = Integer.valueOf(inventory);
                    }
                    // Rejects when the chosen specification has zero stock or the quantity exceeds
                    // it, e.g. quantity "5" with specification stock "3" shows the stock toast.
                    if (sku_inventory_int==0 || Integer.valueOf(number)>sku_inventory_int) {
                        Toast.makeText(ShangPinXiangQing.this, "库存不足", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // Applies to every product, with or without specifications: quantity "2" against
                // inventory "1" is rejected here.
                if (Integer.valueOf(number) > Integer.valueOf(inventory)){
                    Toast.makeText(ShangPinXiangQing.this, "库存不足", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The cart row stores the selection as a JSON string in content, alongside the sku
                // in its own column.
                JSONObject jo = new JSONObject();
                try {
                    jo.put("item_id", item_id);
                    jo.put("count", count);
                    jo.put("price", price);
                    jo.put("desc", desc);
                    jo.put("buy", buy);
                    jo.put("sku", sku);
                    DbUtils db = DbUtils.create(ShangPinXiangQing.this);
                    ShopCart shopCart = new ShopCart();
                    shopCart.setId(item_id);
                    shopCart.setSku(sku);
                    shopCart.setContent(jo.toString());

                    try {
                        // Looks up an existing row by item_id; a new key is saved, while an
                        // existing key has its content and sku replaced, so adding the same
                        // selection again overwrites the count rather than summing it.
                        ShopCart bp = db.findById(ShopCart.class, shopCart.getId());
                        if (bp == null) {
                            db.save(shopCart);
                        } else {
                            bp.setContent(shopCart.getContent());
                            bp.setSku(sku);
                            db.saveOrUpdate(bp);
                        }
                        // The success toast and close run only when no database exception is
                        // thrown; a DbException is only logged.
                        db.close();
                        Toast.makeText(ShangPinXiangQing.this, "加入购物车成功", Toast.LENGTH_SHORT).show();

                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        relyout_xiangqing = (RelativeLayout) findViewById(R.id.relyout_xiangqing);
        // Tapping the specification row always resets desc and sku before opening the picker, so a
        // cancelled pick leaves no selection for the cart handler.
        relyout_xiangqing.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShangPinXiangQing.this, GoodsSkuActivity.class);
                Bundle bundle= new Bundle();
                desc = "";
                sku = "";
                bundle.putString("goods", goodsinfo);
                bundle.putString("userDealerLevel", userDealerLevel);
                intent.putExtras(bundle);
                startActivityForResult(intent, 11);
            }
        });

        text_lijigoumai=(TextView) findViewById(R.id.text_lijigoumai);
        text_lijigoumai.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Buy-now repeats the add-to-cart selection and stock checks but then opens the
                // order confirmation screen instead of writing the cart.
                if(isSpecification){
                    if (desc.isEmpty()){
                        Toast.makeText(ShangPinXiangQing.this, "请选择规格", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(ShangPinXiangQing.this, GoodsSkuActivity.class);
                        Bundle bundle= new Bundle();
                        desc = "";
                        sku = "";
                        bundle.putString("goods", goodsinfo);
                        bundle.putString("userDealerLevel", userDealerLevel);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 11);
                        return;
                    }
                    int sku_inventory_int;
                    try {
                        sku_inventory_int = Integer.valueOf(skuInventory);
                    } catch (Exception e) {
                        sku_inventory_int = Integer.valueOf(inventory);
                    }
                    if (sku_inventory_int==0 || Integer.valueOf(number)>sku_inventory_int) {
                        Toast.makeText(ShangPinXiangQing.this, "库存不足", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // A quantity of "0" is bumped to "1" before the stock comparison and before it is
                // passed on.
                if(number.equals("0")){
                    number="1";
                }
                if (Integer.valueOf(number) > Integer.valueOf(inventory)){
                    Toast.makeText(ShangPinXiangQing.this, "库存不足", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Passes product id, specification id, quantity and sku id to the order
                // confirmation screen; specificationId and skuId are empty strings when nothing
                // was chosen.
                Intent intent = new Intent(ShangPinXiangQing.this, QueRenDingDan.class);
                intent.putExtra("goods_id",goodsid);
                intent.putExtra("specification",specificationId);
                intent.putExtra("num",number);
                intent.putExtra("sku",skuId);
                startActivity(intent);
            }
        });
        //页面返回
        back=(ImageView) findViewById(R.id.back);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //轮播图
        viewPager = (MyViewPager) findViewById(R.id.vp);
        //商品评价
        mlistview_xq = (MyListView) findViewById(R.id.mlistview_xq);
        //商品评价全部
        btn_qbpj = (Button) findViewById(R.id.btn_qbpj);
        // Opens the full review list for this product; the button is made visible by parseDate
        // only when there are more than five reviews.
        btn_qbpj.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShangPinXiangQing.this, PingJia .class);
                intent.putExtra("id",goodsid);
                startActivity(intent);
            }
        });
    }

    /**
     * Creates the pager image list before either request is started, because both callbacks run
     * parseDate, which appends to vlist.
     */
    private void initDate() {
        vlist= new ArrayList<XQViewPagerBean>();
        // The two requests run asynchronously and in parallel; their callbacks may arrive in
        // either order.
        getJsonz();
        getJson();//获得数据
        // Builds six local ImageViews from the same drawable; the pager itself takes its images
        // from vlist through MyAdapter.
        imageResId = new int[]{R.drawable.gridview, R.drawable.gridview,
                R.drawable.gridview, R.drawable.gridview,
                R.drawable.gridview, R.drawable.gridview,};

        imageViews = new ArrayList<ImageView>();
        // 初始化图片资源
        for (int i = 0; i < imageResId.length; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setImageResource(imageResId[i]);
            imageView.setScaleType(ScaleType.CENTER_CROP);
            imageViews.add(imageView);
        }
    }



    // 获取商品所属仓库
    private void getJsonz() {

        // Requests the warehouse lookup for this product with the user's token; the response body
        // is also passed to parseDate before the merchantId is read.
        SharedPreferences sp = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        String userToken = sp.getString("token", "");

        String URL = Config.apiUrl + "/goods/getCangkuIdByGoodsId.json?token=" + userToken + "&goods_id=" + goodsid;


        HttpUtils http = new HttpUtils();
        // 设置缓存一小时
        http.configCurrentHttpCacheExpiry(1000 * 3600);
        // GET responses are cached for an hour by this HttpUtils instance, so repeated openings
        // within that time can reuse the earlier body.
        http.send(HttpRequest.HttpMethod.GET, URL, null, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String arg1) {
                Toast.makeText(ShangPinXiangQing.this, "请求数据失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                String json = response.result;
                // parseDate is run on this body too, so labels and lists are updated from
                // whichever response carries the fields it reads.
                parseDate(json);
                try {
                    JSONObject obj = new JSONObject(json);
                    String merchantId = obj.getString("merchantId");
                    // When merchantId is "5" the add-to-cart button is removed from the layout,
                    // leaving buy-now; a body without merchantId throws and is only logged.
                    if ("5".equals(merchantId)) {// 仓库商品隐藏加入购物车
                        text_jrgouwuche.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }



    /**
     * Fetches the full product record and, after parsing, installs the review adapter, the list
     * adapter and the image pager adapter.
     */
    private void getJson() {

        SharedPreferences sp = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        String userToken = sp.getString("token", "");

        HttpUtils http = new HttpUtils();
        // 设置缓存一小时
        http.configCurrentHttpCacheExpiry(1000 * 3600);
        // The token goes into the query string; an empty token still sends the parameter.
        http.send(HttpRequest.HttpMethod.GET, URL+"?token="+userToken, null, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String arg1) {
                Toast.makeText(ShangPinXiangQing.this, "请求数据失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                String json = response.result;
                // A null body skips parsing, but the adapters are still installed with whatever
                // the lists contain.
                if (json != null) {
                    parseDate(json);
                }

                // Adapters are created after parseDate so the review list and vlist already hold
                // the parsed entries when first drawn.
                madapter = new PingJiaAdapter(ShangPinXiangQing.this, mlist);
                mlistview_xq.setAdapter(madapter);
                adapter = new XQYListViewAdapter(ShangPinXiangQing.this,list);
                listview_xq.setAdapter(adapter);
                viewPager.setAdapter(new MyAdapter());
            }
        });
    }

    /**
     * Reads one API response: status and comment count, dealer level, the goods object (prices,
     * stock, badges, specifications, HTML details, main image) and the fiveComents and pictures
     * arrays, updating views and appending to mlist and vlist; any missing required key throws and
     * stops parsing at that point, with the exception only logged.
     */
    private void parseDate(String json) {
        try {
            JSONObject object = new JSONObject(json);
            String msg = object.getString("msg");
            String code = object.getString("code");
            String commentCount = "0";

            // Code "0" shows the server message and finishes the activity; finish() does not
            // return from this method, so parsing continues below.
            if ("0".equals(code)) {
                Toast.makeText(ShangPinXiangQing.this, msg, Toast.LENGTH_SHORT).show();
                // Only code "1" supplies a comment count; other codes leave it at "0".
                finish();
            } else if ("1".equals(code)) {
                commentCount = object.getString("count");
            }

            JSONObject userDealerLevelobject = null;
            // The dealer level is only replaced when the key is present and not JSON null, so an
            // earlier value survives a later response without it.
            if (!object.isNull("userDealerLevel")){
                userDealerLevelobject =  object.getJSONObject("userDealerLevel");
                userDealerLevel = String.valueOf(userDealerLevelobject.getInt("intValue"));
            }
            bbpingjia.setText("宝贝评价（"+commentCount+"）");
            // More than five reviews reveals the all-reviews button, e.g. count "7" shows it and
            // "5" keeps it hidden; a non-numeric count throws NumberFormatException, which this
            // catch does not handle.
            if (Integer.valueOf(commentCount)>5){
                btn_qbpj.setVisibility(View.VISIBLE);
            }


            //商品图文

            JSONObject goods = object.getJSONObject("goods");
            // The whole goods object is kept as a string so it can be handed to the specification
            // screen.
            goodsinfo = goods.toString();
            //市场价
            String marketPrice = goods.getString("marketPrice");
            text_lingshoujia_number.setText("￥" + marketPrice);
            // 会员价
            String salesPrice = goods.getString("salesPrice");
            text_huiyuanjia_number.setText("￥" + salesPrice);
            // 是否拥有运费险
            String hasFreightInsurance = goods.getString("hasFreightInsurance");
            // Any value other than the exact string "false" shows the badge.
            if (!hasFreightInsurance.equals("false")) {
                zyfx .setVisibility(View.VISIBLE);
            }

            String goodsStateValue = goods.getString("goodsStateValue");
            String createUserName = goods.getString("createUserName");
            String totalInventory = goods.getString("totalInventory");
            String purchasePrice = goods.getString("purchasePrice");
            // The product stock replaces the default "0" and is shown in the header; the cart and
            // buy handlers compare quantities against it.
            inventory = goods.getString("inventory");
            inventory_number.setText(inventory);
            // 按经销商等级显示价格
            if (userDealerLevel.equals("19")) {
                // Level 19 shows market and member prices and hides the sun, moon and star price
                // rows.
                layout_shichangjia.setVisibility(View.VISIBLE);
                layout_huiyuanjia.setVisibility(View.VISIBLE);
                layout_sun.setVisibility(View.GONE);
                layout_moon.setVisibility(View.GONE);
                layout_start.setVisibility(View.GONE);
            } else if (userDealerLevel.equals("7")) {
                // Level 7 makes the sun and moon rows visible; other rows keep their layout
                // defaults.
                layout_sun.setVisibility(View.VISIBLE);
                layout_moon.setVisibility(View.VISIBLE);
            } else if (userDealerLevel.equals("4")) {
                // Level 4 makes only the sun row visible.
                layout_sun.setVisibility(View.VISIBLE);
            } else if (userDealerLevel.equals("1") || userDealerLevel.equals("10") || userDealerLevel.equals("13")
                    || userDealerLevel.equals("16")) {
                // 这些等级保持布局原样
            } else {
                // 其他等级只显示市场价
                layout_shichangjia.setVisibility(View.VISIBLE);
                // Any unlisted level, including the default "0", hides every price row except the
                // market price.
                layout_huiyuanjia.setVisibility(View.GONE);
                layout_sun.setVisibility(View.GONE);
                layout_moon.setVisibility(View.GONE);
                layout_start.setVisibility(View.GONE);
            }
            try {
                // A missing specifications key or non-array value lands in the catch and leaves
                // the flag false; an empty array also leaves it false.
                if (goods.getJSONArray("specifications").length()>0){
                    isSpecification = true;
                }
            } catch (Exception e) {
                isSpecification = false;
            }
            // Sales are shown as total inventory minus current inventory, e.g. 100 and 40 give 60;
            // both must be integer strings or a NumberFormatException escapes this method.
            int a = Integer.parseInt(totalInventory);
            int b = Integer.parseInt(inventory);
            text_xiaoliang_number.setText((a - b) + "");

            String merchantName = goods.getString("merchantName");
            String goodsState = goods.getString("goodsState");
            String merchantId = goods.getString("merchantId");

            //商品详情
            String details = goods.getString("details");
            // The detail field is HTML; every img element gets an inline full-width style so
            // pictures scale to the WebView width.
            Document doc = Jsoup.parse(details);
            Elements images = doc.getElementsByTag("img");
            if (images.size() != 0) {
                for (Element image : images) {
                    image.attr("style", "width:100%");
                }
            }


            // Loaded with no base URL, so relative links in the HTML have nothing to resolve
            // against.
            tuwen_xingqing.loadDataWithBaseURL(null,doc.toString(), "text/html", "utf-8", null);

            String id = goods.getString("id");
            String underCarriageType = goods.getString("underCarriageType");
            // 月亮价
            String moonPrice = goods.getString("moonPrice");
            text_yueliangjia_number.setText("￥" + moonPrice);

            String supplyPrice = goods.getString("supplyPrice");
            String goodsTypeValue = goods.getString("goodsTypeValue");

            String costPrice = goods.getString("costPrice");
            String underCarriageUserId = goods.getString("underCarriageUserId");
            String specification = goods.getString("specification");
            String weight = goods.getString("weight");
            String afterSales = goods.getString("afterSales");
            String goodsType = goods.getString("goodsType");
            // 太阳价
            String sunPrice = goods.getString("sunPrice");
            text_taiyangjia_number.setText("￥" + sunPrice);
            //轮播图
            String imgUrl = goods.getString("imgUrl");


            // The main product image is appended to vlist before the gallery pictures, so it is
            // the pager's first page on the first parse.
            vbean= new XQViewPagerBean();
            vbean.setImg(imgUrl);
            vlist.add(vbean);
            // 星星价
            String starPrice = goods.getString("starPrice");
            text_xingxingjia_number.setText("￥" + starPrice);

            String isNow = goods.getString("isNow");
            String createTime = goods.getString("createTime");
            String Name = goods.getString("name");
            text_youhui.setText(Name);
            text = Name;
            String shortName = goods.getString("shortName");

            // 是否支持七天无理由退货
            String isSevenDaysReturned = goods.getString("isSevenDaysReturned");
            // Same rule as the freight badge: anything but "false" reveals the seven-day return
            // badge.
            if (!isSevenDaysReturned.equals("false")) {
                qtwlyth .setVisibility(View.VISIBLE);
            }
            String underCarriageTime = goods.getString("underCarriageTime");
            String isHot = goods.getString("isHot");

            //商品评价
            JSONArray fiveComents =object.getJSONArray("fiveComents");
            // Each review becomes a PingJiaListViewBean appended to mlist; the avatar field
            // carries the reviewer's dealer level intValue, or an empty string when dealerLevel is
            // JSON null.
            for (int l=0;l<fiveComents.length();l++){
                JSONObject ject= fiveComents.getJSONObject(l);
                String score =ject.getString("score");
                mbean= new PingJiaListViewBean();
                if(!ject.isNull("dealerLevel")) {
                    JSONObject dealerLevel = ject.getJSONObject("dealerLevel");
                    if (dealerLevel != null) {
                        String intValue = dealerLevel.getString("intValue");
                        mbean.setImg_touxiang(intValue);
                    }
                }else {
                    mbean.setImg_touxiang("");
                }

                String createTime1 =ject.getString("createTime");
                String userName =ject.getString("userName");
                String content =ject.getString("content");
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    // Review times arrive in Date.toString form parsed with an English locale and
                    // are reformatted to year-month-day; if parsing fails the raw string is shown
                    // as received.
                    java.text.SimpleDateFormat cstFormater = new java.text.SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", java.util.Locale.US);
                    java.util.Date utilDate = cstFormater.parse(createTime1);
                    createTime1 = format.format(utilDate);
                } catch (ParseException e) {
                }



                mbean.setPjcontent(content);
                mbean.setPjtime(createTime1);
                mbean.setText_name(userName);
                mlist.add(mbean);
            }

            //轮播图
            try {
                // The picture gallery is optional: a missing array or a malformed entry is
                // swallowed, keeping the pictures added before the failure.
                JSONArray pictures =object.getJSONArray("pictures");
                for (int v=0;v<pictures.length();v++){
                    JSONObject picture= pictures.getJSONObject(v);
                    String url =picture.getString("url");

                    vbean= new XQViewPagerBean();
                    vbean.setImg(url);
                    vlist.add(vbean);
                }
            } catch (Exception e) {

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Pager adapter over vlist that creates one ImageView per page and loads its URL through
     * BitmapUtils, which caches bitmaps.
     */
    private class MyAdapter extends PagerAdapter {

        /**
         * A single BitmapUtils instance per adapter so all pages share its cache.
         */
        private BitmapUtils utils = new BitmapUtils(ShangPinXiangQing.this);

        public MyAdapter() {
        }

        @Override
        public int getCount() {
            // Page count follows vlist, which only grows during parsing; the adapter is installed
            // after the getJson parse.
            return vlist.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Each page shows a bundled placeholder drawable until BitmapUtils finishes loading
            // the URL into the same view.
            ImageView imageview = new ImageView(ShangPinXiangQing.this);
            imageview.setImageResource(R.drawable.baomeituandui);
            imageview.setScaleType(ScaleType.FIT_XY);
            //缓存bitmap
            vbean=vlist .get(position);
            utils.display(imageview,vbean.getImg());
            container.addView(imageview);

            return imageview;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are keyed by the ImageView itself, which is what instantiateItem returns.
            return view == object;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            // No pager state is saved or restored, so the current page is not kept across
            // configuration changes.
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public void finishUpdate(View container) {
        }
    }


}
