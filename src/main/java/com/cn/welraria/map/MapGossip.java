/*
 * Shows a Baidu map that tracks the device location and places a marker for each gossip item
 * parsed from a server reply. onCreate initializes the SDK before inflating the layout, init
 * builds the map, a fixed marker, location updates and a popup TextView, and networkstart then
 * sends the nearby-gossip request. Doit parses a status-200 JSON reply into GossipEntity objects,
 * appends them to gossipslist and adds a marker for each, recording the pair in markerGossips. A
 * marker click looks its entity up there, shows the content in an InfoWindow, and tapping that
 * window passes the gossip id to toMsgDetail.
 */
package com.cn.welraria.map;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.cn.welraria.comm.CommValue;
import com.cn.welraria.comm.UIHelper;
import com.cn.welraria.entity.GossipEntity;
import com.cn.welraria.interfacee.MDoit;
import com.beltedex.welraria.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Map screen for nearby gossip. Doit gets the fetch result, and each marker is keyed to its
 * GossipEntity in markerGossips.
 */
public class MapGossip extends MapGossipBase implements MDoit{ 
	MapView mMapView;  
	 
	BaiduMap mBaiduMap; 
	boolean isFirstLoc = true; // 是否首次定位 
	private MyLocationConfiguration.LocationMode mCurrentMode; 
	BitmapDescriptor mCurrentMarker; 
 
	/**
	 * Fixed marker placed by initOverlay.
	 */
	private Marker defaultMarker; 
 
	/**
	 * Replaced by a new InfoWindow on every marker click.
	 */
	private InfoWindow mInfoWindow; 
 
	// 初始化全局 bitmap 信息
	BitmapDescriptor gossipIcon = BitmapDescriptorFactory 
			.fromResource(R.drawable.talk_to_strange); 
 
	LocationClient mLocClient; 
	public MyLocationListenner myListener = new MyLocationListenner();  
	 List<GossipEntity> gossipslist = new ArrayList<GossipEntity>();
	 List<Marker> markers = new ArrayList<Marker>();
	 /**
	  * Maps a Marker to its GossipEntity. Markers not in it, such as defaultMarker, open no popup.
	  */
	 Map markerGossips = new HashMap();
 
	/**
	 * One TextView shared by every popup; it is never attached to a layout, only rendered to a
	 * bitmap when a popup is shown.
	 */
	private TextView textViewpop; 
 
