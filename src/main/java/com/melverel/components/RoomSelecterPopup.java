/*
 * Shows a popup list of the customer's rooms and records which one is chosen. Building the popup
 * sends a GET request for the room list right away. On success the rows are filtered by the bit
 * flags in limite, and the first remaining room is stored in ApplicationSetting, passed to the
 * RoomChangeListener and shown in the list. Tapping a row stores that room the same way and
 * dismisses the popup. showAtLocation dims the host activity to alpha 0.3 and the dismiss listener
 * restores it, while load errors or an empty list show an alert whose button finishes the host
 * activity.
 */
package com.melverel.components;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.renrelin.frame.utils.DeviceUtil;
import com.melverel.R;
import com.melverel.adapter.CommunitySelecterPopupAdapter;
import com.melverel.me.model.RoomModel;
import com.melverel.util.ApplicationSetting;
import com.melverel.util.Tool;
import com.melverel.util.URLWebApi;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 切换房间
 */
public class RoomSelecterPopup extends PopupWindow{
	/**
	 * Filter flag in the low byte, tested in setRoominfo with limite & 0xff; passing it keeps only
	 * rooms whose type is "2".
	 */
	public static final int YEZHU = 255;
	/**
	 * Filter flag in the second byte, tested with limite & 0xff00; passing it drops rooms whose
	 * room_kind is "3". The flags can be combined: YEZHU | CHEWEI = 0xffff applies both tests.
	 */
	public static final int CHEWEI = 65280;
	private Activity mContext;
	private ListView listView;
	//YEZHU: 只保留type为2的房间; CHEWEI: 排除room_kind为3的房间
	private int limite = 0;
	private ApplicationSetting setting;
	private Dialog dialog;
	/**
	 * Rooms that passed the filter, in response order; list row positions index straight into it
	 * because the adapter is built from this list.
	 */
	private List<RoomModel> xiaoqudata = new ArrayList<RoomModel>();//小区的数据
	private RoomChangeListener roomChangeListener;
	
	
	/**
	 * filter is OR-ed into limite, so a filter of 0 keeps every room. The views are built and the
	 * room request is sent before the constructor returns.
	 */
	public RoomSelecterPopup(Activity context,int filter,RoomChangeListener roomChanger) {
		super();
		this.mContext = context;
		limite |= filter;
		this.roomChangeListener = roomChanger;
		initViews();
	}
	
	/**
	 * Leaves limite at 0, so neither filter test applies and every room is kept.
	 */
	public RoomSelecterPopup(Activity context,RoomChangeListener roomChanger) {
		super();
		this.mContext = context;
		this.roomChangeListener = roomChanger;
		initViews();
	}

