/*
 * Base activity that stores a Handler and the user code on creation, starts nearby or roaming
 * gossip requests through MAsyncHttpClient, turns a gossip's location string into a LatLng and
 * opens a chat with a gossip's author. The request methods only configure and start the client and
 * return nothing.
 */
package com.cn.welraria.map;

import android.os.Bundle;
import android.os.Handler;

import com.baidu.mapapi.model.LatLng;
import com.cn.welraria.comm.Constants;
import com.cn.welraria.comm.LogUtils;
import com.cn.welraria.comm.MAsyncHttpClient;
import com.cn.welraria.comm.UIHelper;
import com.cn.welraria.entity.GossipEntity;
import com.cn.welraria.entity.ReqMapSendTravelPubEntity;
import com.valdeno.common.ControlActivity;
import com.valdeno.common.ControlApp;

public class MapGossipBase extends ControlActivity {
	public Handler mHandler;
	public String usercode;
	 
	@Override 
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		// Handler() binds to the Looper of the thread running onCreate.
		mHandler = new Handler(); 
		// Read once here and used as the sender in gotoChat.
		usercode = ControlApp.getApplication().getUserCode();

	}
	public void networkstart() {
		MAsyncHttpClient client = new MAsyncHttpClient(this);
		client.setUrl(Constants.GETNEARBYGOSSIP_URL);
		client.addParams("distance", "10000");
		client.addParams("amount", "50");
		// Sent empty, so the stored CommValue.last_id is not used by this request.
		client.addParams("last_id", "");
		client.setProgressneedshow(false);
		client.start();
	}
	/**
	 * 漫游时网络请求
	 * @param entity
	 */
	public void TravelNetworkstart(ReqMapSendTravelPubEntity entity)
	{
		MAsyncHttpClient client = new MAsyncHttpClient(this);
		client.setUrl(Constants.IMEI_GET_GOSSIP_ROAM_URL);
		client.addParams("distance", "10000");
		client.addParams("amount", "50");
		client.addParams("last_id", "");
		client.addParams("first_id", "");
		// Coordinates are sent as decimal strings from String.valueOf.
		client.addParams("latitude", String.valueOf(entity.getLatitude()));
		client.addParams("longitude", String.valueOf(entity.getLongitude()));
		client.setProgressneedshow(false);
		client.start();
	}
	/**
	 * 一线城市漫游
	 * @param entity
	 */
	public void TravelNetworkstartBigCity(ReqMapSendTravelPubEntity entity)
	{
		LogUtils.ShowLoge("asdads", "adadsasdasdasd");
		MAsyncHttpClient client = new MAsyncHttpClient(this);
		client.setUrl(Constants.IMEI_GET_GOSSIP_ROAM_URL);
		client.addParams("distance", "10000");
		// Same request as TravelNetworkstart but asks for 2 items instead of 50.
		client.addParams("amount", "2");
		client.addParams("last_id", "");
		client.addParams("first_id", "");
		client.addParams("latitude", String.valueOf(entity.getLatitude()));
		client.addParams("longitude", String.valueOf(entity.getLongitude()));
		client.setProgressneedshow(false);
		client.start();
	}
	/**
	 * 根据说说信息获取经纬度
	 * @param curGossip
	 * @return
	 */
	public LatLng getGisByGossip(GossipEntity curGossip)
	{
		LatLng llA = null;
		// A null gossip yields a null LatLng.
		if( curGossip == null )
			return llA;
		String[] gis = curGossip.getLocation_gis().split(",");
		
		// Requires exactly 8 comma-separated fields: "39.9,116.4,a,b,c,d,e,f" gives (39.9, 116.4),
		// while "39.9,116.4" falls back to the fixed point.
		if( gis.length != 8)
		{  
			llA=new LatLng(39.963175, 116.400244);
			return llA;
		}
		// A non-numeric first or second field makes Double.valueOf throw NumberFormatException.
		double latitude=Double.valueOf(gis[0]);
		double longitude=Double.valueOf(gis[1]);
		llA = new LatLng(latitude,longitude);
		return llA;
	}
	
	/**
	 * 打开跟说说主人的聊天窗口
	 * @param curGossip
	 */
	public void gotoChat(GossipEntity curGossip)
	{
		String from = usercode;
		String to = curGossip.getUsercode();
		long Gossipid = curGossip.getGossip_id();
		String Gossip = curGossip.getContent();
		UIHelper.toChat(this, from, to, Gossipid, Gossip);
	}
}