	@Override 
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState); 
		// 初始化地图 
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.map_gossip); 
		// init runs before networkstart, so mBaiduMap normally exists by the time Doit adds
		// markers.
		this.init(); 
		//get gossip information
		networkstart();
	} 
 
	/** 
	 * 释放地图操作 
	 */ 
	@Override 
	protected void onDestroy() { 
		// Location updates stop first, and mMapView is then set to null, so any fix still
		// delivered is ignored by onReceiveLocation.
		mLocClient.stop(); 
		mBaiduMap.setMyLocationEnabled(false); 
		mMapView.onDestroy(); 
		mMapView = null; 
		super.onDestroy(); 
	} 
 
	/** 
	 * 管理地图生命周期 
	 */ 
	@Override 
	protected void onResume() { 
		super.onResume(); 
		mMapView.onResume(); 
	} 
 
	/** 
	 * 管理地图生命周期 
	 */ 
	@Override 
	protected void onPause() { 
		super.onPause(); 
		mMapView.onPause(); 
	} 
 
 
	/** 
	 * 添加marker点 
	 */ 
	public void initOverlay() { 
		// Fixed marker with no entry in markerGossips, so clicking it does nothing.
		LatLng llA = new LatLng(39.963175, 116.400244); 
 
		// draggable(true) lets this marker fire the drag listener set below.
		OverlayOptions ooA = new MarkerOptions().position(llA).icon(gossipIcon) 
				.zIndex(9).draggable(true); 
 
		defaultMarker = (Marker) (mBaiduMap.addOverlay(ooA)); 
 
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() { 
			public boolean onMarkerClick(final Marker marker) { 
				final GossipEntity curGossipEntity = (GossipEntity) markerGossips.get(marker);
				// 默认marker没有对应的说说
				if (curGossipEntity == null)
					return true;
				textViewpop.setText(curGossipEntity.getContent()); 
				final LatLng ll = marker.getPosition(); 
				// 为弹出的InfoWindow添加点击事件 
				InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() { 
					public void onInfoWindowClick() { 
						toMsgDetail(curGossipEntity.gossip_id);
					} 
				}; 
				
				// The popup sits at the marker's position with a vertical offset of -47.
				mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(textViewpop),ll,-47, listener); 
				// 显示InfoWindow 
				mBaiduMap.showInfoWindow(mInfoWindow); 
				// Returning true consumes the click, also for markers with no entity.
				return true; 
			} 
		}); 
 
		mBaiduMap. setOnMarkerDragListener(new BaiduMap.OnMarkerDragListener() { 
			public void onMarkerDrag(Marker marker) { 
			} 
 
			// Only a toast reports the new position; neither the marker's entity nor markerGossips
			// is changed.
			public void onMarkerDragEnd(Marker marker) { 
				Toast.makeText( 
						MapGossip.this, 
						"拖拽结束，新位置：" + marker.getPosition().latitude + ", " 
								+ marker.getPosition().longitude, 
						Toast.LENGTH_LONG).show(); 
			} 
 
			public void onMarkerDragStart(Marker marker) { 
			} 
		}); 
 
	} 
 
	/** 
	 * 初始化 
	 */ 
	private void init() { 
		mMapView = this.findViewById(R.id.bmapView); 
 
		mMapView = this.findViewById(R.id.bmapView); 
 
		// 获取MapView的操作类 
		mBaiduMap = mMapView.getMap(); 
 
		// 定义地图状态 
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14.0f); 
		// 设置地图状态 
		mBaiduMap.setMapStatus(msu); 
 
		initOverlay(); 
 
		// 地图初始化 
		mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL; 
 
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration( 
				mCurrentMode, true, mCurrentMarker)); 
		// This call replaces the configuration set just above, leaving the location icon null.
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration( 
				mCurrentMode, true, null)); 
 
		mBaiduMap.setMyLocationEnabled(true); 
		// 定位初始化 
		mLocClient = new LocationClient(this); 
		mLocClient.registerLocationListener(myListener); 
		LocationClientOption option = new LocationClientOption(); 
		option.setOpenGps(true);// 打开gps 
		option.setCoorType("bd09ll"); // 设置坐标类型 
		// Requests a fix every 1000 ms, so onReceiveLocation runs repeatedly while the client is
		// started.
		option.setScanSpan(1000); 
		mLocClient.setLocOption(option); 
		mLocClient.start(); 
		ViewGroup.LayoutParams layoutParams=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		textViewpop=new TextView(getApplicationContext()); 
        textViewpop.setLayoutParams(layoutParams);
        textViewpop.setTextSize(15); 
        textViewpop.setSingleLine(false);
        // The popup is capped at 5 lines ending in an ellipsis, 300 px height and 20 ems width.
        textViewpop.setMaxLines(5);
        textViewpop.setEllipsize(TextUtils.TruncateAt.END);
        textViewpop.setMaxHeight(300);
        textViewpop.setMaxEms(20);
        textViewpop.setTextColor(getResources() 
                .getColor(R.color.black)); 
        textViewpop.setBackgroundResource(R.drawable.custom_info_bubble);
	} 
 
	/** 
	 * 定位监听 
	 */ 
	public class MyLocationListenner implements BDLocationListener { 
 
		@Override 
		public void onReceiveLocation(BDLocation location) { 
			// map view 销毁后不在处理新接收的位置 
			if (location == null || mMapView == null) 
				return; 
			MyLocationData locData = new MyLocationData.Builder() 
					.accuracy(location.getRadius()) 
					// 此处设置开发者获取到的方向信息，顺时针0-360 
					.direction(100).latitude(location.getLatitude()) 
					.longitude(location.getLongitude()).build(); 
			mBaiduMap.setMyLocationData(locData); 
			// Only the first fix recenters the map; later fixes just move the location dot, so
			// user panning is kept.
			if (isFirstLoc) { 
				isFirstLoc = false; 
				LatLng ll = new LatLng(location.getLatitude(), location 
						.getLongitude()); 
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll); 
				mBaiduMap.animateMapStatus(u); 
			} 
		} 
 
		public void onReceivePoi(BDLocation poiLocation) { 
		} 
	} 
 
	// 完成标志 
	@Override 
	public void Doit(String ReturnConnection, int status) { 
		Log.d("gis return",ReturnConnection);
		// Any status other than 200 is only logged above and otherwise ignored.
		if (200 == status){
			//analyse the information 
			JSONObject jb = null;
			try {
				// Malformed JSON leaves jb null, so nothing is shown or added.
				jb = new JSONObject(ReturnConnection);
			} catch (JSONException e) { 
				e.printStackTrace();
			}
			if(jb!= null)
			{
				List<GossipEntity> tmpGossips = new ArrayList<GossipEntity>();
				
				try {
					// ret is compared as text, so both 0 and "0" match, e.g.
					// {"ret":0,"result":{"gossip":[...],"last_id":12}}.
					if( jb.get("ret").toString().equals("0") )
					{
						JSONObject resultjson=new JSONObject(jb.get("result").toString());
						JSONArray gossip = new JSONArray(resultjson.get("gossip").toString());
						for (int i = 0; i < gossip.length(); i++) {
							JSONObject myjObject = gossip.getJSONObject(i);
							tmpGossips.add(GossipEntity.parse(myjObject));
						}
						// A JSON null last_id prints as "null" and skips the update; otherwise the
						// value is cast to Integer and stored globally.
						if(!resultjson.get("last_id").toString().equals("null"))
							CommValue.last_id = (Integer) resultjson.get("last_id");
						}
					else
					{
						// On a nonzero ret the result text is shown as a toast and tmpGossips
						// stays empty.
						UIHelper.myToast(this,  jb.get("result").toString(), Toast.LENGTH_LONG);
					}
					
					// gossipslist keeps entries from earlier calls, and the loop below adds
					// markers for every entry in it.
					gossipslist.addAll(tmpGossips);
					//set information on it
					for(int i = 0 ; i < gossipslist.size(); i++)
					{
						// A location string that does not split into 8 fields puts the marker at
						// the fixed fallback point.
						LatLng llA = getGisByGossip(gossipslist.get(i));
						OverlayOptions ooA = new MarkerOptions().position(llA).icon(gossipIcon).zIndex(9).draggable(true);
						if( mBaiduMap != null)
						{
							Marker  mMarker = (Marker) (mBaiduMap.addOverlay(ooA)); 
  						// Keying by the Marker is what lets the click listener find this entity.
  						markerGossips.put(mMarker, gossipslist.get(i));
						}
      	 			}
				} catch (JSONException e) { 
					// An error partway through the array skips the addAll and the marker loop, so
					// no entity from this reply is kept.
					e.printStackTrace();
				}
		 	}
		}
	} 
	@Override
	public void onBackBtnClick(View v) { 
		// Finishing the activity leads to onDestroy, which releases the map and location client.
		finish(); 
 	}
	 
}
