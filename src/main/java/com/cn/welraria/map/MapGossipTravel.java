/*
 * Shows a map of posts (GossipEntity) around one draggable travel marker, and lets the user
 * publish at a point, act on a post, or jump to another travel screen. Taps, drags, dialog choices
 * and lifecycle steps send local broadcast intents with "recv.map..." actions. The inner
 * MessageRecive turns each intent into a network request or a screen change through superclass and
 * UIHelper calls. Every reply comes back through Doit, which uses the pending flags isComment,
 * isPub and isLike to choose a handler. When none of them is set, Doit reads the reply as a post
 * list and adds markers to markerGossips. Shared state is travelMarker, markerGossips, enableGPS
 * and the pending like and comment fields, which are set before a request and cleared after its
 * reply.
 */
package com.cn.welraria.map;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.cn.welraria.Main2;
import com.cn.welraria.comm.CommMethod;
import com.cn.welraria.comm.CommValue;
import com.cn.welraria.comm.MapreadEntity;
import com.cn.welraria.comm.ObjSerializationMapRead;
import com.cn.welraria.comm.UIHelper;
import com.cn.welraria.entity.GossipEntity;
import com.cn.welraria.entity.ReqMapSendTravelPubEntity;
import com.cn.welraria.interfacee.MDoit;
import com.cn.welraria.service.LocationSvc;
import com.cn.welraria.slide.MainActivity;
import com.valdeno.common.ControlApp;
import com.beltedex.welraria.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.paho.android.service.sample.ActivityConstants;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 发散MapActivity
public class MapGossipTravel extends MapGossipBase implements MDoit {
	
	// 地图相关
	BitmapDescriptor mCurrentMarker;
	/**
	 * Set to null in onDestroy. Both location callbacks test it and drop any fix that arrives
	 * after the map is gone.
	 */
	MapView mMapView;
	BaiduMap mBaiduMap;
	
	// UI相关
	private MyLocationConfiguration.LocationMode mCurrentMode;
	// 是否首次定位
	boolean isFirstLoc = true;
	
	// 自定义弹出窗口
	private InfoWindow mInfoWindow;
	private InfoWindow.OnInfoWindowClickListener listener = null;
	
	// 控件
	private TextView textViewpop;
	/**
	 * Reused for every post marker. Its text is replaced with the clicked post's content and then
	 * turned into the info window's bitmap, so only one post bubble is shown at a time.
	 */
	private TextView textViewGossipPop;
	/**
	 * Rebuilt by initmPopupWindowView. The touch handler sets it to null after dismissing it,
	 * which is why toGuide builds a new one before showing it.
	 */
	private PopupWindow popupwindow;
	public ProgressBar pb_myloding; 
	 
	// 广播
	private MessageRecive broadMessageRecive;
	
	// 定位
	LocationClient mLocClient;
	/**
	 * Created with the field, so it already exists when init registers it on the location client.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();
	
	/**
	 * The one marker for the chosen point. showPosition creates it from initData, map taps, POI
	 * taps and drags move it, and Doit may move it once. Reloads, publishing and nearby jumps all
	 * read its position.
	 */
	private Marker travelMarker;  
	
	// 不同点击
	private String dianzan;
	private String pinglun;
	private String chakan;
	private String liaotian;
	/**
	 * cichuzuji and chakancichu are both filled from the same string resource in init.
	 */
	private String cichuzuji;
	private String daociyiyou;
	private String chakancichu;
	
	/**
	 * Doit checks these pending flags in the order comment, publish, like, and handles only the
	 * first one set. Each flag is set when its request is started and cleared after its reply is
	 * handled.
	 */
	private Boolean isComment = false;
	private Boolean isLike  = false;
	/**
	 * -1 and the empty string mean no like is pending. GossipLikeReturn reads both values to
	 * address its notification, and Doit resets them afterwards.
	 */
	private long LikeGossipid = -1;
	private String LikeUserCode = "";
	/**
	 * CommentContent is filled by the comment dialog, while the post id and recipient are filled
	 * by the tocomment broadcast. CommentReturn reads all three before Doit clears them.
	 */
	private long CommentGossipid = -1;
	private String CommentContent = "";
	private String CommentTo = "";
	private Boolean isPub = false;
	
	/**
	 * Saves a MapreadEntity under the key "today", dated today with its read flag set, and marks
	 * the map as viewed app-wide before building the screen.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_gossip_travel);
		ControlApp.getApplication().addActivity(this);	
		
		MapreadEntity mapReaded = new MapreadEntity();
		mapReaded.setDate(UIHelper.getDate());
		mapReaded.setisReadMap(true);
		
		ObjSerializationMapRead.saveObject(this, "today", mapReaded);
		ControlApp.getApplication().setMapisViewed(true);
		
		// init must run first, because initData adds the travel marker to mBaiduMap, which init
		// sets up.
		init();
		initData();
		
		initmPopupWindowView();
	}
	
	public void toPubGossip(View v){
		UIHelper.showMsgPub(this); 
		UIHelper.animRightIn(this);
	}
	
	/**
	 * Builds a full-screen popup from the popmapguide layout. Any touch on its content dismisses
	 * it and clears the field. Returning false leaves the touch unconsumed.
	 */
	public void initmPopupWindowView() { 
		// // 获取自定义布局文件pop.xml的视图   
		View customView = getLayoutInflater().inflate(R.layout.popmapguide, null, false);   
		// 创建PopupWindow实例   
		popupwindow = new PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);   

