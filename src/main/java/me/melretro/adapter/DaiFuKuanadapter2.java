/*
 * Builds a multi-row order list from a flat list of beans, where each bean is one row whose type
 * string "1" to "5" picks one of six row layouts, and any other value, null included, picks the
 * total-money row. getItemViewType and getViewTypeCount tell the list how to recycle rows: a
 * recycled view only ever comes back for a row of the same type, so its tag always holds the
 * matching holder. getView first inflates or reuses the view and its holder for that type, then
 * fills it from the bean. Order-item images go through an xUtils BitmapUtils made in the
 * constructor.
 */
package me.melretro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;

import java.util.List;

import me.melretro.R;
import me.melretro.beans.DaiFuKuanbean;

/**
 * 订单适配器
 */
public class DaiFuKuanadapter2 extends BaseAdapter {
    private Context context;
    /**
     * Row data in display order; getCount treats null as empty, but the other methods read it
     * directly, so it must be non-null once rows are shown.
     */
    private List<DaiFuKuanbean> list;
    /**
     * Set in getView each time a new row view is inflated.
     */
    LayoutInflater inflater;
    /**
     * Loads each order-item image into its ImageView.
     */
    private BitmapUtils utils;
    /**
     * Row type codes; they must run 0 to 5 with no gaps, because the list uses them as indexes
     * below getViewTypeCount.
     */
    private final int TYPE_CREATE_TIME = 0;
    private final int TYPE_MERCHANT = 1;
    private final int TYPE_EXPRESS = 2;
    private final int TYPE_ORDER_ITEMS = 3;
    private final int TYPE_ORDER_STATE = 4;
    private final int TYPE_TOTAL_MONEY = 5;

    @Override
    public int getItemViewType(int position) {
        // Maps the bean's type string to a code, for example "3" gives TYPE_EXPRESS (2) and "9" or
        // null gives TYPE_TOTAL_MONEY (5); "1".equals(null) is false, so a null type does not
        // throw.
        return "1".equals(list.get(position).getType()) ? TYPE_CREATE_TIME : "2".equals(list.get(position).getType()) ? TYPE_MERCHANT : "3".equals(list.get(position).getType()) ? TYPE_EXPRESS :
                ("4".equals(list.get(position).getType()) ? TYPE_ORDER_ITEMS : "5".equals(list.get(position).getType()) ? TYPE_ORDER_STATE : TYPE_TOTAL_MONEY);
    }

    /**
     * 作用是：返回所有item 类型的数目
     */
    @Override
    public int getViewTypeCount() {
        // Must match the six TYPE_ constants; a type code at or above this count would break the
        // list's recycling of views.
        return 6;
    }

    public DaiFuKuanadapter2(Context context, List<DaiFuKuanbean> list) {
        super();
        this.context = context;
        this.list = list;
        // Made once per adapter and shared by all order-item rows.
        utils = new BitmapUtils(context);
    }

