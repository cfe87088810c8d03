/*
 * Shows invitation records from the inherited list and lets the user accept or decline the pending
 * ones. bindView builds colored HTML text lines, shows a validity period for types "2" and "4",
 * and for status_num "0" shows agree and disagree buttons tagged with the row position; other rows
 * show a status text. onClick finds the model through that tag; accepting asks for confirmation
 * first, declining does not. accept sends a GET request with a loading dialog shown, and on
 * resultCode "1" updates the model's status and redraws the list; an accepted invitation also
 * reloads the room type, fires certiFicationListener and saves the invitee name in
 * ApplicationSetting.
 */
package com.melverel.adapter;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrelin.frame.adapters.CommonListAdapter;
import com.melverel.R;
import com.melverel.components.CustomAlertView;
import com.melverel.ui.entity.InivteAndAuthModel;
import com.melverel.util.ApplicationSetting;
import com.melverel.util.ToastUtils;
import com.melverel.util.Tool;
import com.melverel.util.URLWebApi;
import com.melverel.util.Util;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class MyRoomAdapter extends CommonListAdapter implements View.OnClickListener {

	private Context mContext;
	private URLWebApi webapi;
	/**
	 * Created once in the constructor and reused; shown for each accept request and dismissed in
	 * both of its callbacks.
	 */
	private Dialog dialog;
	public CertiFicationListener getCertiFicationListener() {
		return certiFicationListener;
	}

	public void setCertiFicationListener(CertiFicationListener certiFicationListener) {
		this.certiFicationListener = certiFicationListener;
	}

	/**
	 * Called only after an invitation has been accepted on the server.
	 */
	public interface CertiFicationListener{
		public void CallBack();
	}

	private CertiFicationListener certiFicationListener;
	private LayoutInflater inflater;

	public MyRoomAdapter(Context mContext){
		this.mContext = mContext;
		this.inflater = LayoutInflater.from(mContext);
		this.webapi = new URLWebApi(mContext);
		this.dialog = Tool.createLoadingDialog(mContext);
	}

	@Override
	public View bindView(int paramInt, View paramView, ViewGroup paramViewGroup) {
		ViewHoler viewholder;
		if(paramView==null){
			viewholder = new ViewHoler();
			// Inflated with a null parent, so the layout params of the row's root are not resolved
			// against the list.
			paramView = inflater.inflate(R.layout.item_myroomactivity_listview, null);
			viewholder.inivte_name = (TextView) paramView.findViewById(R.id.inivte_name);
			viewholder.inivte_type = (TextView) paramView.findViewById(R.id.inivte_type);
			viewholder.inivte_time = (TextView) paramView.findViewById(R.id.inivte_time);
			viewholder.inivte_statu = (TextView) paramView.findViewById(R.id.inivte_statu);
			viewholder.agree_lin = (LinearLayout) paramView.findViewById(R.id.agree_lin);
			viewholder.btn_agree = (TextView) paramView.findViewById(R.id.btn_agree);
			viewholder.btn_disagree = (TextView) paramView.findViewById(R.id.btn_disagree);
			viewholder.inivte_create_time = (TextView) paramView.findViewById(R.id.inivte_create_time);

			paramView.setTag(viewholder);
		}else{
			viewholder = (ViewHoler) paramView.getTag();
		}

		InivteAndAuthModel model = (InivteAndAuthModel) list.get(paramInt);
		// The inviter and invitee are colored through Html.fromHtml, giving text like "X邀请你(Y)"
		// with X and Y in blue.
		viewholder.inivte_name.setText(Html.fromHtml("<font color='#42a5ff'>"+model.getInviter()+"</font>邀请你"+
				"("+"<font color='#42a5ff'>"+model.getBeinviter() +"</font>)"));

		// getTypeName turns the type code into the role shown after the room name.
		viewholder.inivte_type.setText(Html.fromHtml("成为"+"<font color='#901d20'>"+model.getRoom_info()+"</font>"
				+ "的" + getTypeName(model.getType())));
		viewholder.inivte_create_time.setText(model.getCreate_time());

		// Codes "2" and "4" are the ones getTypeName maps to 租客, and only these rows show the
		// period; the other branch hides it so a recycled row does not keep one.
		if( model.getType().equals("2") || model.getType().equals("4") ){
			viewholder.inivte_time.setVisibility(View.VISIBLE);
			viewholder.inivte_time.setText("有效期:" + model.getBegin_time()+"——"+model.getEnd_time());
		}else{
			viewholder.inivte_time.setVisibility(View.GONE);
		}
		// Only status_num "0" gets buttons; accept later sets "1" or "2", so after a refresh that
		// row switches to the status text.
		if (model.getStatus_num().equals("0")) {
			viewholder.agree_lin.setVisibility(View.VISIBLE);
			viewholder.inivte_statu.setVisibility(View.GONE);

			// The position in the tag is how the shared onClick finds the model, since this
			// adapter is the single listener for every button.
			viewholder.btn_agree.setTag(paramInt);
			viewholder.btn_agree.setOnClickListener(this);
			viewholder.btn_disagree.setTag(paramInt);
			viewholder.btn_disagree.setOnClickListener(this);
		}else {
			viewholder.agree_lin.setVisibility(View.GONE);
			viewholder.inivte_statu.setVisibility(View.VISIBLE);
			// Here status_num must be an integer string, because it is parsed with
			// Integer.parseInt before Util turns it and the status into text.
			viewholder.inivte_statu.setText(Util.fromstateToText(Integer.parseInt(model.getStatus_num()), model.getStatus()));
		}

		return paramView;
	}

	@Override
	public void onClick(View v) {
		// Only the two buttons carry an Integer tag and this listener, so the cast holds for every
		// click routed here.
		final InivteAndAuthModel model = (InivteAndAuthModel) list.get((Integer)v.getTag());
		switch (v.getId()) {
		case R.id.btn_agree:
			// Accepting runs only from the confirm button of the alert; the cancel button is given
			// no listener.
			CustomAlertView.showAlertView(mContext, "提示", 
					Html.fromHtml("是否确定接受邀请？"), "确定", new CustomAlertView.OnAlertViewClickListener() {

						@Override
						public void OnAlertViewClick() {
							accept(model,"1");
						}
					}, new String[] {
							"取消" }, null, true);
			break;

		case R.id.btn_disagree:
			// Declining sends agree=0 at once, with no confirmation.
			accept(model, "0");
			break;

		default:
			break;
		}
	}


	private class ViewHoler{
		TextView inivte_name,inivte_type,inivte_time,inivte_statu,btn_agree,btn_disagree,inivte_create_time;
		LinearLayout agree_lin;
	}

	/**
	 * The type argument is the agree flag in the query, "1" to accept and "0" to decline.
	 */
	private void accept(final InivteAndAuthModel model,final String type){
		HttpUtils utils = new HttpUtils();
		String url = webapi.getParam("/1.0/invite/accept?id="+model.getId()+"&agree="+type);
		// The dialog is shown before the request and dismissed first in either callback, so it
		// closes on success and on failure.
		dialog.show();
		utils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				dialog.dismiss();
				ToastUtils.HttpToast(arg0.getExceptionCode(), mContext, 0);
			}
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				dialog.dismiss();
				try {
					JSONObject obj = new JSONObject(arg0.result);
					JSONObject objResult = obj.optJSONObject("result");
					String resultCode = objResult.optString("resultCode");
					// Only resultCode "1" changes the model, but resultMessage is shown as a toast
					// whatever the code is.
					if (resultCode.equals("1")) {
						if (type.equals("0")) {
							// Status_num "2" for a decline and "1" for an accept both take the row
							// out of the pending state that bindView checks.
							model.setStatus("已拒绝");
							model.setStatus_num("2");
						}else if (type.equals("1")) {
							model.setStatus("已接受");
							model.setStatus_num("1");
							// The room info request runs in the background while the listener is
							// called at once, so the stored type may not be updated yet when
							// CallBack runs.
							loadRoomInfo();
							if (certiFicationListener != null) {
								certiFicationListener.CallBack();
							}
							// The invitee name is saved under "name" in ApplicationSetting.
							new ApplicationSetting(mContext).putString("name", model.getBeinviter());
						}
						// Redraws the list so the changed row shows its status text in place of
						// the buttons.
						MyRoomAdapter.this.notifyDataSetChanged();
					}
					String resultMessage = objResult.optString("resultMessage");
					ToastUtils.showShort(mContext, resultMessage);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}
	/**
	 * 获取房屋信息并保存身份类型
	 */
	private void loadRoomInfo(){
		// Failure is ignored, and nothing is shown to the user either way.
		HttpUtils utils = new HttpUtils();
		String url = webapi.get("/1.0/customer/roomInfo");
		utils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>(){

			@Override
			public void onFailure(HttpException arg0, String arg1) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					JSONObject obj = new JSONObject(arg0.result);
					JSONObject objresult = obj.optJSONObject("result");
					String resultCode = objresult.optString("resultCode");
					if (resultCode.equals("1")) {
						// "obj" is read from the top-level response, next to "result", not inside
						// it.
						JSONObject objobj = obj.optJSONObject("obj");
						String type = objobj.optString("type");
						// The room's type is saved under "type" in ApplicationSetting.
						new ApplicationSetting(mContext).putString("type", type);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}});
	}
	/**
	 * 根据type返回对应的身份
	 */
	private String getTypeName(String paramString) {
		// Any code other than "1" to "4" falls back to 游客.
		String str = "游客";
		if( paramString.equals("2") || paramString.equals("4")){
			str = "租客";
		}else if(paramString.equals("3") || paramString.equals("1")){
			str = "家人";
		}
		return str;
	}


}
