/*
 * Lists gossip entries in an LJListView through a GossipAdapter built on gossipList, and handles
 * each row's actions. Tapping a row opens its detail. A context menu deletes, forwards or copies a
 * row. Like buttons post an attitude, and chat buttons open a chat with the gossip's owner. A
 * delete goes out through MAsyncHttpClient with this activity as its MDoit callback;
 * deleteGossipid carries the pending id from onContextItemSelected to Doit, which clears it after
 * every reply. A like changes the entry locally at once, takes the change back on failure, and on
 * success publishes a notice to the owner over a p2p chat topic.
 */
package com.cn.welraria;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.welraria.adapter.GossipAdapter;
import com.cn.welraria.comm.CommMethod;
import com.cn.welraria.comm.Constants;
import com.cn.welraria.comm.MAsyncHttpClient;
import com.cn.welraria.comm.PreferencesCookieStore;
import com.cn.welraria.comm.UIHelper;
import com.cn.welraria.entity.GossipEntity;
import com.cn.welraria.interfacee.MDoit;
import com.cn.welraria.widget.LJListView;
import com.valdeno.common.ControlActivity;
import com.valdeno.common.ControlApp;
import com.valdeno.common.utils.MHttpPost;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.beltedex.welraria.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.eclipse.paho.android.service.sample.ActivityConstants;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 朋友圈
 * 
 */
public class GossipBase extends ControlActivity implements MDoit,LJListView.IXListViewListener{
	
	
	

	
	/**
	 * The adapter is built on this list. gotoChat indexes it directly while the other handlers go
	 * through msgAdapter.getItem, so the code relies on both giving the same order.
	 */
	public List<GossipEntity> gossipList = new ArrayList<GossipEntity>();
	public LJListView mListView;//定制的list
	public LinearLayout ly_nodata;
	public TextView nodata_promt;
	public GossipAdapter msgAdapter;
	public LinearLayout ly_gossipbase;
	public String usercode;
	/**
	 * Shared by every like request; onThumbup sets its cookie store before each post.
	 */
	public AsyncHttpClient client = new AsyncHttpClient();
	public android.os.Handler mHandler;
	// Id of the gossip whose delete waits for its reply, or -1.
	public int deleteGossipid=-1;
	/**
	 * Set together with deleteGossipid when a delete starts and cleared with it in Doit.
	 */
	public Boolean isGossipDelete=false;	
	
	@Override
	//这个方法其实跟方法 public void onCreate(Bundle savedInstanceState)是一样的
	protected void onCreate(Bundle arg0) 
	{
		super.onCreate(arg0);
		setContentView(R.layout.ljmain);
		
		ControlApp.getApplication().addActivity(this);
		//设置usrecode
		usercode=ControlApp.getApplication().getUserCode();

		ly_nodata = (LinearLayout)findViewById(R.id.ly_nodata);
		nodata_promt = (TextView) findViewById(R.id.nodata_promt);

		
		mListView = (LJListView)findViewById(R.id.xLJListView);
		// The text is only what the footer of the list shows.
		mListView.setPullLoadEnable(true, "共五条数据");//其实括号里面的都是给页面下方的XListViewFoot的TextView写上这些字而已 
		msgAdapter = new GossipAdapter(this, gossipList);//Adapter 
		mListView.setAdapter(msgAdapter);//设置个Adapter
		mListView.setPullRefreshEnable(true);
		mListView.setIsAnimation(true);
		mListView.setXListViewListener(this);
		mListView.setOnCreateContextMenuListener(MenuLis);//上下文菜单 
		mListView.setOnItemClickListener(itemClickListener);//Item的点击事件 
		mHandler = new Handler();
	}

	
	

