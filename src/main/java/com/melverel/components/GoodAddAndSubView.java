/*
 * A quantity stepper widget that inflates a layout holding a minus button, a count text and a plus
 * button, and keeps the count in num between lowlimit and stocknum. Each plus or minus click
 * changes num by one, switches the button images between the _normal and _hover drawables at the
 * bounds, writes num into the text and notifies OnNumChangeListener. setNum, setLowlimit and
 * setStocknum clamp the count against the bounds and refresh the text and images. A separate soft
 * cap, second_limite, stops the plus button with the custom message second_attention.
 */
package com.melverel.components;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melverel.R;
import com.melverel.util.ToastUtils;

/**
 * 实现加减法操作
 */
public class GoodAddAndSubView extends LinearLayout {

    public static final int TYPE_SUBTRACT = 0;//减法
    public static final int TYPE_ADD = 1;//加法

    /**
     * Field initializers run after super(), so getContext() already returns the constructor's
     * context; the two-argument constructor relies on this because it never assigns context
     * itself.
     */
    private Context context = getContext();
    private TextView editText;
    private ImageView subButton;
    private ImageView addButton;

    public boolean isAutoChangeNum = true;
    /**
     * Upper bound for num; Integer.MAX_VALUE means there is no cap until setStocknum is called.
     */
    public int stocknum = Integer.MAX_VALUE;

    /**
     * Soft cap checked only by the plus button, and only after the stock check, so the stock
     * message wins when both apply.
     */
    private int second_limite = Integer.MAX_VALUE;//超过该数值时显示自定义提示语言
    private String second_attention = "超过限制";//限制后提示语言

    private int lowlimit = 1;//最低限制，一般不要低于1

    /**
     * Current count; getNum reads the displayed text rather than this field.
     */
    int num;

    private OnNumChangeListener onNumChangeListener;

    /**
     * 构造方法
     *
     * @param context
     */
    public GoodAddAndSubView(Context context) {
        super(context);
        this.context = context;
        // Starts at 1, the default lowlimit.
        num =1;
        control();
    }

    /**
     * 构造方法
     *
     * @param context
     * @param attrs
     */
    public GoodAddAndSubView(Context context, AttributeSet attrs) {
        super(context, attrs);
        num =1;
        control();
    }

    /**
     * setNum must run after control(), because it uses the buttons and text that initView finds;
     * it clamps num into [lowlimit, stocknum].
     */
    public GoodAddAndSubView(Context context,int num) {
        super(context);
        this.context = context;
        this.num =num;
        control();
        setNum(num);
    }

    /**
     * initView must run first, since setViewListener attaches listeners to the buttons it finds.
     */
    private void control() {
        initView();
        setViewListener();
    }

    /**
     * 初始化
     */
    private void initView() {
        // Inflated with no parent and then added, so the layout root becomes the single child of
        // this LinearLayout.
        View view = LayoutInflater.from(context).inflate(R.layout.add_sub_view, null);
        addButton = (ImageView) view.findViewById(R.id.btn_add);
        subButton = (ImageView) view.findViewById(R.id.btn_sub);
        editText = (TextView) view.findViewById(R.id.num_text_id);
        addView(view);
    }

    /**
     * 控制中间textview左右空出的距离
     * @param middleDistance
     */
    public void setMiddleDistance(int middleDistance){
        editText.setPadding(middleDistance,0,middleDistance,0);
    }