		popupwindow.setAnimationStyle(R.style.AnimationFade);   
		// 自定义view添加触摸事件   
		customView.setOnTouchListener(new View.OnTouchListener() {   
			public boolean onTouch(View v, MotionEvent event) {   
				if (popupwindow != null && popupwindow.isShowing()) {   
					popupwindow.dismiss();   
					popupwindow = null;
				}   
				return false;   
			}   
		});   
	}  
	 
	public void toListMode(View v){
		Intent intent = new Intent();
		intent.setClass(this,Main2.class);
		startActivity(intent);
		overridePendingTransition(R.anim.del_in_from_left,R.anim.del_out_to_right);
		UIHelper.animLeftIn(this);
	}
	  
	/**
	 * Toggles the guide popup. If it is showing, it is dismissed. Otherwise a new one is built,
	 * because the field may be null after a touch dismissed it. It is shown 5 pixels below the
	 * tapped view, and MainActivity is started.
	 */
	public void toGuide(View v){
		// 如果pop正在显示，则点击关闭pop   
        if (popupwindow != null && popupwindow.isShowing()) {   
            popupwindow.dismiss();   
        } else {   
        	this.initmPopupWindowView();
            popupwindow.showAsDropDown(v, 0, 5);   
            
            Intent intent = new Intent();
    		intent.setClass(this,MainActivity.class);
    		startActivity(intent);
        } 
	}
	
	/**
	 * Does nothing when the shared LocationSvc client is null. Otherwise it uses the last known
	 * fix to place the travel marker and ask for nearby posts. Without a usable fix it uses a
	 * fixed point and sets enableGPS to false, so the first list reply in Doit recentres the map.
	 */
	private void initData(){
		if (LocationSvc.mLocClient != null ){
			
			final BDLocation bdLocation = LocationSvc.mLocClient.getLastKnownLocation();
			// Compares the latitude as text with the string form of Double.MIN_VALUE. A fix with
			// that value, or a null fix, takes the no-GPS branch.
			if (bdLocation != null && !(bdLocation.getLatitude() + "").equals("4.9E-324")) {//是否开通了GPS
				mHandler.post(new Runnable() {
	                public void run() {
	                	
	                	// Keeps Doit from recentring the map, since the marker already sits at the
	                	// user's fix.
	                	enableGPS = true;	// 开放GPS
	        			
	                	// 设置地图当前位置
	        			LatLng llA = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
	        			
	        			showPosition(llA);  // 更新图标
	        			
	        			// 请求数据
		                ReqMapSendTravelPubEntity entity = new ReqMapSendTravelPubEntity();
						entity.setLatitudeLongitude(llA.latitude,llA.longitude);
						entity.setLocation_name("");
						Intent intent = new Intent();
						// MessageRecive passes the entity for this action to TravelNetworkstart.
						intent.setAction("recv.map.load.nearby.data");
						Bundle bundle = new Bundle();
						bundle.putSerializable("latlng", entity);
						intent.putExtras(bundle);
						sendBroadcast(intent);
	                }
	            });							
			} else {//未开通GPS
				UIHelper.myToast(this,getResources().getString(R.string.notopengps),Toast.LENGTH_LONG);
				mHandler.post(new Runnable() {
	                public void run() {
	                	// 设置默认坐标
	        			LatLng llA;
	        			// Fixed fallback position, used when no usable fix exists.
	        			llA = new LatLng(22.920051, 114.020762);
	        			showPosition(llA);
	        			
	        			// 请求数据
	        			enableGPS = false;
	        			
	        			ReqMapSendTravelPubEntity entity = new ReqMapSendTravelPubEntity();
						entity.setLatitudeLongitude(llA.latitude,llA.longitude);
						entity.setLocation_name("");
						Intent intent = new Intent();
						// The receiver handles this action by calling networkstart() and does not
						// read the latlng extra.
						intent.setAction("recv.map.load.nearby.data.first");
						Bundle bundle = new Bundle();
						bundle.putSerializable("latlng", entity);
						intent.putExtras(bundle);
						sendBroadcast(intent);
	                }
	            });	
			}									

		}	
	}
	
	/**
	 * Each call adds a new draggable overlay with zIndex 9, the same as post markers, and points
	 * travelMarker at it.
	 */
	private void showPosition(LatLng llA){
		//构建MarkerOption，用于在地图上添加Marker  
		OverlayOptions ooA = new MarkerOptions().position(llA).icon(travelIcon)  
		    .zIndex(9).draggable(true);  
		    //在地图上添加Marker，并显示  
		travelMarker = (Marker) (mBaiduMap.addOverlay(ooA));
	}


	public void onBackBtnClick(View v) {
		//返回按钮
		finish();
	}
   
	/**
	 * Stops location updates, turns off the location layer and destroys the map view. Clearing
	 * mMapView makes MyLocationListenner ignore any fix that still arrives. The two field icons
	 * are recycled last.
	 */
	@Override  
	protected void onDestroy() { 
		// 退出时销毁定位  
		mLocClient.stop();  
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);  
		// 在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理 
		mMapView.onDestroy();
		mMapView = null;
		
		super.onDestroy(); 
		
		gossipIcon.recycle();
		
		travelIcon.recycle();
	}

	/**
	 * Runs on every resume. It registers the receiver for eight actions and requests post data
	 * around thirteen fixed points.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		// 在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
		mMapView.onResume(); 
		IntentFilter filter = new IntentFilter();
		//普通
		filter.addAction("recv.map.load.nearby.data");
		filter.addAction("recv.map.load.nearby.data.first");
		filter.addAction("recv.map.load.city.data");
		//特殊
		filter.addAction("recv.map.travel.pop"); 
		filter.addAction("recv.map.travel.tonearby"); 
		filter.addAction("recv.map.travel.topub"); 
		filter.addAction("recv.map.travel.tocomment"); 
		filter.addAction("recv.map.travel.tochat"); 
		
		broadMessageRecive = new MessageRecive();
		// registerAppReceiver comes from the superclass, and the matching unregisterReceiver is in
		// onPause. Broadcasts sent while the activity is paused are therefore not handled here.
		registerAppReceiver(broadMessageRecive, filter);
		
		mHandler.post(new Runnable() {
            public void run() {
    			List<LatLng> cityListLatlng = new ArrayList<LatLng>();
    			
    			cityListLatlng.add(new LatLng(22.554633,113.936110));//深圳
    			cityListLatlng.add(new LatLng(28.208633,112.987321));//长沙
    			cityListLatlng.add(new LatLng(39.966096,116.345843));//北京
    			cityListLatlng.add(new LatLng(34.753515,113.623645));//郑州
    			cityListLatlng.add(new LatLng(23.118976,113.257154));//广州
    			cityListLatlng.add(new LatLng(31.191711,121.532938));//上海
    			cityListLatlng.add(new LatLng(30.679622,104.158071));//成都
    			cityListLatlng.add(new LatLng(41.809028,123.430464));//沈阳
    			cityListLatlng.add(new LatLng(37.876882,112.557060));//太原
    			cityListLatlng.add(new LatLng(31.143361,120.651610));//苏州
    			cityListLatlng.add(new LatLng(25.824209,113.763511));
    			cityListLatlng.add(new LatLng(33.296912,108.575527));//安康
    			cityListLatlng.add(new LatLng(37.178493,127.313462));//韩国
    			
    			// Sends one broadcast per point, and MessageRecive hands each one to
    			// TravelNetworkstartBigCity. This loop starts thirteen requests, and each reply
    			// arrives through Doit.
    			for (int i = 0; i < cityListLatlng.size(); i++) {
    				
    				Intent intent = new Intent();
            		intent.setAction("recv.map.load.city.data");
            		ReqMapSendTravelPubEntity entity = new ReqMapSendTravelPubEntity();
            		entity.setLatitudeLongitude(cityListLatlng.get(i).latitude, cityListLatlng.get(i).longitude);
            		entity.setLocation_name("");
            		Bundle bundle = new Bundle();
            		bundle.putSerializable("latlng", entity);
            		intent.putExtras(bundle);
            		sendBroadcast(intent);
				}
            }
        }); 
	}


	@Override
	protected void onPause() {
		// 在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
		super.onPause();
		
		// Pairs with the registration in onResume. Android throws if asked to unregister a
		// receiver that is not registered.
		unregisterReceiver(broadMessageRecive);
		
		mMapView.onPause(); 
	}   
 
	/**
	 * Receives fixes every 15000 ms, as set in init, and feeds the my-location layer. It uses the
	 * fix radius as accuracy and a fixed direction of 100. Only the first fix moves the camera,
	 * guarded by isFirstLoc, so later fixes update the indicator without pulling the view away
	 * from where the user panned.
	 */
	public class MyLocationListenner implements BDLocationListener {  
		@Override
		public void onReceiveLocation(BDLocation location) {  
		    // map view 销毁后不在处理新接收的位置  
		    if (location == null || mMapView == null){  
		        return;  
		    }  
		    MyLocationData locData = new MyLocationData.Builder()
		                .accuracy(location.getRadius())
		                // 此处设置开发者获取到的方向信息，顺时针0-360  
		                .direction(100).latitude(location.getLatitude())
		                .longitude(location.getLongitude()).build();
		         mBaiduMap.setMyLocationData(locData);   
		    if (isFirstLoc) {  
		            isFirstLoc = false;  
		            LatLng ll = new LatLng(location.getLatitude(),
		                    location.getLongitude());  
		                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);  
		                mBaiduMap.animateMapStatus(u); 
		    }  
		}

		/**
		 * Handled the same way as onReceiveLocation and shares isFirstLoc, so whichever callback
		 * comes first is the one that centres the map.
		 */
		public void onReceivePoi(BDLocation poiLocation) {
		    if (poiLocation == null || mMapView == null){  
		        return;  
		    }
		     MyLocationData locData = new MyLocationData.Builder()
		                .accuracy(poiLocation.getRadius())
		                // 此处设置开发者获取到的方向信息，顺时针0-360  
		                .direction(100).latitude(poiLocation.getLatitude())
		                .longitude(poiLocation.getLongitude()).build();  
		        mBaiduMap.setMyLocationData(locData);  
		    if (isFirstLoc) {  
		        isFirstLoc = false;  
		            LatLng ll = new LatLng(poiLocation.getLatitude(),
		                    poiLocation.getLongitude());  
		            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);  
		            mBaiduMap.animateMapStatus(u); 
		    }  
		}  
	} 
	
	// 发表动作
	public void MapGossipPub(final LatLng point){
		// 发布内容对话框
		final EditText inputServer = new EditText(this);
	    // Asks for post text for point. The negative button submits and the positive button
	    // cancels. Text that is empty after trimming only shows a toast. Otherwise progress is
	    // shown, topub is broadcast with the point and the text, and isPub is set so Doit sends
	    // the reply to GossipPubReturn.
	    inputServer.setMaxHeight(50);
	    
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle(getResources().getString(R.string.fabiaoneirong)).setIcon(
	            android.R.drawable.divider_horizontal_textfield).setView(inputServer)
	            .setNegativeButton(getResources().getString(R.string.fabiaoneirong),
	                    new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int which) {
	                            
	                            final String pubGossip = inputServer.getText()
	                                    .toString().trim();
	                            
	                            if ("".equals(pubGossip)) {
	                                UIHelper.myToast(MapGossipTravel.this, getResources().getString(R.string.kongfabiao),
	                                        Toast.LENGTH_SHORT);
	                            } else {	                                
	                            	showProgress();
	                            	mHandler.post(new Runnable() {
	                	                public void run() {
	                	                	// 请求数据
	                		                ReqMapSendTravelPubEntity entity = new ReqMapSendTravelPubEntity();
	                						entity.setLatitudeLongitude(point.latitude,point.longitude);
	                						entity.setLocation_name("");
	                						Intent intent = new Intent();
	                						intent.setAction("recv.map.travel.topub");
	                						Bundle bundle = new Bundle();
	                						bundle.putSerializable("latlng", entity);
	                						bundle.putString("pubGossip", pubGossip);
	                						intent.putExtras(bundle);
	                						sendBroadcast(intent);
	                						//进行后台处理
	                						isPub = true;	
	                	                }
	                	            });
	                            }
	                        }
	                    });
	    builder.setPositiveButton(getResources().getString(R.string.cancel), null);
	    builder.show();
	    
	    // Focus plus a forced keyboard toggle opens the soft keyboard as soon as the dialog
	    // appears.
	    inputServer.requestFocus();
	    InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
		inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}
	
	/**
	 * Offers two choices for the travel marker. Index 0 opens MapGossipPub at its position. Index
	 * 1 broadcasts tonearby, which the receiver turns into UIHelper.toGossipTravel for that point.
	 */
	private void TravelClickPop() { 
		final CharSequence[] items = {daociyiyou,chakancichu};  
	    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this); 
	    dialogBuilder.setTitle(getResources().getString(R.string.qingxuanze));   
	    dialogBuilder.setItems(items, new DialogInterface.OnClickListener() {   
	      
	        @Override  
	        public void onClick(DialogInterface dialog, final int which) {  
	        	
	        	// The choice is posted to mHandler, so it runs after this click callback returns.
	        	mHandler.post(new Runnable() {
	                public void run() {
	                	
	                	if(which == 0){
		        			MapGossipPub(travelMarker.getPosition());
	                	} else if(which == 1){
		        			LatLng tmp = travelMarker.getPosition();
							// 请求数据
							ReqMapSendTravelPubEntity entity = new ReqMapSendTravelPubEntity();
							entity.setLatitudeLongitude(tmp.latitude,tmp.longitude);
							entity.setLocation_name("");
							Intent intent = new Intent();
							intent.setAction("recv.map.travel.tonearby");
							Bundle bundle = new Bundle();
							bundle.putSerializable("latlng", entity);
							intent.putExtras(bundle);
							sendBroadcast(intent);
	                	}	
	                }
	            });
	        }  
	    });  
	    dialogBuilder.show();  
	}
	
	//创建marker的显示图标
    BitmapDescriptor gossipIcon = BitmapDescriptorFactory.fromResource(R.drawable.talk_to_strange);
    /**
     * Field initializers run when the activity is constructed, before onCreate, so both icons
     * exist when showPosition and Doit use them. onDestroy recycles them.
     */
    BitmapDescriptor travelIcon = BitmapDescriptorFactory.fromResource(R.drawable.travel_poision);
	/**
	 * Replaced as a whole by each list reply in Doit. The markers themselves are tracked in
	 * markerGossips.
	 */
	List<GossipEntity> gossipslist = new ArrayList<GossipEntity>();  
    List<Marker> markers = new ArrayList<Marker>();
	/**
	 * Maps each post marker to its GossipEntity. The click handler looks entities up here, and
	 * Doit scans the values by gossip id so a post already shown does not get a second marker.
	 * Entries are only ever added.
	 */
	private Map markerGossips = new HashMap();
	/**
	 * true means the travel marker already stands at the user's fix. false asks Doit to recentre
	 * once, using the returned data.
	 */
	private Boolean enableGPS = true;
	/**
	 * Installs the marker click and drag handlers. It is called at the end of init, after
	 * textViewGossipPop exists, because the click handler writes to it.
	 */
	public void initOverlay() {  
		
		listener = new InfoWindow.OnInfoWindowClickListener() {
	   		public void onInfoWindowClick() {
	   			
	   			Intent intent = new Intent();
				intent.setAction("recv.map.travel.pop");
				sendBroadcast(intent);
	   		}
	   	};
    //监听marker的点击事件
    mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
         
        @Override
        public boolean onMarkerClick(Marker marker) {
        	// Uses identity comparison. Only the current travelMarker object opens the two-choice
        	// dialog, by sending the pop broadcast.
        	if(marker == travelMarker){
        		Intent intent = new Intent();
				intent.setAction("recv.map.travel.pop");
				sendBroadcast(intent);
        	}else{
        		final LatLng llA = marker.getPosition();
        		
        		//点击的施回调弹出内容
        		final GossipEntity curGossipEntity = (GossipEntity) markerGossips.get(marker);
				// Looks up the clicked marker's post and puts its content into the shared bubble
				// view before the view is turned into a bitmap.
				textViewGossipPop.setText(curGossipEntity.getContent());
				
	    		// 回调操作
	    		InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
		       		public void onInfoWindowClick() {
		       			// The dialog index selects the branch below. 0 calls GossipThumbup, 1
		       			// opens CommentGossip, 2 calls toMsgDetail, 3 calls gotoChat, and 4
		       			// broadcasts tonearby.
		       			final CharSequence[] items = {dianzan,pinglun,chakan,liaotian,cichuzuji}; 
			       		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MapGossipTravel.this); 
			       		dialogBuilder.setTitle(getResources().getString(R.string.qingxuanze));   
			       		dialogBuilder.setItems(items, new DialogInterface.OnClickListener() {   
			       		      
			       		        @Override  
			       		        public void onClick(DialogInterface dialog, final int which) {
			       		        	 
			       		        	mHandler.post(new Runnable() {
			       		                public void run() {
			       		                	
			       		                	if(which == 0){
			       		                		
			       		                		//点赞
			       		                		LikeGossipid = curGossipEntity.getGossip_id();
			        							// The post id and author stored here let
			        							// GossipLikeReturn address the notification. isLike
			        							// sends the reply there.
			        							UIHelper.GossipThumbup(MapGossipTravel.this, curGossipEntity.getGossip_id(), "like");
			        							isLike = true;
			        							LikeUserCode = curGossipEntity.getUsercode();
			        							//回调消息，并推送消息
			       		                	} else if(which == 1){
			       		                		//评论
			       		                		CommentGossip(curGossipEntity);
			       		                	} else if(which == 2){
			       		                		//查看详情
			       		                		toMsgDetail(curGossipEntity.getGossip_id());
			       		                	} else if(which == 3){
			       		                		//聊天
			       		                		gotoChat(curGossipEntity);
			       		                	} else if(which == 4){
			       		                		//去此处子集
			       		                		// 请求数据
			       		                		ReqMapSendTravelPubEntity entity = new ReqMapSendTravelPubEntity();
			       								// Uses the clicked post marker's position, captured
			       								// in llA, not the travel marker's position.
			       								entity.setLatitudeLongitude(llA.latitude,llA.longitude);
			       								entity.setLocation_name("");
			       								Intent intent = new Intent();
			       								intent.setAction("recv.map.travel.tonearby");
			       								Bundle bundle = new Bundle();
			       								bundle.putSerializable("latlng", entity);
			       								intent.putExtras(bundle);
			       								sendBroadcast(intent);
			       		                	}
			       		                }
			       		            });
			       		        }  
		       		       });  
		       		dialogBuilder.show(); 
		       	}
		    };
		    // The bubble view is copied to a bitmap at this moment and shown at the marker's point
		    // with a y offset of -47. Changing the text later does not change an open window.
		    mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(textViewGossipPop), llA, -47, listener);
		    mBaiduMap.showInfoWindow(mInfoWindow);
	        
	        	}
            // Returning true reports the click as handled by this listener, for both kinds of
            // marker.
            return true;
        }
    });
    //拖动操作
    mBaiduMap.setOnMarkerDragListener(markerDragListener);
    
}


	//拖动操作
	private BaiduMap.OnMarkerDragListener markerDragListener = new BaiduMap.OnMarkerDragListener() {
	   	public void onMarkerDrag(Marker marker) {
	   	}
	    
	    @Override
	    public void onMarkerDragEnd(Marker marker) {
	    	
	    	// Only the travel marker triggers a reload. At drag end it shows progress and asks for
	    	// posts around the new position. Dragging a post marker only shows a toast with its
	    	// new coordinates, and its entry in markerGossips stays with the moved marker.
	    	if(travelMarker == marker){
	    		
	    		mHandler.post(new Runnable() {
	                public void run() {
	                	
	                	// 开始转进度条
	                	showProgress();
	                	
	    				LatLng point = travelMarker.getPosition();
	    				
	    				// 请求数据
	    				ReqMapSendTravelPubEntity entity = new ReqMapSendTravelPubEntity();
	    				entity.setLatitudeLongitude(point.latitude,point.longitude);
	    				entity.setLocation_name("");
	    				Intent intent = new Intent();
	    				intent.setAction("recv.map.load.nearby.data");
	    				Bundle bundle = new Bundle();
	    				bundle.putSerializable("latlng", entity);
	    				intent.putExtras(bundle);
	    				sendBroadcast(intent);
	                }
	            });	
	    	} else {
	    		Toast.makeText(MapGossipTravel.this, "拖拽结束，新位置：" + marker.getPosition().latitude + ", "+ marker.getPosition().longitude, Toast.LENGTH_LONG).show(); 
	    	}        
	    }
	     
	    @Override
	    public void onMarkerDragStart(Marker marker) {
	    }  
	};
	
	//点击地图上选中图标
	BaiduMap.OnMapClickListener mapClickListener = new BaiduMap.OnMapClickListener() {
	    /**
	     * 地图单击事件回调函数
	     * @param point 点击的地理坐标
	     */
	    public void onMapClick(final LatLng point) {
	    	
	    	// Moves the travel marker to the tapped point without moving the camera, then asks for
	    	// posts there. If travelMarker is null, only the progress bar is shown.
	    	mHandler.post(new Runnable() {
                public void run() {
                	
                	// 开始转圈
                	showProgress();
			        	
			        if (travelMarker != null) {
			        	//更新marker的位置
			        	travelMarker.setPosition(point);
			        	
			        	// 不转移地图中心
		                
			        	ReqMapSendTravelPubEntity entity = new ReqMapSendTravelPubEntity();
						entity.setLatitudeLongitude(point.latitude,point.longitude);
						entity.setLocation_name("");
						Intent intent = new Intent();
						intent.setAction("recv.map.load.nearby.data");
						Bundle bundle = new Bundle();
						bundle.putSerializable("latlng", entity);
						intent.putExtras(bundle);
						sendBroadcast(intent);
			        }
                }
            });
	    }
	  
	    /**
	     * 地图内 Poi 单击事件回调函数
	     * @param poi 点击的 poi 信息
	     */
	    public boolean onMapPoiClick(final MapPoi poi) {
	        // Treats a POI tap like a plain map tap at the POI's position.
	        final LatLng latLng = poi.getPosition();
	        
	        mHandler.post(new Runnable() {
                public void run() {
                	
                	// 开始转圈
                	showProgress();
                	
                	if (travelMarker != null) {
		                //设置Marker的位置
		    	        travelMarker.setPosition(latLng);
		    	        
		    	        // 不转移地图中心
		    				        
		    	        ReqMapSendTravelPubEntity entity = new ReqMapSendTravelPubEntity();
						entity.setLatitudeLongitude(latLng.latitude,latLng.longitude);
						entity.setLocation_name("");
						Intent intent = new Intent();
						intent.setAction("recv.map.load.nearby.data");
						Bundle bundle = new Bundle();
						bundle.putSerializable("latlng", entity);
						intent.putExtras(bundle);
						sendBroadcast(intent);
                	}
					
                }
            });
	        	        
	        return false;
	    }
	};

    /**
     * Asks for comment text for entity. The trimmed text is stored in CommentContent before the
     * empty check, so an empty submit leaves it empty and shows a toast. Otherwise progress is
     * shown and tocomment is broadcast with the entity. The receiver then fills the remaining
     * comment fields and sends the request.
     */
    private void CommentGossip(GossipEntity entity){
    	
    	
    	// 评论内容对话框
		final EditText inputServer = new EditText(this);
	    inputServer.setMaxHeight(50);
	    
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle(getResources().getString(R.string.commentdescript)).setIcon(
	            android.R.drawable.divider_horizontal_textfield).setView(inputServer)
	            .setNegativeButton(getResources().getString(R.string.commentdescript),
	                    new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int which) {
	                            
	                        	CommentContent = inputServer.getText().toString().trim();
	                            
	                            if ("".equals(CommentContent)) {
	                                UIHelper.myToast(MapGossipTravel.this,
	                                		getResources().getString(R.string.kongpinglun),
	                                        Toast.LENGTH_SHORT);
	                            } else {
	                            	//进行数据处理
	                            	mHandler.post(new Runnable() {
	                	                public void run() {	  
	                	                	showProgress();
	                	                	Intent intent = new Intent();
	                						intent.setAction("recv.map.travel.tocomment");
	                						Bundle bundle = new Bundle();
	                						bundle.putSerializable("gossipentity", entity);
	                						intent.putExtras(bundle);
	                						sendBroadcast(intent);
	                	                }
	                	            });
	                            }
	                        }
	                    });
	    builder.setPositiveButton(getResources().getString(R.string.cancel), null);
	    builder.show();
	    
	    inputServer.requestFocus();
	    InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
		inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0); 
		
    }
    
	/**
	 * Loads the dialog labels and starts the map at zoom level 5 with the location layer on. It
	 * starts a location client with GPS enabled and bd09ll coordinates. It also builds the bubble
	 * text views used by info windows.
	 */
	private void init(){	
		// 获取国际化字符串
		dianzan = getResources().getString(R.string.dianzan);
		pinglun = getResources().getString(R.string.pinglun);
		chakan = getResources().getString(R.string.chakan);
		liaotian = getResources().getString(R.string.liaotiao);
		cichuzuji = getResources().getString(R.string.gossiptraveltitle);
		daociyiyou = getResources().getString(R.string.travel);
		chakancichu = getResources().getString(R.string.gossiptraveltitle);	
		
		pb_myloding = findViewById(R.id.pb_myloding);
		showProgress();
		
		mMapView = findViewById(R.id.bmapView);
		// 获取地图控件引用  
		mMapView = findViewById(R.id.bmapView);  
		mBaiduMap = mMapView.getMap();  
		//定义地图状态
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(5.0f);
		mBaiduMap.animateMapStatus(msu);
		// 图层显示模式  
		mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;  
		// Both calls pass a null icon, since mCurrentMarker is never assigned here, so the SDK's
		// default location icon is used.
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
		mCurrentMode, true, mCurrentMarker));  
		// 使用默认的定位图标  
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(mCurrentMode, true, null));
				             
		//地图点击事件处理
		mBaiduMap.setOnMapClickListener(mapClickListener);
	     
		// 开启定位图层  
		mBaiduMap.setMyLocationEnabled(true);
		  // 定位初始化  
		mLocClient = new LocationClient(this);  
		// The listener is registered before start() so the first fix is delivered to it.
		mLocClient.registerLocationListener(myListener);  
		LocationClientOption option = new LocationClientOption();  
		option.setOpenGps(true);// 打开gps  
		option.setCoorType("bd09ll"); // 设置坐标类型  
		// Fix interval in milliseconds, which is one update every 15 seconds.
		option.setScanSpan(15000);  
		mLocClient.setLocOption(option);  
		mLocClient.start();
		
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(  
		ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);  
		 
		textViewpop = new TextView(this); 
		textViewpop.setLayoutParams(layoutParams);  
		textViewpop.setTextSize(15); 
		textViewpop.setSingleLine(false);
		textViewpop.setMaxLines(5);
		textViewpop.setEllipsize(TextUtils.TruncateAt.END);  
		textViewpop.setMaxHeight(300);
		textViewpop.setMaxEms(20);
		textViewpop.setTextColor(getResources().getColor(R.color.black)); 
		textViewpop.setText("点击图标到此处漫游");
		textViewpop.setBackgroundResource(R.drawable.custom_info_bubble);
		
		// Limited to 5 lines, cut with an ellipsis at the end, at most 300 pixels tall and about
		// 20 ems wide, so long post text is shortened in the info window.
		textViewGossipPop = new TextView(this);  
		textViewGossipPop.setLayoutParams(layoutParams);  
		textViewGossipPop.setTextSize(15);
		textViewGossipPop.setSingleLine(false);
		textViewGossipPop.setMaxLines(5);
		textViewGossipPop.setEllipsize(TextUtils.TruncateAt.END);  
		textViewGossipPop.setMaxHeight(300);
		textViewGossipPop.setMaxEms(20);
		textViewGossipPop.setTextColor(getResources().getColor(R.color.black)); 
		textViewGossipPop.setBackgroundResource(R.drawable.custom_info_bubble);
		
		// Needs mBaiduMap and textViewGossipPop from the lines above.
		initOverlay();
	}

	/**
	 * 网络请求回调
	 */
	@Override
	public void Doit(String res, int status) {
				
		// Replies that arrive after finish() are dropped, together with their flag resets. Each
		// pending-request branch clears its fields only after its handler returns, because the
		// handlers read those fields.
		if(!isFinishing()){
			
			if (isComment) { //评论
				CommentReturn(res, status);	
				isComment = false;
				CommentContent = "";
				CommentGossipid = -1;	
				CommentTo = "";
			} else if (isPub) { //发布动态
				GossipPubReturn(res, status);
				isPub = false;
			} else if (isLike) { //点赞
				GossipLikeReturn(res, status);
				isLike = false;	
				LikeGossipid = -1;
				LikeUserCode = "";
			} else {
				// A status other than 200 skips parsing and only hides the progress bar below.
				if(200 == status ){
						JSONObject jb = null;
						try {
							jb = new JSONObject(res);
			
						} catch (JSONException e) {
							e.printStackTrace();
						}
			
						// Text that cannot be parsed returns early after hiding the progress bar.
						if(jb == null){
							hideProgress();
							return ;
						}
						
						List<GossipEntity> tmpGossips = new ArrayList<GossipEntity>();
						
						try {
							// A ret of "0" means success. result holds a gossip array and a
							// last_id, which is stored in CommValue.last_id unless it is the text
							// null. Any other ret shows result as a toast, and the list below is
							// cleared with nothing added.
							if (jb.get("ret").toString().equals("0")) {
				        		
				        		JSONObject resultjson = new JSONObject(jb.get("result").toString());				        		
				        		JSONArray gossip = new JSONArray(resultjson.get("gossip").toString());				        		
				        		for(int i=0; i<gossip.length();i++){
				        			tmpGossips.add(GossipEntity.parse(gossip.getJSONObject(i)));
				        		}
				        		
				        		if (!resultjson.get("last_id").toString().equals("null")) {
				        			CommValue.last_id = (Integer) resultjson.get("last_id");
				        		}
				        	} else {				        		
				        		UIHelper.myToast(this, jb.get("result").toString(), Toast.LENGTH_LONG);				        		
				        	}
							
							// 和返回数据进行比较
							gossipslist.clear();
							gossipslist.addAll(tmpGossips);
							
							// markers show the screen's one icon, gossipIcon, which onDestroy recycles
							for(int i=0;i<gossipslist.size();i++){
								
								// 遍历已存在marker
								// 防止重复创建
								Iterator it = markerGossips.keySet().iterator();
								// Scans every existing marker for each post, so n posts over m
								// markers costs n×m comparisons. For example, with markers for ids
								// 5 and 7 and a reply holding 7 and 9, only 9 gets a new marker,
								// and post 7 keeps its old entity.
								Boolean isGossipExist = false;
								while(it.hasNext()){
									Marker key = (Marker)it.next();  
									
									if(((GossipEntity)markerGossips.get(key)).getGossip_id() == gossipslist.get(i).getGossip_id()){
										isGossipExist = true;
										break;
									}
										
								}
								
								if(!isGossipExist){
									//获取经纬度
					                LatLng llA = getGisByGossip(gossipslist.get(i));
					                 
					                //构建MarkerOption，用于在地图上添加Marker  
					                OverlayOptions ooA = new MarkerOptions().position(llA).icon(gossipIcon)  
					                    .zIndex(9).draggable(true);  
					                //在地图上添加Marker，并显示  
					                if (mBaiduMap != null)  {
					                	// Post markers are draggable and share zIndex 9 with the
					                	// travel marker.
					                	Marker mMarker = (Marker) (mBaiduMap.addOverlay(ooA));
						                //把每个mMarker 和gossip进行映射,不需要重复制造
					                	markerGossips.put(mMarker, gossipslist.get(i));
					                }
								}        	
				                
					        }			
							
							// Runs once after initData used the fallback point, and also after an
							// error ret, because tmpGossips is then empty. It centres at zoom 18
							// on the first post, or on a fixed point when there is none, moves the
							// travel marker there, and sets enableGPS back to true.
							if(enableGPS == false){
								
								LatLng llA = null;
								if(tmpGossips.size()>0){
									llA = CommMethod.getLatLngByGIS(tmpGossips.get(0).getLocation_gis());
								} else {
									llA = new LatLng(22.554468,113.936078);
								}
								
								MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
										.newMapStatus(new MapStatus.Builder().target(llA)
												.zoom(18).build());
								mBaiduMap.animateMapStatus(mMapStatusUpdate);
								
								travelMarker.setPosition(llA);  // 更新图标
								enableGPS = true;
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
			}
			
			// Reached for every reply that is not dropped, except the early return above, which
			// hides the bar itself. JSON errors are caught inside and still reach here.
			hideProgress();
			
		}		
	}	
	
	//点赞反馈
    public void GossipLikeReturn(String res, int status) {
        // On status 200 with ret "0" it shows a success toast, then publishes a notification for
        // the liked post. For example, the inherited usercode "a1" liking post 42 by "b2" sends
        // {"gossipid":42,"attitude":"yes"} to mobile/p2p_chat/a1/b2 with QoS 1, not retained, mode
        // 1.
        if (status == 200) {
            JSONObject jb = null;
            try {
                jb = new JSONObject(res); 
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                if (jb != null)
                    if (jb.get("ret").toString().equals("0")) {
                        UIHelper.myToast(this, "点赞成功", Toast.LENGTH_SHORT);
                    }
            } catch (NumberFormatException e) {
                e.printStackTrace();

            } catch (JSONException e) {
                e.printStackTrace();
            }
            
            // Stops here on a parse failure or any ret other than "0". optString returns an empty
            // string when ret is missing, so only successful likes send a notification.
            if (jb == null || !"0".equals(jb.optString("ret"))) return;
            String from = usercode;
            String to = LikeUserCode;
            int mode = 1;
            long Gossipid = LikeGossipid;
            
            try {
				String topic = "mobile/p2p_chat/" + from + "/" + to;
				int qos = 1;
				Boolean retained = false;

				JSONObject json = new JSONObject();
				json.put("gossipid", Gossipid);
				json.put("attitude", "yes");

				String content = json.toString();

				ActivityConstants.publish(this, topic, content, qos, retained, from, to, mode, Gossipid);
                
			} catch (JSONException e) {
				e.printStackTrace();
			}
            
        }
    }
    
    //动态反馈
    public void GossipPubReturn(String res, int status) {
        // Empty text and statuses other than 200 are ignored. On ret "0" it shows a toast and
        // subscribes to the new post's reply topic, mobile/gossip_reply/ followed by gossip_id. If
        // the result has no gossip_id, optInt gives -1 and the topic ends in -1.
        if (status == 200 && !"".equals(res)) {
            JSONObject resJsonObject = null;
            try {
                resJsonObject = new JSONObject(res);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                if (resJsonObject != null)
                    if (resJsonObject.get("ret").toString().equals("0")) {
                        UIHelper.myToast(this, getResources().getString(R.string.seedingsuccess),
                                Toast.LENGTH_SHORT);
                        
                        long gossipid = new JSONObject(resJsonObject.get("result").toString())
                                .optInt("gossip_id", -1);
                        
                        // 订阅
                        final String topic = "mobile/gossip_reply/" + gossipid;
                        ActivityConstants.subscribe(this, topic);
                        
                    }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    
  //评论反馈
    public void CommentReturn(String res, int status) {
        // On ret "0" it subscribes to the post's reply topic, then publishes the comment there at
        // QoS 2, not retained, mode 0, from usercode to CommentTo. For example, "hi" on post 42
        // sends {"gossipid":42,"content":"hi"} to mobile/gossip_reply/42.
        if (status == 200 && !"".equals(res)) {
            JSONObject resJsonObject = null;
            try {
                resJsonObject = new JSONObject(res);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (resJsonObject != null)
                    if (resJsonObject.get("ret").toString().equals("0")) {
                        UIHelper.myToast(this, getResources().getString(R.string.commentsuccess),
                                Toast.LENGTH_SHORT);

                        int mode = 0;
                        String from = usercode;
                        String to = CommentTo;

                        JSONObject json = new JSONObject();
                        Boolean retain = false;
                        try {
                            json.put("gossipid", CommentGossipid);
                            json.put("content", CommentContent);

                            String message = json.toString();
                            String topic = "mobile/gossip_reply/" + CommentGossipid;

                            // Subscribing before publishing means this client is already listening
                            // on the topic when its own comment is published.
                            ActivityConstants.subscribe(this, topic);
                            ActivityConstants.publish(this, topic, message, 2, retain, from, to, mode, CommentGossipid);                            

                        } catch (JSONException e) {
                            Log.d("error", "subscribe or publish error in " + getClass());
                            e.printStackTrace();
                        }
                    }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        
    }
	
	//进度条相关
	private void hideProgress(){
		// Both progress helpers need pb_myloding, which init looks up before its first
		// showProgress call.
		pb_myloding.setVisibility(View.GONE);
	}
	
	private void showProgress(){
		pb_myloding.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Chooses what to do from the action string, on the main thread when the broadcast is
	 * delivered. An action with no branch here, such as the registered tochat, has no effect.
	 */
	public class MessageRecive extends BroadcastReceiver {
	 	@Override
	    public void onReceive(Context context, Intent intent) {
				
			String action = intent.getAction();		
			if(action.equals("recv.map.load.nearby.data")){
				// 普通离你最近
				
				ReqMapSendTravelPubEntity entity = (ReqMapSendTravelPubEntity) intent.getSerializableExtra("latlng");
	    		// A missing latlng extra skips the request instead of failing.
	    		if(entity != null){
	    			TravelNetworkstart(entity);
	    		}
			}  else if(action.equals("recv.map.load.city.data")){
				// 大城市数据
				ReqMapSendTravelPubEntity entity = (ReqMapSendTravelPubEntity) intent.getSerializableExtra("latlng");
	    		if(entity != null){
	    			TravelNetworkstartBigCity(entity);
	    		}
			} else if(action.equals("recv.map.load.nearby.data.first")){
				// 普通离你最近
				networkstart();
			} else if(action.equals("recv.map.travel.pop")){
				// The travel-marker click in initOverlay sends this action.
				TravelClickPop();
			} else if(action.equals("recv.map.travel.tonearby")){
				// 特殊离你最近
				ReqMapSendTravelPubEntity entity = (ReqMapSendTravelPubEntity) intent.getSerializableExtra("latlng");
	    		if(entity != null){
	    			// 跳转动作
	    			UIHelper.toGossipTravel(MapGossipTravel.this,entity);
	    		}
			} else if(action.equals("recv.map.travel.topub")){
				
				ReqMapSendTravelPubEntity entity = (ReqMapSendTravelPubEntity) intent.getSerializableExtra("latlng");
				String pubGossip = intent.getStringExtra("pubGossip");
				// Publishes only when the entity is present and the text is not empty, passing the
				// location name and coordinates that MapGossipPub put into the entity.
				if(entity != null && !"".equals(pubGossip)){
					String location_name = entity.getLocation_name();
					UIHelper.mGossipTravelPub(MapGossipTravel.this, pubGossip, location_name,
							entity.getLatitude(), entity.getLongitude());
				}
			} else if(action.equals("recv.map.travel.tocomment")){
				
				// Fills the comment state before the request. The post id and author come from the
				// entity, the text comes from CommentContent set by the dialog, and the location
				// name is looked up from CommValue's current GIS string.
				GossipEntity entity = (GossipEntity) intent.getSerializableExtra("gossipentity");
				
				String gis = CommValue.getCurGis();
				LatLng tmpLatLng = CommMethod.getLatLngByGIS(gis);
				String loaction_name = CommMethod.getAddressByLatLng(MapGossipTravel.this, tmpLatLng);
				CommentGossipid = entity.getGossip_id();
				// Set before GossipComment, so the reply that reaches Doit goes to CommentReturn.
				isComment = true;
				CommentTo = entity.getUsercode();
				
				UIHelper.GossipComment(MapGossipTravel.this, CommentGossipid, CommentContent, CommValue.getCurGis(), loaction_name);
			}
		}
	}
}