    @Override
    public int getCount() {
        // A null list shows as an empty list.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row index serves as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only the holder for this row's type is filled in; the others stay null and are not
        // touched below.
        ViewHoder_orderItemses hoder_orderItems = null;
        ViewHoder_orderState hoder_orderState = null;
        ViewHoder_totalMoney hoder_totalMoney = null;
        ViewHoder_merchant hoder_merchant = null;
        ViewHoder_express hoder_express = null;
        ViewHoder_createTime hoder_createTime = null;
        int type = getItemViewType(position);
        if (convertView == null) {
            inflater = LayoutInflater.from(context);
            switch (type) {
                case TYPE_CREATE_TIME:
                    // The create-time and express rows share this layout and its text_mtime view,
                    // but they keep different holder classes, so their views are never swapped
                    // between the two types.
                    convertView = inflater.inflate(R.layout.item_woshimaijiaone, null);
                    hoder_createTime = new ViewHoder_createTime();
                    hoder_createTime.createTime =(TextView) convertView.findViewById(R.id.text_mtime);
                    convertView.setTag(hoder_createTime);
                    break;
                case TYPE_EXPRESS:
                    convertView = inflater.inflate(R.layout.item_woshimaijiaone, null);
                    hoder_express = new ViewHoder_express();
                    // The express company text goes into the same text_mtime view that the
                    // create-time row uses for its time.
                    hoder_express.expressCom =(TextView) convertView.findViewById(R.id.text_mtime);
                    convertView.setTag(hoder_express);
                    break;
                case TYPE_MERCHANT:
                    // The merchant row shows the code and, in text_dizhi, the merchant name.
                    convertView = inflater.inflate(R.layout.item_woshimaijiathree, null);
                    hoder_merchant = new ViewHoder_merchant();
                    hoder_merchant.code =(TextView) convertView.findViewById(R.id.text_code);
                    hoder_merchant.merchantName =(TextView) convertView.findViewById(R.id.text_dizhi);
                    convertView.setTag(hoder_merchant);
                    break;
                case TYPE_ORDER_ITEMS:
                    convertView = inflater.inflate(R.layout.item_woshimaijiafive, null);
                    hoder_orderItems = new ViewHoder_orderItemses();
                    hoder_orderItems.text_list=(TextView) convertView.findViewById(R.id.text_list);
                    hoder_orderItems.text_jiage=(TextView) convertView.findViewById(R.id.text_jiage);
                    hoder_orderItems.img_list=(ImageView) convertView.findViewById(R.id.img_list);
                    hoder_orderItems.text_number=(TextView) convertView.findViewById(R.id.text_number);
                    hoder_orderItems.text_guige=(TextView) convertView.findViewById(R.id.text_guige);
                    // Both buttons are found here and hidden on every bind below, so order-item
                    // rows never show them.
                    hoder_orderItems.btn_foot_pingji=(Button) convertView.findViewById(R.id.btn_foot_pingji);
                    hoder_orderItems.btn_shouhou=(Button) convertView.findViewById(R.id.btn_shouhou);
                    convertView.setTag(hoder_orderItems);
                    break;
                case TYPE_ORDER_STATE:
                    convertView = inflater.inflate(R.layout.item_woshimaijiafour, null);
                    hoder_orderState = new ViewHoder_orderState();
                    hoder_orderState.btn_foot_queren =(Button) convertView.findViewById(R.id.btn_foot_queren);
                    hoder_orderState.text_jine =(TextView) convertView.findViewById(R.id.text_jine);
                    hoder_orderState.text_zhuangtai=(TextView) convertView.findViewById(R.id.text_zhuangtai);
                   convertView.setTag(hoder_orderState);
                    break;

                case TYPE_TOTAL_MONEY:
                    // The recipient address and name views in this layout are hidden once, when
                    // the view is made; nothing later shows them, so recycled views keep them
                    // hidden.
                    convertView = inflater.inflate(R.layout.item_woshimaijiatwo, null);
                    hoder_totalMoney = new ViewHoder_totalMoney();
                    hoder_totalMoney.text_yunfei=(TextView) convertView.findViewById(R.id.text_yunfei);
                    hoder_totalMoney.text_zongjine=(TextView) convertView.findViewById(R.id.text_zongjine);
                    hoder_totalMoney.btn_foot=(Button) convertView.findViewById(R.id.btn_foot);
                    hoder_totalMoney.text_shouhuo_dizhi=(TextView) convertView.findViewById(R.id.text_shouhuo_dizhi);
                    hoder_totalMoney.text_shouhuo_dizhi.setVisibility(View.GONE);
                    hoder_totalMoney.text_shouhuo_ren=(TextView) convertView.findViewById(R.id.text_shouhuo_ren);
                    hoder_totalMoney.text_shouhuo_ren.setVisibility(View.GONE);
                    convertView.setTag(hoder_totalMoney);
                    break;
                default:
                    break;
            }
        } else {
            // The cast is valid because the list only hands back a view made for the same type
            // code.
            switch (type) {
                case TYPE_CREATE_TIME:
                    hoder_createTime = (ViewHoder_createTime)convertView.getTag();
                    break;
                case TYPE_EXPRESS:
                    hoder_express = (ViewHoder_express) convertView.getTag();
                    break;
                case TYPE_MERCHANT:
                    hoder_merchant = (ViewHoder_merchant) convertView.getTag();
                    break;
                case TYPE_ORDER_ITEMS:
                    hoder_orderItems = (ViewHoder_orderItemses) convertView.getTag();
                    break;
                case TYPE_ORDER_STATE:
                    hoder_orderState = (ViewHoder_orderState) convertView.getTag();
                    break;
                case TYPE_TOTAL_MONEY:
                    hoder_totalMoney = (ViewHoder_totalMoney) convertView.getTag();
                    break;
                default:
                    break;
            }
        }
        // Second pass binds the bean's text to the holder found or made above, so a recycled view
        // never shows the data of its last row.
        switch (type) {
            case TYPE_CREATE_TIME:
                hoder_createTime.createTime.setText(list.get(position).getText_mtime());
                break;
            case TYPE_EXPRESS:
                hoder_express.expressCom.setText( list.get(position).getText_kuaidi());
                break;
            case TYPE_MERCHANT:
                hoder_merchant.code.setText(list.get(position).getText_code());
                hoder_merchant.merchantName.setText(list.get(position).getText_dizhi());
                break;
            case TYPE_ORDER_ITEMS:
                // Loads the image given by the bean's image string into the row; the text is set
                // right after.
                utils.display(hoder_orderItems.img_list, list.get(position).getImg_list());
                hoder_orderItems.text_list.setText(list.get(position).getText_list());
                hoder_orderItems.text_guige.setText(list.get(position).getText_guige());
                hoder_orderItems.text_jiage.setText(list.get(position).getText_jiage());
                hoder_orderItems.text_number.setText(list.get(position).getText_number());
                // Hidden on every bind, so these buttons stay hidden even in a view that had them
                // shown.
                hoder_orderItems.btn_foot_pingji.setVisibility(View.GONE);
                hoder_orderItems.btn_shouhou.setVisibility(View.GONE);
                break;
            case TYPE_ORDER_STATE:
                hoder_orderState.text_jine.setText(list.get(position).getText_jine());
                hoder_orderState.text_zhuangtai.setText(list.get(position).getText_zhuangtai());
                // The confirm button of the order-state row is hidden on every bind.
                hoder_orderState.btn_foot_queren.setVisibility(View.GONE);
                break;
            case TYPE_TOTAL_MONEY:
                hoder_totalMoney.text_yunfei.setText(list.get(position).getText_yunfei());
                hoder_totalMoney.text_zongjine.setText(list.get(position).getText_zongjine());
                // The total row's button is hidden on every bind; only freight and total are
                // shown.
                hoder_totalMoney.btn_foot.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        return convertView;
    }

    /**
     * Holds the text view for the order creation time row.
     */
    class ViewHoder_createTime {
        //订单创建时间
        TextView createTime;
    }

    class ViewHoder_merchant {
        //商家的编号
        TextView code;
        //商家的名字
        TextView merchantName;
    }

    /**
     * Only expressCom is set by getView; expressType is left null.
     */
    class ViewHoder_express {
        //快递方式
        TextView expressType;
        //快递公司
        TextView expressCom;
    }

    /**
     * Holder for one product line of an order, with its image, text and two buttons.
     */
    class ViewHoder_orderItemses {
        //商品列表的标题
       TextView text_list;
        //商品列表的图片
       ImageView img_list;
       //订单详情规格
        TextView text_guige;
        //商品的价格
          TextView text_jiage;
        //商品的数量
        TextView text_number;
        /**********一级按钮组合*********/
        Button btn_shouhou;//售后
        Button btn_foot_pingji;//评价
    }

    /**
     * Holder for the order amount and state row.
     */
    class ViewHoder_orderState {
        //我的订单的总金额
        TextView text_jine;
        //订单状态码标签
       TextView text_zhuangtai;
        /**********一级按钮组合*********/
        Button btn_foot_queren;//确认收货
    }

    /**
     * Holder for the freight and total row; the two recipient views are hidden when made.
     */
    class ViewHoder_totalMoney {
        //订单的运费
        TextView text_yunfei;
        //我的订单的总金额
        TextView text_zongjine;
        /**********一级按钮组合*********/
        Button btn_foot;//提醒发货
        //收货人地址
       TextView text_shouhuo_dizhi;
        //收货人姓名
       TextView text_shouhuo_ren;

    }

}