    /**
     * 初值的设置
     *
     * @param newnum
     */
    public void setNum(int newnum){
        // Four checks run in order, and later ones override earlier ones. With lowlimit 1 and
        // stocknum 5, setNum(0) gives 1, setNum(7) gives 5 and setNum(3) gives 3 with both buttons
        // _hover. If lowlimit equals stocknum (both 2), setNum(2) gives 2 and the last block sets
        // both buttons to _normal.
        if(newnum<=lowlimit){//打破数值极限
            num = lowlimit;
            setSubBtnBackgroudResource(R.drawable.cart_btn_cut_down_normal);
            setAddBtnBackgroudResource(R.drawable.cart_btn_add_to_hover);
        }

        if(newnum >=stocknum){
            num = stocknum;
            setAddBtnBackgroudResource(R.drawable.cart_btn_add_to_normal);
            setSubBtnBackgroudResource(R.drawable.cart_btn_cut_down_hover);
        }

        if(lowlimit<newnum && newnum<stocknum){
            num = newnum;
            setSubBtnBackgroudResource(R.drawable.cart_btn_cut_down_hover);
            setAddBtnBackgroudResource(R.drawable.cart_btn_add_to_hover);
        }

        if(lowlimit==stocknum){
            setSubBtnBackgroudResource(R.drawable.cart_btn_cut_down_normal);
            setAddBtnBackgroudResource(R.drawable.cart_btn_add_to_normal);
        }


        editText.setText(String.valueOf(num));
    }

    /**
     * 读取显示的数量，为空时返回0
     *
     * @return
     */
    public int getNum() {
        // Returns 0 for empty or blank text; text that is not an integer makes Integer.parseInt
        // throw NumberFormatException.
        return !TextUtils.isEmpty(editText.getText().toString().trim()) ? Integer
                .parseInt(editText.getText().toString()) : 0;
    }

    /**
     * 添加按钮资源设置
     *
     * @param addBtnDrawable
     */
    public void setAddBtnBackgroudResource(int addBtnDrawable) {
        // Changes the ImageView's image source, not its background.
        addButton.setImageResource(addBtnDrawable);
    }

    /**
     * 减少按钮资源设置
     *
     * @param subBtnDrawable
     */
    public void setSubBtnBackgroudResource(int subBtnDrawable) {
        subButton.setImageResource(subBtnDrawable);
    }

    /**
     * 设置是否自动加减
     *
     * @param isAutoChangeNum
     */
    public void setAutoChangeNumber(boolean isAutoChangeNum) {
        this.isAutoChangeNum = isAutoChangeNum;
    }

    /**
     * Sets the background colours, which sit behind the image drawables set above.
     */
    public void setButtonBgColor(int addBtnColor, int subBtnColor) {
        addButton.setBackgroundColor(addBtnColor);
        subButton.setBackgroundColor(subBtnColor);
    }

    /**
     * 设置数量变化监听
     *
     * @param onNumChangeListener
     */
    public void setOnNumChangeListener(OnNumChangeListener onNumChangeListener) {
        this.onNumChangeListener = onNumChangeListener;
    }

    private void setViewListener() {
        // Both buttons get a listener of the same class, and onClick tells them apart by view id.
        addButton.setOnClickListener(new OnButtonClickListener());
        subButton.setOnClickListener(new OnButtonClickListener());
    }

