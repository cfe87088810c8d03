/*
 * Shows a neighborhood topic feed for the stored community, made of a row of category radio
 * buttons built from the server, a paged pull-to-refresh topic list, and a ticker that cycles news
 * titles every five seconds. On resume, a logged-in user with permission whose community has
 * changed triggers loadTopCategory. That call builds the category buttons and clicks the first
 * one. A category click resets paging and clears the list, while pulls call loadDatas for page 1
 * or the next page. The topic list, adapter and page counters are shared between view callbacks
 * and HTTP callbacks, and list responses for a category other than the current one are dropped.
 */
package com.melverel.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.renrelin.frame.pulltorefresh.PullToRefreshBase;
import com.renrelin.frame.pulltorefresh.PullToRefreshListView;
import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.LogUtil;
import com.melverel.R;
import com.melverel.adapter.NeighborCommentAdapter;
import com.melverel.components.AutoTextView;
import com.melverel.ui.entity.CommunityTopic;
import com.melverel.ui.entity.CommunityTopicType;
import com.melverel.util.ApplicationSetting;
import com.melverel.util.ParseJsonModelTask;
import com.melverel.util.ToastUtils;
import com.melverel.util.URLWebApi;
import com.melverel.utils.NoDoubleOnClickListener;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewNeighborFragment extends Fragment{
	private ApplicationSetting setting;
	private ImageButton send;
	private TextView mtitle;
	private Context mContext;
	private PullToRefreshListView pullrefrashlistview;
	private AutoTextView atvScrollview;
	/**
	 * This is the community id the feed was last loaded for. Because it starts as "-1", the first
	 * resume with a different stored id resets the screen and loads its categories.
	 */
	private String commutyid = "-1";
	private String category_id;
	/**
	 * pageno is the page being requested and currpage is the last page that loaded. If page 2 has
	 * loaded and a pull-up asks for 3 and fails, pageno goes back to 2, so the next pull-up
	 * retries page 3 instead of skipping to 4.
	 */
	private int pageno = 1;
	private int currpage = 1;
	private RadioGroup category_group;
	private URLWebApi webApi;
	/**
	 * There is one handle per request kind: httphandler for categories (checked by reflush),
	 * httphandler1 for a single-topic refetch, and httphandler2 for the paged list. They are kept
	 * so that a pending request can be cancelled or its state inspected.
	 */
	private HttpHandler<String> httphandler;
	private HttpHandler<String> httphandler1;
	private HttpHandler<String> httphandler2;
	private TextView isempty;
	/**
	 * This backing list is shared with the adapter. It is cleared, appended to, or patched in
	 * place, and each change is followed by notifyDataSetChanged or changeDatas.
	 */
	private List<CommunityTopic> topics1=new ArrayList<CommunityTopic>();
	private NeighborCommentAdapter adapter=null;
    private NoDoubleOnClickListener onclicklistener;
    private View rootView;
    private List<String> notice_datas;
    private int count=0;
	private Handler handler=new Handler();
	/**
	 * Advances the ticker by one title and reposts itself every 5000 ms. With three titles shown
	 * from index 0, it shows 1, 2, 0, 1 and so on. With no list or only one title, it returns
	 * without reposting, so the ticker stops.
	 */
	private Runnable runable=new Runnable() {
		
		@Override
		public void run() {
			count++;
			if (notice_datas==null||notice_datas.size()<=1) {
				return;
			}
			if (count>=notice_datas.size()) {
				count=0;
			}
			atvScrollview.next();
			atvScrollview.setText(notice_datas.get(count));
			handler.postDelayed(runable, 5000);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_newneighbor, container,false);
		initViews();
		initEvents();
		return rootView;
	}
	
	private void initEvents() {
		send.setOnClickListener(onclicklistener);
		// Pull-down restarts at page 1 and pull-up asks for the following page. Pull-up is only
		// possible while loadDatas has left the mode at BOTH.
		pullrefrashlistview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				pageno = 1;
				loadDatas(category_id);

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageno++;
				loadDatas(category_id);
			}
		});
		atvScrollview.setOnClickListener(onclicklistener);
	}
	private void initViews() {
		mContext = getActivity();
		// The send button, the ticker and every category button share this listener, so all their
		// clicks are dispatched through onMyClick.
		onclicklistener=new NoDoubleOnClickListener() {		
			@Override
			public void onNoDoubleClick(View v) {
				onMyClick(v);
			}
		};
		webApi=new URLWebApi(mContext);
		onclicklistener.setMin_click_delay_time(50);
		setting=new ApplicationSetting(mContext);
		mtitle=(TextView) rootView.findViewById(R.id.tv_top_title);
		isempty=(TextView) rootView.findViewById(R.id.isempty);
		send=(ImageButton) rootView.findViewById(R.id.btn_send);
		category_group=(RadioGroup) rootView.findViewById(R.id.category_group);
		atvScrollview=(AutoTextView) rootView.findViewById(R.id.atvScrollview);
		pullrefrashlistview=(PullToRefreshListView) rootView.findViewById(R.id.pullrefrashlistview);
		adapter=new NeighborCommentAdapter(mContext,topics1,this);
		pullrefrashlistview.getRefreshableView().setAdapter(adapter);
		
	}
	/**控件的点击事件*/
	private void onMyClick(View v){
		// The ticker shares the listener, but clicks on it do nothing.
		if(v==atvScrollview){
			return;
		}
		// Publishing needs both a login and the permission flag. A permitted user opens
		// PublishedActivity for the current category, a logged-in user without permission gets a
		// toast saying the feature is for verified users, and a logged-out user gets nothing.
		if(v==send){
			if(setting.isLogin()){
				if(setting.isquanxian()){
					//发布话题
					Intent addIntent=new Intent(getActivity(),PublishedActivity.class);
					addIntent.putExtra("categoryId", category_id);
					startActivity(addIntent);
				}
				else{
					ToastUtils.showShort(mContext, "认证用户功能");
				}				
			}
			return;
		}
		// Any other view is a category button whose tag is its category id. Clicking the category
		// already selected is ignored, so only a real switch clears the list.
		String tag = (String) v.getTag();
		if(tag!=null){
			if(!tag.equals(category_id)){
				category_id=tag;
				changeCategory();
			}
		}
		
		
	}
	/*** 切换类别*/
	private void changeCategory(){
		// Paging is reset and the list emptied before the new category loads. The mode is set to
		// pull-from-start so that pull-up stays off until the first page shows whether more topics
		// exist.
		pageno=1;
		currpage=1;	
		topics1.clear();
		adapter.notifyDataSetChanged();
		pullrefrashlistview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// Ends any refresh still showing before the list is put into the refreshing state for the
		// new category.
		pullrefrashlistview.onRefreshComplete();
		pullrefrashlistview.setRefreshing();
		// A handle that is in none of the FAILURE, SUCCESS or CANCELLED states is still pending,
		// so it gets cancelled.
		if (httphandler1!=null&&(httphandler1.getState()!= HttpHandler.State.FAILURE)&&(httphandler1.getState()!=HttpHandler.State.SUCCESS)&&(httphandler1.getState()!=HttpHandler.State.CANCELLED)) {
			httphandler1.cancel();
		}
	}
	/**获取一个话题的详细接口*/
	private void reflushone(String topicid){
		HttpUtils http=new HttpUtils();
		String url=webApi.getParam("/1.0/topic/"+topicid+"?page=1&pagesize=3");
		LogUtil.e("url", url);
		// Failures are ignored, and a response that does not parse into a topic leaves the list
		// unchanged.
		httphandler1=http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				
				
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result=responseInfo.result.toString();
				ParseJsonModelTask task=new ParseJsonModelTask(CommunityTopic.class,2);
				CommunityTopic topic=(CommunityTopic) task.parseStringValue(result);
                if(topic!=null){
                	updatelist(topic);
                }
			}
		});
	}
	/**更新列表数据*/
	private void updatelist(CommunityTopic topic2){
		// Replaces only the first entry with the same id and keeps its position. If no entry
		// matches, the list is left untouched.
		for (int i = 0; i < topics1.size(); i++) {
			if(topics1.get(i).getId().equals(topic2.getId())){
				topics1.remove(i);
				topics1.add(i, topic2);
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}
	
	/**获取数据*/
	public void loadDatas(final String nowcategory_id){
		// A list request that is still pending is cancelled, so a quick second pull or category
		// switch does not leave two pages appending.
		if (httphandler2!=null&&(httphandler2.getState()!= HttpHandler.State.FAILURE)&&(httphandler2.getState()!=HttpHandler.State.SUCCESS)&&(httphandler2.getState()!=HttpHandler.State.CANCELLED)) {
			httphandler2.cancel();
		}
		isempty.setVisibility(View.GONE);
		// Uses a connection timeout of 10000 ms, and cached GET responses are reused for 5000 ms.
		HttpUtils http=new HttpUtils(1000*10);
		http.configCurrentHttpCacheExpiry(5000);
		StringBuilder paramsUrl=new StringBuilder();
		// Asks for ten topics per page with no comments. For example, page 2 of category 7 in
		// community 12 builds
		// "community_id=12&category_id=7&subject_page=2&subject_pagesize=10&comment_pagesize=0"
		// before getParam forms the final url.
		paramsUrl.append("/1.0/topic?community_id="+commutyid)
		.append("&category_id=")
		.append(category_id)
		.append("&subject_page=")
		.append(pageno)
		.append("&subject_pagesize=")
		.append("10")
		.append("&comment_pagesize=")
		.append("0");
		String url=webApi.getParam(paramsUrl.toString());
		LogUtil.e("url", url);
		httphandler2=http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// This only reacts if the category is unchanged since the request. Setting pageno
				// back to currpage undoes the increment made by the pull-up.
				if(category_id.equals(nowcategory_id)){
					pullrefrashlistview.onRefreshComplete();	
					pageno=currpage;			
				}
				
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// A response for a category the user has since left is dropped entirely. A page-1
				// response replaces the list, and later pages are appended to it.
				if(category_id.equals(nowcategory_id)){
					pullrefrashlistview.onRefreshComplete();	
					currpage=pageno;
					if(pageno==1){
						topics1.clear();
						adapter.notifyDataSetChanged();
					}
				try {
					JSONObject obj=new JSONObject(responseInfo.result);
					int topicnum=obj.optJSONObject("result").optInt("totalSize");
					JSONArray array=obj.optJSONArray("list");
                    if(array!=null&&array.length()>0){
                    	for(int i=0;i<array.length();i++){
                    		CommunityTopic model=new CommunityTopic();
                    		model.setDatas(array.getJSONObject(i));
                    		topics1.add(model);
                    	}
                    	adapter.changeDatas(topics1);
                    	
                    }
                    // Pull-up stays enabled only while fewer topics are loaded than totalSize.
                    // With 25 topics, pages 1 and 2 (10 and 20 loaded) keep BOTH, and page 3 (25
                    // loaded) switches to pull-from-start.
                    if(topics1.size()<topicnum){
                    	pullrefrashlistview.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                    else{
                    	pullrefrashlistview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                    if(topics1==null||topics1.size()==0){
                    	isempty.setVisibility(View.VISIBLE);
                    }
                    else{
                    	isempty.setVisibility(View.GONE);
                    }
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			}
		});
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ForumPage");
		// Nothing loads for a logged-out user. initNotice restarts the ticker from the first of
		// any titles loaded earlier.
		if(setting.isLogin()){
			changeCommunity_Reflush();
			initNotice();
		}
	}
	/**
	 * 切换小区或者区域或刷新数据
	 * */
	private void changeCommunity_Reflush(){
		// Only a user with permission reloads here, and only when the stored community differs
		// from the loaded one. An unchanged community keeps the current list and paging.
		if(setting.isquanxian()){
			if(!commutyid.equals(setting.loadCommunityId())){
				commutyid=setting.loadCommunityId();
				setcommunityName();
				// The old category buttons are removed and pulling is disabled until
				// loadTopCategory builds the new buttons and clicks the first one.
				category_group.removeAllViews();
				pullrefrashlistview.setMode(PullToRefreshBase.Mode.DISABLED);
				pageno = 1;
				currpage = 1;
				category_id = "-1";
				topics1.clear();
				adapter.notifyDataSetChanged();
				pullrefrashlistview.onRefreshComplete();
				//清除类别缓存
				setting.putString("topc_category_list", "");
				loadTopCategory();
				
				
			}
			
		}
		
	}
	private void setcommunityName(){
		String communityName=setting.loadCommunityName();
		mtitle.setText(communityName);
	}
	public void reflush(){
		// Retries the category request only when the last one failed. A pending or successful
		// request is left alone.
		if (httphandler!=null&&(httphandler.getState()== HttpHandler.State.FAILURE)) {
			loadTopCategory();
		}
	}
	
	private void loadTopCategory(){
		HttpUtils http=new HttpUtils();
		String url=webApi.getParam("/1.0/topicCategory?parent_id=&community_id="+commutyid+"&newsLimit="+"5");
		LogUtil.e("url", url);
	   httphandler=http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
		

		@Override
		public void onFailure(HttpException arg0, String arg1) {
			
			}

		@Override
		public void onSuccess(ResponseInfo<String> arg0) {
			try {
				JSONObject obj=new JSONObject(arg0.result);
				// Only a resultCode of "0" is handled, and any other value changes nothing.
				// Categories and notice titles are both read from the same obj.
				if(obj.optJSONObject("result").optString("resultCode").equals("0")){
					JSONArray array=obj.optJSONObject("obj").optJSONArray("categoryLists");
					if(array!=null){
						setting.putString("topc_category_list", obj.optJSONObject("obj").optString("categoryLists"));
						List<CommunityTopicType> top_category=new ArrayList<CommunityTopicType>();
						for (int i = 0; i < array.length(); i++) {
							CommunityTopicType model=new CommunityTopicType();
							model.setDatas(array.getJSONObject(i));
							top_category.add(model);
						}
						createType(top_category);										
					}
					JSONArray notice_array=obj.optJSONObject("obj").optJSONArray("freshNewslists");
					if(notice_array!=null){
						// A fresh list replaces the old notices, and initNotice restarts the
						// ticker with them.
						notice_datas=new ArrayList<>();										
						for (int i = 0; i < notice_array.length(); i++) {
							notice_datas.add(notice_array.getJSONObject(i).getString("title"));
						}
						initNotice();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	});
	}
	private void initNotice(){
		if(notice_datas!=null&&notice_datas.size()>0){
		   count=0;
		   atvScrollview.setText(notice_datas.get(count));
		   // Any pending tick is removed first, so repeated calls from onResume and
		   // loadTopCategory never schedule two runnables at once.
		   handler.removeCallbacks(runable);
		   handler.postDelayed(runable, 5000);
	   }
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
		// Stops the ticker while the fragment is paused. onResume starts it again.
		handler.removeCallbacks(runable);
		MobclickAgent.onPageEnd("ForumPage");
	}

	private void createType(List<CommunityTopicType> top_category){
			// Each button gets an equal share of the screen width: for example, 1080 px across 4
			// categories gives 270 px per button. An empty list builds nothing and selects
			// nothing.
			if (top_category.size()>0) {
				int width=DeviceUtil.getScreenWidth(mContext)/top_category.size();
				RadioGroup.LayoutParams params=new RadioGroup.LayoutParams(width, RadioGroup.LayoutParams.WRAP_CONTENT);
				for (int i = 0; i < top_category.size(); i++) {
				CommunityTopicType model=top_category.get(i);
				RadioButton radio_btn=new RadioButton(mContext);
				radio_btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				radio_btn.setText(model.getName());
				radio_btn.setTextColor(getResources().getColor(R.color.tv_common));
				radio_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if(isChecked){
							buttonView.setTextColor(getResources().getColor(R.color.neighbor_category_tv));
						}
						else{
							buttonView.setTextColor(getResources().getColor(R.color.tv_common));
						}
						
					}
				});
				radio_btn.setGravity(Gravity.CENTER);
				radio_btn.setTag(model.getId());
				// The transparent button drawable hides the radio circle. The checked state is
				// then shown only by the text color set in the listener above.
				radio_btn.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
				radio_btn.setOnClickListener(onclicklistener);
				radio_btn.setBackgroundResource(R.drawable.neig_title_center);
				category_group.addView(radio_btn,params);
				// The group tag holds the index of the button to select after building, which is
				// "0" here.
				category_group.setTag(String.valueOf(0));
				
			}
				String tag = (String) category_group.getTag();
				if(tag!=null){
					// Clicking the first button checks it and runs onMyClick, which switches to
					// that category.
					category_group.getChildAt(Integer.parseInt(tag)).performClick();
				}
	
			}

	}




	/**
	 * Full-screen popup on a transparent background that shows the given text over a partly
	 * transparent image, where alpha 153 of 255 is about 60% opacity. Any touch on its content
	 * view dismisses it, and returning false leaves the touch event unconsumed.
	 */
	class SelectPopWindow extends PopupWindow{
		private Context mContext = null;
		private View popupWindow_view = null;

		
		public SelectPopWindow(Context context,String info) {
			super(context);
			this.mContext = context;
			ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
			popupWindow_view = LayoutInflater.from(mContext).inflate(R.layout.select_popwindow_neighbor, null);
			setContentView(popupWindow_view);
			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		    setFocusable(true);
		    setBackgroundDrawable(dw);
		    TextView textView=(TextView) popupWindow_view.findViewById(R.id.tvText);
		    ImageView imgView=(ImageView) popupWindow_view.findViewById(R.id.imgView);
		    imgView.setAlpha(153);
		    textView.setText(info);
		    textView.getBackground().setAlpha(153);
		    textView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
	                	
	                }
			});
			popupWindow_view.setOnTouchListener(new View.OnTouchListener() {
	            public boolean onTouch(View v, MotionEvent event) {
	                dismiss();
	                return false;
	            }
	        });
	         
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 3 together with result code 3 causes a refresh. The returned topicid
		// is fetched again and swapped into the list.
		if (requestCode==3&&resultCode==3) {
			String topicid=data.getStringExtra("topicid");
			reflushone(topicid);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
