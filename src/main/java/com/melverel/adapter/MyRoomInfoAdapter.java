/*
 * Lists the user's rooms from the inherited list: each row reads "【kind】community-building-room",
 * shows an owner, family or tenant icon by type, shows a validity period for tenants and
 * highlights the default room. clearDefault and toFirst change the list in place so a caller can
 * mark a new default and move it to the top; neither of them calls notifyDataSetChanged, so the
 * caller has to refresh the list.
 */
package com.melverel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrelin.frame.adapters.CommonListAdapter;
import com.renrelin.frame.utils.DeviceUtil;
import com.melverel.R;
import com.melverel.me.model.RoomModel;

public class MyRoomInfoAdapter extends CommonListAdapter {
		private Context mContext;
		private LayoutInflater inflater;

		public MyRoomInfoAdapter(Context mContext){
			this.mContext = mContext;
			this.inflater = LayoutInflater.from(mContext);
		}

		@Override
		public View bindView(int paramInt, View paramView, ViewGroup paramViewGroup) {
			ViewHolder viewholder;
			if(paramView==null){
				viewholder = new ViewHolder();
				paramView = inflater.inflate(R.layout.item_myroominfo, null);
				// The row height is fixed at 60dp, converted to pixels; the params are set here
				// because the row is inflated with a null parent and gets none from its layout.
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, DeviceUtil.dip2px(mContext, 60.0F));
				paramView.setLayoutParams(params);
				viewholder.shengfen_iamge = (ImageView) paramView.findViewById(R.id.shengfen_iamge);
				viewholder.room_name = (TextView) paramView.findViewById(R.id.room_name);
				viewholder.room_time = (TextView) paramView.findViewById(R.id.room_time);
				viewholder.isdefault = (TextView) paramView.findViewById(R.id.isdefault);

				paramView.setTag(viewholder);
			}else{
				viewholder = (ViewHolder) paramView.getTag();
			}
			RoomModel model = (RoomModel) list.get(paramInt);

			StringBuffer sb = new StringBuffer();
			// For kind "A", community "B", building "C" and room "101" the text is "【A】B-C-101".
			sb.append("【").append(model.getRoom_kind_name()).append("】").append(model.getCommunity_name()).append("-")
			.append(model.getBuild_name()).append("-").append(model.getRoom_no());
			viewholder.room_name.setText(sb.toString());
			if (model.getType().equals("4")) {
				viewholder.room_time.setVisibility(View.VISIBLE);
				// split(" ")[0] keeps only the text before the first space, such as the date part
				// of a date-and-time value, and keeps the whole string when there is no space.
				viewholder.room_time.setText("有效期:" + model.getStart_time().split(" ")[0]+"——"+model.getEnd_time().split(" ")[0]);
			}else{
				viewholder.room_time.setVisibility(View.GONE);
			}
			//业主（2），家属（3），租客（4）
			if (model.getType().equals("2")) {
				viewholder.shengfen_iamge.setImageResource(R.drawable.myroom_owner);//业主
			}else if (model.getType().equals("3")) {
				viewholder.shengfen_iamge.setImageResource(R.drawable.myroom_family);//家属
			}else if (model.getType().equals("4")) {
				viewholder.shengfen_iamge.setImageResource(R.drawable.myroom_rent);//租客
			}else{
				// Other types clear the icon so a recycled row does not keep the previous room's
				// icon.
				viewholder.shengfen_iamge.setImageBitmap(null);
			}
			//是否默认房屋0，否、1，是
			if (model.getIs_default().equals("1")) {
				viewholder.isdefault.setVisibility(View.VISIBLE);
				// Both branches set the badge and the background, so a recycled row never keeps
				// the highlight of a default room.
				paramView.setBackgroundColor(mContext.getResources().getColor(R.color.f5f5f5));
			}else{
				viewholder.isdefault.setVisibility(View.GONE);
				paramView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
			}

			return paramView;
		}

		/**清除默认
		 */
		public void clearDefault(){
			// Sets every "1" to "0" so that no room stays default until the caller marks one.
			for(Object object : list){
				RoomModel model = (RoomModel) object;
				if (model.getIs_default().equals("1")) {
					model.setIs_default("0");
				}
			}
		}

		/**
		 * List.remove(Object) drops the first element equal to the object, so a present item is
		 * moved to index 0; an absent item is added there and the list grows; a null list is left
		 * alone.
		 */
		public void toFirst(Object object){
			if(list!=null){
				if (list.contains(object)) {
					list.remove(object);
				}
				list.add(0, object);
			}
		}

		private class ViewHolder{//Room列表
			ImageView shengfen_iamge;
			TextView room_name,room_time,isdefault;
		}
}