	/**
	 * item点击事件
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() 
	{// item单击事件

		// Row positions are one ahead of adapter indexes, so position 3 maps to item 2; the modulo
		// keeps a lookup past the end within getCount.
		@Override
		public void onItemClick(AdapterView<?> arg0, View v, int position,
				long id) 
		{
			//创建index 从0开始的
			int index = position - 1;
			//创建gossipid
			int gossipid = msgAdapter.getItem((position-1) % msgAdapter.getCount()).getGossip_id();	
			toMsgDetail(gossipid,index);//进入详情
		}

	};
	
	/**
	 * 上下文菜单
	 */
	View.OnCreateContextMenuListener MenuLis = new View.OnCreateContextMenuListener() 
	{//创建了上下文的菜单
		
		//编写3个菜单项
		@Override
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenu.ContextMenuInfo menuInfo) 
		{
			//设置菜单标题 操作
			menu.setHeaderTitle(getResources().getString(R.string.caozuo));
			
			//再设置menu 的item 删除 
			menu.add(0,ITEM_DELETE,0,getResources().getString(R.string.shanchu));
			
			//再设置menu 的item 转发
			menu.add(0,ITEM_FORWARD,0,getResources().getString(R.string.zhuanfa));
			
			//再设置menu 的item 复制
			menu.add(0,ITEM_COPY,0,getResources().getString(R.string.fuzhi));
		}
	};


	/**
	 * 菜单项的点击事件 进行具体的实现
	 */
	public boolean onContextItemSelected(MenuItem item) 
	{
	    // The menu info comes from the long-pressed list row, and its position uses the same
	    // one-row offset as item clicks.
	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
	    int index = info.position - 1;
	    // Delete only starts the request and stores the id, and Doit finishes the removal. Forward
	    // appends the host string to the content before sharing. Copy hands the raw content to
	    // CommMethod.copy.
	    switch (item.getItemId()) 
	    {
	    
	    //对应的动作 点了哪个就会走到哪个case里面
	    //点击删除按钮 
	    case ITEM_DELETE:
	    	// One delete at a time: its reply removes the row of the gossip kept below.
	    	if (-1 != deleteGossipid) break;
	    	//创建对象
	    	MAsyncHttpClient client = new MAsyncHttpClient(this);
	    	//设置Url 
	    	client.setUrl(Constants.LIKEDELETEGOSSIP_URL);
	    	//添加post参数 
	    	client.addParams("gossip_id", "" + msgAdapter.getItem(index).getGossip_id());
	    	//开始发送
	    	client.start();
	    	//把朋友圈id记下 
	   	    deleteGossipid = msgAdapter.getItem(index).getGossip_id();
	   	    //标记正在删除
	   	    isGossipDelete = true;
	    	break;
    	//点击转发
	    case ITEM_FORWARD:
	    	//这个方法在 comm.UIHelper包里
			UIHelper.shareGossip(this,msgAdapter.getItem(index).getContent()
					+ getResources().getString(R.string.host)); 
	     	break;
	    //点击复制
	    case ITEM_COPY:
	    	CommMethod.copy(msgAdapter.getItem(index).getContent(), this);
	    	break;
	    }	
		// Every selected item counts as handled, including ids that match no case.
		return true;
	  }

	//返回按钮
	public void onBackBtnClick(View v) {
		this.finish();		
	}
	
	public void toContext(View v){
		
	}	


	/**
	 * 返回结果处理
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	 {

		// A result with request code 1 and RESULT_OK carries a row position, not a gossip id. A
		// missing extra (-1) or a position outside the adapter's count is ignored.
		super.onActivityResult(requestCode, resultCode, data);
		// 删除返回
		if (requestCode == 1 && resultCode == RESULT_OK) 
		{	
			// 获取从Adapter中传过来的deleteid	
			int deleteid = data.getIntExtra("adapterdeleteid", -1);	
			// 删除
			if (deleteid >= 0 && deleteid < msgAdapter.getCount()) 
			{
				msgAdapter.remove(deleteid);
			}
		}
	}
	
	
	

	//IXListViewListener 的两个方法
	@Override
	public void onRefresh() {
		
	}

	/**
	 * Both list callbacks are empty, so pulling to refresh or to load more sends no request from
	 * here.
	 */
	@Override
	public void onLoadMore() {
		
	}	
	
	
	/**
	 * 点赞响应
	 * @param v
	 */
	public void onThumbup(View v) {
		// The tag on the like button holds the adapter index of its row.
		int index = (Integer) v.getTag();
		GossipEntity curGossip = msgAdapter.getItem(index);
		// A gossip already marked as liked only gets a toast; no request is sent and the count
		// stays as it is.
		if( curGossip.getAttitude() ) {
			UIHelper.myToast(this, getResources().getString(R.string.alreadythumb),Toast.LENGTH_SHORT);
		} else {
			//点赞请求的参数
			RequestParams params = new RequestParams();
			//设置一下提交的参数
			params.add("gossip_id", "" + curGossip.gossip_id);
			params.add("attitude", "yes");
			// The cookie store is created once and kept in the static MHttpPost.cookieStore, so
			// later requests reuse the same stored cookies.
			if(MHttpPost.cookieStore == null){
				PreferencesCookieStore cookieStore = new PreferencesCookieStore(this);
				MHttpPost.cookieStore = cookieStore;
			}
			client.setCookieStore(MHttpPost.cookieStore);
			//发送提交
			client.post(Constants.IMET_TAKE_GOSSIP_ATTITUDE_URL,params,
				new AsyncHttpResponseHandler(){
					
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						// The like was not stored: the count and the liked flag set below go back.
						curGossip.setCount_Like(curGossip.getCount_Like() - 1);
						curGossip.setAttitude(false);
						msgAdapter.notifyDataSetChanged();
					}

					public void onSuccess(int status_code, Header[] header,
							byte[] responseBytes) {
						// Only status 200 with ret "0" updates the button and notifies the owner.
						// Any other reply takes the like back as a failure does.
						if(status_code == 200) {
							// If decoding fails, tmp stays empty. Parsing it then fails, jb stays
							// null and liked stays false, so the reply is treated as a failure.
							String tmp = "";
							try {
								tmp = new String(responseBytes, "UTF-8");
							} catch (UnsupportedEncodingException e1) {
								e1.printStackTrace();
							}
							JSONObject jb = null;
							try {
								//生成 一个json对象 参数是根据前面的tmp解析的 
								jb = new JSONObject(tmp);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							boolean liked = false;
							if(jb != null) {
								try {
									// ret is compared as text, so a numeric 0 and the string "0"
									// both count as success.
									liked = jb.get("ret").toString().equals("0");
								}
								catch (NumberFormatException e) {
									e.printStackTrace();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							if(!liked) {
								// Passing a null throwable is enough, because onFailure only
								// undoes the count and the flag.
								onFailure(status_code, header, responseBytes, null);
								return;
							}
							//设置点赞按钮背景 
							v.setBackgroundResource(R.drawable.zan);
							
							try {
								// 点赞
								String from = usercode;
								String to = curGossip.getUsercode();
								//设置现在是一对一
								int mode = 1;
								int Gossipid = curGossip.getGossip_id();
								// For from "a" and to "b", the topic is "mobile/p2p_chat/a/b".
								String topic = "mobile/p2p_chat/" + from + "/" + to;
								//设置qos
								int qos = 1;
								//保留 
								Boolean retained = false;
								//发送的内容
								JSONObject json  = new JSONObject();
								json.put("gossipid",Gossipid);	
								json.put("attitude","yes");	
								// For gossip 12 the published content is
								// {"gossipid":12,"attitude":"yes"}.
								String content = json.toString();
								//发布到 topic
								ActivityConstants.publish(GossipBase.this, topic, content, qos, retained, from, to, mode,Gossipid);	
							}catch (JSONException e) {
								e.printStackTrace();
							}
						}}
							});	
						// The count and the liked flag change locally as soon as the request is
						// queued, before any reply arrives; a failed one takes them back.
						curGossip.setCount_Like(curGossip.getCount_Like() + 1);
						curGossip.setAttitude(true);
						msgAdapter.notifyDataSetChanged();//刷新
		
		  }
		}
	
	
	/**
	 * 转到聊天界面
	 * 
	 * @param v
	 */
	public void gotoChat(View v) {
		
		//得到tag 值是多少
		int index = (Integer) v.getTag();
		//取得对应的朋友圈
		GossipEntity curGossip = gossipList.get(index);
		
		//发起方是当前用户
		String from = usercode;
		
		//获得这个朋友圈的主人登入名
		String to = curGossip.getUsercode();
		
		//获取朋友圈的id
		long Gossipid = curGossip.getGossip_id();//来自哪个消息
		
		// The index comes from the button's tag and is used directly on gossipList. The gossip's
		// content goes to UIHelper.toChat as the message the chat refers to.
		String Gossip = curGossip.getContent();//消息内容
		
		//comm.UIHelper
		UIHelper.toChat(this, from, to, Gossipid, Gossip);
	}	
	
	/**
	 * 网络请求回调
	 */
	@Override
	public void Doit(String PostConnection,int Connectionstate)
	{	
		// Only a 200 reply is parsed. A ret of "0" removes the pending gossip and "2016" shows a
		// no-permission toast. Any other ret, and any reply other than 200, changes nothing except
		// the reset below.
		if(200 == Connectionstate)
		{
			//这个String是服务器返回的
			try {
				JSONObject res = new JSONObject(PostConnection);
				
				if(res.get("ret").toString().equals("0")){
					
					// A "0" reply while no delete is pending removes nothing.
					if( -1 != deleteGossipid ) {
						Log.d("recv", PostConnection);
						//删除该条朋友圈
						removeGossip(deleteGossipid);
					}
				} else if(res.get("ret").toString().equals("2016")) {
					
					
					UIHelper.myToast(GossipBase.this, getResources().getString(R.string.nodeletepermission), Toast.LENGTH_SHORT);
				}
				} catch (JSONException e) {
					e.printStackTrace();
					Log.d("json error", this.getClass().toString());
				}
			}
		// This reset runs after every reply, including failures and parse errors, so the next
		// delete is never blocked by the guard in onContextItemSelected.
		deleteGossipid = -1;
		isGossipDelete = false;

	}
	
	/** Removes the row of the gossip with this id, wherever a refresh has moved it since. */
	public void removeGossip(int gossipid) {
		// The search goes by gossip id rather than by the position the delete started from, and it
		// stops at the first match; if no row has the id, nothing is removed.
		for (int i = 0; i < msgAdapter.getCount(); i++) {
			if (msgAdapter.getItem(i).getGossip_id() == gossipid) {
				msgAdapter.remove(i);
				return;
			}
		}
	}

	//静态量 1 2 3
	private static final int ITEM_DELETE = Menu.FIRST;
	/**
	 * These ids only need to differ from one another within the context menu that
	 * onCreateContextMenu builds.
	 */
	private static final int ITEM_FORWARD = Menu.FIRST + 1;
	private static final int ITEM_COPY = Menu.FIRST + 2;
}
