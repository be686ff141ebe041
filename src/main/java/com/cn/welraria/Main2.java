package com.cn.welraria;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.cn.welraria.comm.UIHelper;
import com.solratro.ExitPopupWindowGroup;
import com.valdeno.common.ControlActivityGroup;
import com.valdeno.common.ControlApp;
import com.valdeno.common.PopupWindowBaseGroup;
import com.beltedex.welraria.R;

/**
 * The main screen: the gossip lists and the menu as tabs. It starts MQTT and the location
 * service, filters the nearby lists from its options menu and asks before quitting on Back.
 */
public class Main2 extends ControlActivityGroup {

	private static final int POPUP_QUIT = 1;
	/** Options menu items: the scope sent as "filtermode" with "nearby.filter.gossip". */
	private static final String[] FILTERS = { "both", "nearby", "roam" };
	private static final int[] FILTER_TITLES = { R.string.gossip, R.string.zhikanfujin,
			R.string.zhikanmanyou };

	/** The loading bar of the Main2 shown; null while there is none. */
	private static ProgressBar pb_main2loading;

	private TabHost tabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.l_sc_main2);
		ControlApp.getApplication().addActivity(this);
		// Set before the tabs are added: the first tab calls setLoadingState in its onCreate.
		pb_main2loading = (ProgressBar) findViewById(R.id.pb_main2loading);

		tabHost = (TabHost) findViewById(R.id.tabhost);
		tabHost.setup(getLocalActivityManager());
		addTab("nearby", R.string.suiyu, GossipNearby.class);
		addTab("hot", R.string.hot, GossipHot.class);
		addTab("toppost", R.string.main_news, GossipTopPost.class);
		addTab("me", R.string.mine, GossipMainMe.class);
		addTab("menu", R.string.more, GossipMenu2.class);

		// A tap on the tab shown reloads it; a tap on another tab shows that one.
		TabWidget tabs = tabHost.getTabWidget();
		for (int i = 0; i < tabs.getTabCount(); i++) {
			final int index = i;
			tabs.getChildTabViewAt(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (tabHost.getCurrentTab() != index) {
						tabHost.setCurrentTab(index);
						return;
					}
					Activity shown = getLocalActivityManager().getActivity(tabHost.getCurrentTabTag());
					if (shown instanceof GossipMainBase) {
						((GossipMainBase) shown).autoLoad();
					}
				}
			});
		}

		UIHelper.startMqtt(this);
		UIHelper.StartLocalServices(this);
	}

	private void addTab(String tag, int label, Class<? extends Activity> screen) {
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(getString(label))
				.setContent(new Intent(this, screen)));
	}

	/** Shows or hides the loading bar; does nothing when no Main2 is shown. */
	public static void setLoadingState(boolean loading) {
		if (pb_main2loading != null) {
			pb_main2loading.setVisibility(loading ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		for (int i = 0; i < FILTERS.length; i++) {
			menu.add(0, Menu.FIRST + i, i, FILTER_TITLES[i]);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int i = item.getItemId() - Menu.FIRST;
		if (i < 0 || i >= FILTERS.length) {
			return super.onOptionsItemSelected(item);
		}
		Intent intent = new Intent("nearby.filter.gossip");
		intent.putExtra("filtermode", FILTERS[i]);
		sendBroadcast(intent);
		return true;
	}

	/** Back reaches the tabs' own key handling otherwise, which would close this screen unasked. */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				onBackPressed();
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void back() {
		openPopupWindow(POPUP_QUIT, new ExitPopupWindowGroup(this, getString(R.string.comfirequit),
				new PopupWindowBaseGroup.ButtonListener() {
					@Override
					public void onClick(int popupWinId, int btnId) {
						if (btnId == PopupWindowBaseGroup.BUTTON_OK) {
							ControlApp.getApplication().exit();
							finish();
						}
					}
				}));
	}

	@Override
	protected void onDestroy() {
		if (pb_main2loading == findViewById(R.id.pb_main2loading)) {
			pb_main2loading = null;
		}
		super.onDestroy();
	}
}
