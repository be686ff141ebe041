/*
 * Lists the saved chat sessions from DBHelper in a SessionAdapter and opens a chat when a row is
 * tapped. onCreate builds the list around an empty adapter; onResume refills it from the store
 * each time, the session saved last first, and shows the empty-state layout when there are none.
 */
package com.cn.welraria;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cn.welraria.adapter.SessionAdapter;
import com.cn.welraria.comm.UIHelper;
import com.cn.welraria.greendao.DBHelper;
import com.cn.welraria.greendao.SessionEntity;
import com.valdeno.common.ControlActivity;
import com.beltedex.welraria.R;

import java.util.ArrayList;

/**
 * The saved chat sessions; a row opens its chat. Reloaded on every resume, so the unread counts
 * follow the chats read meanwhile.
 */
public class TmpSessionList extends ControlActivity {

	private SessionAdapter adapter;
	private LinearLayout ll_nosessiondata;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sessionlist);
		ll_nosessiondata = (LinearLayout) findViewById(R.id.ll_nosessiondata);
		ListView listView = (ListView) findViewById(R.id.listview);
		// Starts empty: onResume always runs after onCreate and fills it.
		adapter = new SessionAdapter(this, new ArrayList<SessionEntity>(), R.layout.recent_chart_item);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				UIHelper.toChat(TmpSessionList.this, adapter.getItem(position));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cleared first so that each resume replaces the rows instead of appending the same
		// sessions again.
		adapter.clearList();
		adapter.addAll(DBHelper.getInstance(this).loadAllSession());
		ll_nosessiondata.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
	}
}