	private void initViews(){
		setting = new ApplicationSetting(mContext);
		// Shown by the request's onStart and dismissed in both onSuccess and onFailure.
		dialog = Tool.createLoadingDialog(mContext);
		//加载数据显示的dialog
		View topicview = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_list, null);
		listView = (ListView) topicview.findViewById(R.id.listView);
		this.setContentView(topicview);
		// Three quarters of the screen width, e.g. 810 px on a 1080 px wide screen.
		this.setWidth(DeviceUtil.getScreenWidth(mContext) * 3 / 4);
		this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setOutsideTouchable(true);
		this.setFocusable(true);
		this.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				// Undoes the 0.3 dimming set in showAtLocation, whichever way the popup is closed.
				WindowManager.LayoutParams params = mContext.getWindow()
						.getAttributes();
				params.alpha = 1.0f;
				mContext.getWindow().setAttributes(params);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				RoomModel model = xiaoqudata.get(position);
				// Same keys that setRoominfo writes for the default room, so the stored room is
				// always the latest one picked.
				setting.putString("jiaofei_community_name", model.getCommunity_name());
				setting.putString("jiaofei_community_id", model.getCommunity_id());
				setting.putString("jiaofei_room_id", model.getRoom_id());
				setting.putString("jiaofei_room", model.getRoom_no());
				setting.putString("jiaofei_build_id", model.getBuild_id());
				setting.putString("jiaofei_build_name", model.getBuild_name());
				// Label format is community-building-room(resident name), the same format used for
				// the default room.
				String room_name = model.getCommunity_name() + "-"
						+ model.getBuild_name() + "-" + model.getRoom_no()
						+ "(" + model.getResidents_name() + ")";
				if(roomChangeListener != null){
					roomChangeListener.onRoomChange(room_name, model);
				}
				dismiss();
			}
		});
		loadRoomInfo();
	}
	
	/**
	 * 加载房间信息
	 */
	private void loadRoomInfo(){
		HttpUtils http = new HttpUtils();
		String url = new URLWebApi(mContext).get("/1.0/customer/roomInfo");
		http.send(HttpRequest.HttpMethod.GET, url,new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String msg) {
				dialog.dismiss();
				CustomAlertView.showAlertView(mContext, "提示", "加载房间信息出错", "确认", new CustomAlertView.OnAlertViewClickListener() {
					
					@Override
					public void OnAlertViewClick() {
						// Confirming the error closes the host activity, because the popup has no
						// rooms to offer.
						mContext.finish();
					}
				}, null, null, false);
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				dialog.dismiss();
				try {
					JSONObject obj = new JSONObject(response.result);
					// Only a resultCode of "1" fills the list; any other code just closes the
					// loading dialog and leaves the list empty.
					if (obj.optJSONObject("result").optString("resultCode").equals("1")) {
						JSONObject resultobj = obj.optJSONObject("obj");
						String type = resultobj.optString("type");
						JSONArray array = resultobj.optJSONArray("list");
						// A missing or empty list counts as having no rooms, and confirming the
						// alert ends the activity.
						if(array==null ||array.length()==0){
							CustomAlertView.showAlertView(mContext, "提示", "暂无房间信息", "确认", new CustomAlertView.OnAlertViewClickListener() {
								
								@Override
								public void OnAlertViewClick() {
									mContext.finish();
								}
							}, null, null, false);
						}else{
							setRoominfo(array,type);
						}
					}
				} catch (JSONException e) {
					// Reached when the response body is not valid JSON; reported with the same
					// alert as a failed request.
					e.printStackTrace();
					showLoadError();
				}
			}
			
			@Override
			public void onStart() {
				super.onStart();
				dialog.show();
			}
		});
	}
	
	/**
	 * 设置房间信息
	 */
	private void setRoominfo(JSONArray array,String type){
		try {
			for (int i = 0; i < array.length(); i++) {
				RoomModel model = new RoomModel();
				model.setDatas(array.getJSONObject(i));
				
				// A zero byte in limite switches that test off. With limite = YEZHU (0x00ff), a
				// type "2" room with room_kind "3" is kept and a type "1" room is dropped; with
				// CHEWEI (0xff00) the first is dropped and the second kept unless its room_kind is
				// "3".
				if (((limite & 0xff) == 0 || model.getType().equals("2")) 
						&& ((limite & 0xff00 ) ==0 || !model.getRoom_kind().equals("3"))) {
					xiaoqudata.add(model);
				}
			}
			// The first filtered room becomes the default choice: it is stored and reported to the
			// listener before the user ever opens the popup.
			if (xiaoqudata.size() > 0) {
				RoomModel model = xiaoqudata.get(0);
				setting.putString("jiaofei_community_name", model.getCommunity_name());
				setting.putString("jiaofei_community_id", model.getCommunity_id());
				setting.putString("jiaofei_room_id", model.getRoom_id());
				setting.putString("jiaofei_room", model.getRoom_no());
				setting.putString("jiaofei_build_id", model.getBuild_id());
				setting.putString("jiaofei_build_name", model.getBuild_name());
				String room_name = model.getCommunity_name() + "-"
						+ model.getBuild_name() + "-" + model.getRoom_no()
						+ "(" + model.getResidents_name() + ")";
				if(roomChangeListener != null){
					roomChangeListener.onRoomChange(room_name, model);
				}

				// The adapter is only set when at least one room passed the filter.
				listView.setAdapter(new CommunitySelecterPopupAdapter(xiaoqudata, mContext));
			} else {
				CustomAlertView.showAlertView(mContext, "提示", "暂无房间信息", "确认", new CustomAlertView.OnAlertViewClickListener() {
					
					@Override
					public void OnAlertViewClick() {
						mContext.finish();
					}
				}, null, null, false);
			}
			
		} catch (JSONException e) {
			// A parse error mid-list is reported the same way as a failed load.
			e.printStackTrace();
			showLoadError();
		}
	}

	/**
	 * Shared load-error alert; confirming it finishes the host activity.
	 */
	private void showLoadError(){
		CustomAlertView.showAlertView(mContext, "提示", "加载房间信息出错", "确认", new CustomAlertView.OnAlertViewClickListener() {
			
			@Override
			public void OnAlertViewClick() {
				mContext.finish();
			}
		}, null, null, false);
	}

	public RoomChangeListener getRoomChangeListener() {
		return roomChangeListener;
	}

	public void setRoomChangeListener(RoomChangeListener roomChangeListener) {
		this.roomChangeListener = roomChangeListener;
	}

	/**
     * 房间变化接口
     */
    public interface RoomChangeListener{
    	void onRoomChange(String roomName, RoomModel room);
    }

    @Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
    	// Dims the host window before showing; onDismiss restores alpha to 1.0.
    	WindowManager.LayoutParams params = mContext.getWindow().getAttributes();
		params.alpha = 0.3f;
		mContext.getWindow().setAttributes(params);
		super.showAtLocation(parent, gravity, x, y);
	}

}
