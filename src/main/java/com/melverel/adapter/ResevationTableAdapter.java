/*
 * Renders a booking table in which each list row is one time slot from left_time and each column
 * is one PlaceModel from datas. Rows are built in code as a horizontal LinearLayout of TextView
 * cells. Each cell's color, text and enabled state come from the place and its PlaceTimeModel for
 * that time. Tapping a cell changes that model's selection, reports the new total of selected
 * prices to OnPriceChangeListener and redraws. changetotime converts slot keys such as "9hour"
 * into clock text.
 */
package com.melverel.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrelin.frame.adapters.CommonAdapter;
import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.StringUtil;
import com.melverel.ui.entity.PlaceModel;
import com.melverel.ui.entity.PlaceTimeModel;

import java.util.List;

public class ResevationTableAdapter extends CommonAdapter {
	private Context mcontext;
    private PlaceModel[] datas;
    private List<String> left_time;

    public List<String> getLeft_time() {
		return left_time;
	}

	public void setLeft_time(List<String> left_time) {
		this.left_time = left_time;
	}
	public PlaceModel[] getMyDatas() {
		return datas;
	}
	private int getMaxNum()
	{
		return left_time==null?0:left_time.size();
	}

	public ResevationTableAdapter(Context mcontext,PlaceModel[] datas) {
        this.mcontext = mcontext;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        // Rows follow the number of time slots, not the number of places; with no places or no
        // times the table is empty.
        return datas == null ? 0:getMaxNum();
    }

    @Override
    public Object getItem(int position) {
        // Every position maps to the first place, because a row spans all places.
        return datas[0];
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LinearLayout rel;
        if (convertView == null) 
        {
        	rel=new LinearLayout(mcontext);
			AbsListView.LayoutParams relparams = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, DeviceUtil.dip2px(mcontext, 38));
			rel.setLayoutParams(relparams);
			// Builds one cell per place, 110dp wide with a 1dp gap, in a 38dp tall row. A recycled
			// row keeps the column count it was built with, so datas must not change length while
			// views are reused.
			for (int i = 0; i < datas.length; i++) 
			{
				LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(DeviceUtil.dip2px(mcontext, 110), LinearLayout.LayoutParams.FILL_PARENT);
				param1.leftMargin = DeviceUtil.dip2px(mcontext, 1);
				TextView tv = new TextView(mcontext);
				tv.setGravity(Gravity.CENTER);
				tv.setTextColor(Color.parseColor("#ffffff"));
				tv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View clickedView) {
						// The cell's tag is the PlaceTimeModel bound during getView, so a click
						// acts on the slot the cell currently shows.
						PlaceTimeModel model=(PlaceTimeModel) clickedView.getTag();
						model.setIsnowselect();
						if (onPriceChangeListener!=null) {
							onPriceChangeListener.OnChange(getTotalPrice());
						}
						notifyDataSetChanged();
					}
				});
				rel.addView(tv, param1);
			}
		}else {
			rel=(LinearLayout)convertView;
		}
        for (int i = 0; i < rel.getChildCount(); i++) 
		{
			TextView tv = (TextView) rel.getChildAt(i);
			tv.setSingleLine();
			tv.setEllipsize(TextUtils.TruncateAt.MIDDLE);
			// A place flagged isxieye fills its whole column with its message and cannot be
			// tapped.
			if (datas[i]!=null&&datas[i].isIsxieye()) {
				tv.setVisibility(View.VISIBLE);
				tv.setBackgroundColor(Color.parseColor("#e5e5e5"));
				tv.setEnabled(false);
				tv.setText(datas[i].getMessage());
			}else if (datas[i]!=null&&datas[i].getMaps()!=null) {
				// Cells look up their slot by the row's time key; for example, row 2 with
				// left_time ["8hour","9hour","10hour"] reads the "10hour" entry of each place's
				// map.
				PlaceTimeModel model=datas[i].getMaps().get(left_time.get(position));
				tv.setVisibility(View.VISIBLE);
				if (model!=null) {
					tv.setTag(model);
					tv.setText("¥"+model.getPrice());
					if (model.getIs_order().equals("0")) {
						tv.setBackgroundColor(Color.parseColor("#9bd98d"));
						tv.setEnabled(true);
					}else if (model.getIs_order().equals("1")) {
						tv.setBackgroundColor(Color.parseColor("#e5e5e5"));
						tv.setEnabled(false);
					}
					if (StringUtil.toDouble(model.getPrice())==0) {
						tv.setEnabled(false);
						tv.setBackgroundColor(Color.parseColor("#e5e5e5"));
						tv.setText(toDouble(model.getPrice()));
					}
					// The selection color is applied last, so it wins over the order colors.
					if (model.isIsnowselect()) {
						tv.setBackgroundColor(Color.parseColor("#43a7ee"));
					}
				}else {
					tv.setEnabled(false);
					tv.setBackgroundColor(Color.parseColor("#e5e5e5"));
					tv.setText("");
				}
			}else {
				// Hidden with INVISIBLE, not GONE, so the remaining columns keep their positions.
				tv.setVisibility(View.INVISIBLE);
			}
		}
        return rel;
    }

	/**
	 * Normalises a price for display: values at or below zero give "", and positive ones come back
	 * in Double form, e.g. "80" becomes "80.0". Unparsable text is kept unless it is null or
	 * "null".
	 */
	public String toDouble(String string) {
		if (!StringUtil.isEmpty(string)) {
			try {
				if (Double.parseDouble(string)<=0) {
					string="";
				}else {
					string=""+Double.parseDouble(string);
				}
			} catch (Exception e) {
				if (string==null||string.equals("null")) {
					string="";
				}
			}
		} 
		return  string;
	}
	/**
	 * Strips "hour" and formats the rest as HH:00, optionally one hour earlier: "9hour" gives
	 * "09:00", or "08:00" when isreduce is true, and "12hour" gives "12:00". The remainder must be
	 * an integer, or Integer.valueOf throws.
	 */
	public static String changetotime(String ss,boolean isreduce){
		String s=ss.replace("hour","");
		if (isreduce) {
			s=String.valueOf((Integer.valueOf(s)-1));
		}
		return (s.length()==1?"0"+s:s)+":00";
	}
	/**
	 * Returns the bare previous hour without padding, e.g. "9hour" gives "8".
	 */
	public static String changetotime(String ss){
		return String.valueOf((Integer.valueOf(ss.replace("hour",""))-1));
	}
    
    /**
     * Sums the prices of selected models across every place's list; e.g. selected slots at "50"
     * and "80.5" give 130.5. Places that are null or have no list add nothing.
     */
    private double getTotalPrice() {
    	double total_price=0;
    	if (datas!=null) {
			for (int i = 0; i < datas.length; i++) {
				if (datas[i]!=null&&datas[i].getList()!=null) {
					for (PlaceTimeModel model : datas[i].getList()) {
						if (model.isIsnowselect()) {
							total_price=total_price+Double.parseDouble(model.getPrice());
						}
					}
				}
			}
		}
    	return total_price;
	}
    
    public interface OnPriceChangeListener
    {
    	void OnChange(double price);
    }
    private OnPriceChangeListener onPriceChangeListener;

	public OnPriceChangeListener getOnPriceChangeListener() {
		return onPriceChangeListener;
	}

	public void setOnPriceChangeListener(OnPriceChangeListener onPriceChangeListener) {
		this.onPriceChangeListener = onPriceChangeListener;
	}
    
}