    /**
     * 加减按钮事件实现
     */
    private class OnButtonClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // With stocknum 5 and second_limite 3: at num 3 the second_attention toast shows, at
            // num 5 the stock toast shows, and num is unchanged in both cases.
            if (v.getId() == R.id.btn_add) {
                if(num >= stocknum){
                    ToastUtils.showShort(context, "抱歉，商品库存不足!");
                }else if(num >=second_limite){
                    ToastUtils.showShort(context, second_attention);
                }else {
                    num = num +1;

                    if(num==stocknum){
                        setAddBtnBackgroudResource(R.drawable.cart_btn_add_to_normal);
                    }

                    // The minus image shows whether another decrement is still allowed.
                    if(num>lowlimit){
                        setSubBtnBackgroudResource(R.drawable.cart_btn_cut_down_hover);
                    }else{
                        setSubBtnBackgroudResource(R.drawable.cart_btn_cut_down_normal);
                    }

                    editText.setText(String.valueOf(num));
                    // getNum() parses the text written just above, so it equals num here.
                    if (onNumChangeListener != null) {
                        onNumChangeListener.onNumChange(GoodAddAndSubView.this, TYPE_ADD, getNum());
                    }
                }
            } else if (v.getId() == R.id.btn_sub) {
                // At or below lowlimit the minus press does nothing and shows no message.
                if(num > lowlimit){
                    num = num-1;
                    if(num == lowlimit){
                        setSubBtnBackgroudResource(R.drawable.cart_btn_cut_down_normal);
                    }

                    if(num<stocknum){
                        setAddBtnBackgroudResource(R.drawable.cart_btn_add_to_hover);
                    }else{
                        setAddBtnBackgroudResource(R.drawable.cart_btn_add_to_normal);
                    }

                    editText.setText(String.valueOf(num));
                    if (onNumChangeListener != null) {
                        onNumChangeListener.onNumChange(GoodAddAndSubView.this, TYPE_SUBTRACT, getNum());
                    }
                }
            }
        }
    }

    /**
     * 监听数量变化
     */
    public interface OnNumChangeListener {
        /**
         * ct is TYPE_ADD or TYPE_SUBTRACT.
         */
        public void onNumChange(View view, int ct, int num);
    }

    public int getSecond_limite() {
        return second_limite;
    }

    public void setSecond_limite(int second_limite) {
        this.second_limite = second_limite;

    }

    public String getSecond_attention() {
        return second_attention;
    }

    public void setSecond_attention(String second_attention) {
        this.second_attention = second_attention;
    }

    public void setSecond_attentionAndSecond_Limite(String second_attention,int second_limite){
        this.second_attention = second_attention;
        this.second_limite = second_limite;
    }

    public int getLowlimit() {
        return lowlimit;
    }

    /**
     * 设置商品的最低限制值，另外还会控制减少视图的显示状态
     *
     * @param lowlimit 最低限制值
     */
    public void setLowlimit(int lowlimit) {
        // If the new floor reaches the stock, stock is raised to it and num is pinned, so stocknum
        // 5 followed by setLowlimit(8) gives num 8 and stocknum 8. Otherwise the displayed count,
        // not num, is compared against the new floor.
        if(lowlimit>=stocknum){
            num = lowlimit;
            stocknum = lowlimit;
            setAddBtnBackgroudResource(R.drawable.cart_btn_add_to_normal);
            setSubBtnBackgroudResource(R.drawable.cart_btn_cut_down_normal);
        }else{
            if(getNum() > lowlimit){
                setSubBtnBackgroudResource(R.drawable.cart_btn_cut_down_hover);
            }else{
                num = lowlimit;
                setSubBtnBackgroudResource(R.drawable.cart_btn_cut_down_normal);
            }
        }

        // The parameter shadows the field, so the branches above test the new value and the field
        // is updated only here.
        this.lowlimit = lowlimit;

        if(editText!=null){
            editText.setText(String.valueOf(num));
        }
    }

    public int getStocknum() {
        return stocknum;
    }

    /**
     * 每个商品都有自己的库存，所以在对应的商品上设置
     *
     * @param stocknum
     */
    public void setStocknum(int stocknum) {
        // This mirrors setLowlimit. If the stock is at or below the floor, the floor is lowered to
        // it, so lowlimit 1 with setStocknum(0) gives num 0 and lowlimit 0. Otherwise a displayed
        // count at or above the new stock is clamped down to it.
        if(stocknum <= lowlimit){
            setAddBtnBackgroudResource(R.drawable.cart_btn_add_to_normal);
            setSubBtnBackgroudResource(R.drawable.cart_btn_cut_down_normal);
            num = stocknum;
            lowlimit = stocknum;
        }else{
            if(getNum() < stocknum){
                setAddBtnBackgroudResource(R.drawable.cart_btn_add_to_hover);
            }else{
                num = stocknum;
                setAddBtnBackgroudResource(R.drawable.cart_btn_add_to_normal);
            }
        }

        if(editText!=null){
            editText.setText(String.valueOf(num));
        }

        // The field is written last, so getNum and the branches above compare against the new
        // stock passed in.
        this.stocknum = stocknum;
    }
}
