/*
 * Runs a one-to-one chat screen for the SessionEntity passed in the launch intent, publishing over
 * MQTT on a topic built from the local user code and the peer. Stored messages are paged from
 * DBHelper: initData loads the first page and records first_id, and each pull-to-refresh loads
 * messages by that id and prepends them. Text typed in the box, or a picked or photographed image
 * encoded as Base64, becomes an MqttChatEntity that is published and then, depending on the
 * publish result, shown and saved. Incoming messages arrive through a broadcast receiver
 * registered in onResume and unregistered in onPause, and are shown only for the current session.
 */
package com.cn.welraria.chat;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.cn.welraria.adapter.ChatMsgViewAdapter;
import com.cn.welraria.comm.CommMethod;
import com.cn.welraria.comm.FileUtils;
import com.cn.welraria.comm.ImageManipulation;
import com.cn.welraria.comm.ImageUtils;
import com.cn.welraria.comm.LogUtils;
import com.cn.welraria.comm.UIHelper;
import com.cn.welraria.greendao.DBHelper;
import com.cn.welraria.greendao.MqttChatEntity;
import com.cn.welraria.greendao.SessionEntity;
import com.cn.welraria.widget.LJListView;
import com.valdeno.common.ControlActivity;
import com.valdeno.common.ControlApp;
import com.beltedex.welraria.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.paho.android.service.sample.ActivityConstants;

public class ChatActivity extends ControlActivity implements View.OnClickListener,
		LJListView.IXListViewListener {
	private LJListView mListView;

	private ImageButton mBtnSend;

	// 文本输入框
	private EditText mEditTextContent;
	private List<MqttChatEntity> mDataArrays = new ArrayList<MqttChatEntity>();

	private ChatMsgViewAdapter mAdapter;

	/**
	 * Static, so it holds the user code of the most recently created chat screen and is shared by
	 * all instances.
	 */
	public static String from;
	/**
	 * Path of the image to send: the gallery file path, or the file the camera was told to write
	 * to.
	 */
	private String theLarge;
	private String theThumbnail;
	/**
	 * Ids of the context-menu entries, counted up from Menu.FIRST so that onContextItemSelected
	 * can tell them apart.
	 */
	private static final int ITEM_COPY = Menu.FIRST;
	private static final int ITEM_FORWARD = Menu.FIRST + 1;
	private static final int ITEM_DELETE = Menu.FIRST + 2;
	private long Gossipid = 0;
	private String Gossip = "", to;
	/**
	 * Id of the oldest message loaded so far, used as the cursor for loading earlier pages; it
	 * stays 0 when the session has no stored messages.
	 */
	private long first_id = 0;
	private DBHelper dBManager;
	private String sessionid;
	// 定义上下文菜单
	View.OnCreateContextMenuListener MenuLis = new View.OnCreateContextMenuListener() {
		@Override
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenu.ContextMenuInfo menuInfo) {
			menu.setHeaderTitle("操作");
			menu.add(0, ITEM_COPY, 0, "复制");
			menu.add(0, ITEM_FORWARD, 0, "转发");
			menu.add(0, ITEM_DELETE, 0, "删除");
		}
	};
	private String topic;
	/**
	 * Passed to every chatpublish call together with retained.
	 */
	private int qos = 2;
	private Boolean retained = false;
	private File imgFile;
	private Handler mHandler;
	private SessionEntity sessionEntity;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before content is added, so this comes before
		// setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.l_sc_chat);
		Intent intent = getIntent();
		sessionEntity = (SessionEntity) intent
				.getSerializableExtra(getResources().getString(R.string.iNTENTUSEROBJ));
		// Without a session the screen shows a toast and closes, and initView and initData never
		// run, so the view fields, mAdapter and mHandler stay null.
		if (sessionEntity == null) {
			UIHelper.myToast(this, getResources().getString(R.string.limitchat),
					Toast.LENGTH_SHORT);
			finish();
		} else {
			to = sessionEntity.getTo();
			from = ControlApp.getApplication().getUserCode();
			// The topic has the form mobile/p2p_chat/<from>/<to>; unsubscribing first keeps a
			// repeated open from leaving a double subscription.
			topic = "mobile/p2p_chat/" + from + "/" + to;
			Gossipid = sessionEntity.getGossipid();
			Gossip = sessionEntity.getGossip();
			ActivityConstants.unsubscribe(this, topic);
			ActivityConstants.subscribe(this, topic);

			sessionid = sessionEntity.getSessionid();
			// The receiver compares incoming messages against this app-wide session id.
			ControlApp.getApplication().setCursessionid(sessionid);
			initView();
			initData();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The receiver is created and registered again in each onResume, so messages are only
		// received while the screen is in the foreground.
		unregisterReceiver(broadMessageRecive);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 注册消息广播
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.welraria.chat.recv");
		broadMessageRecive = new MessageRecive();
		// 注册广播
		registerAppReceiver(broadMessageRecive, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// The menu position is shifted down by one before the adapter is indexed, for example row
		// 3 maps to adapter item 2.
		int index = info.position - 1;
		final MqttChatEntity chatMsgEntity = (MqttChatEntity) mAdapter
				.getItem(index);
		switch (item.getItemId()) {

		case ITEM_COPY:
			CommMethod.copy(chatMsgEntity.getMessage(), this);
			break;
		case ITEM_FORWARD:
			UIHelper.shareGossip(this, chatMsgEntity.getMessage());
			break;
		case ITEM_DELETE:
			mAdapter.remove(index);
			// Deletion removes the row from the adapter and the stored message by its id.
			dBManager.deleteNote(chatMsgEntity.getId());
			break;
		}

		return true;
	}

	/**
	 * 消息广播接受者
	 */
	private MessageRecive broadMessageRecive;

	/**
	 * 消息广播接受者，接收消息并更新聊天界面
	 * 
	 */
	public class MessageRecive extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.welraria.chat.recv")) {
				MqttChatEntity chatMsgEntity = (MqttChatEntity) intent
						.getSerializableExtra("chat.recv");
				// Messages for other sessions are ignored here; for the current one the phone
				// vibrates for 100 ms, the message is appended and the list scrolls to the last
				// row.
				if (chatMsgEntity != null && chatMsgEntity.getSessionid().equals(
						ControlApp.getApplication().getCursessionid())) {
					Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					vibrator.vibrate(100);
					mDataArrays.add(chatMsgEntity);
					mAdapter.notifyDataSetChanged();
					mListView.setSelection(mListView.getCount() - 1);
				}
			}
		}
	}

	private void initView() {
		mListView = (LJListView) findViewById(R.id.listview);
		mListView.setDividerHeight(0);
		// Only pull-down refresh is enabled; it is what loads older messages through onRefresh.
		mListView.setPullLoadEnable(false, getResources().getString(R.string.loadmore));
		mListView.setPullRefreshEnable(true);
		mListView.setCacheColorHint(0);
		mListView.setXListViewListener(this);
		mListView.setOnCreateContextMenuListener(MenuLis);
		Drawable drawable = getResources().getDrawable(
				R.drawable.default_wallpaper);
		mListView.setBackgroundDrawable(drawable);
		mBtnSend = (ImageButton) findViewById(R.id.btn_send);
		mBtnSend.setOnClickListener(this);
		mEditTextContent = (EditText) findViewById(R.id.editreplay);
	}

	/**
	 * Must run after initView because it sets the adapter on mListView.
	 */
	private void initData() {
		dBManager = DBHelper.getInstance(this);
		List<MqttChatEntity> chatMsgEntityAll = dBManager
				.loadFirstPage(sessionid);
		if (chatMsgEntityAll.size() > 0) {
			// Element 0 of the first page becomes the paging cursor for onRefresh.
			first_id = chatMsgEntityAll.get(0).getId();
		}

		for (int i = 0; i < chatMsgEntityAll.size(); i++) {
			MqttChatEntity chatMsgEntity = chatMsgEntityAll.get(i);
			mDataArrays.add(chatMsgEntity);
		}

		mAdapter = new ChatMsgViewAdapter(this, mDataArrays);
		// The adapter shares mDataArrays, so later adds to that list become visible after
		// notifyDataSetChanged.
		mListView.setAdapter(mAdapter);
		mListView.setSelection(mListView.getCount() - 1);
		// Opening the chat marks the session's stored messages as read, which clears the unread
		// badge in SessionAdapter.
		dBManager.updateReaded(sessionid);
		// mHandler is created only here, so the image result and refresh callbacks rely on
		// initData having run.
		mHandler = new Handler();
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode,
			final Intent imageReturnIntent) {
		// Results from both the gallery (request 0) and the camera (request 1) are handled on the
		// main thread through mHandler; cancelled results are ignored.
		if (resultCode == RESULT_OK) {
			mHandler.post(new Runnable() {
				private String selectedImagePath;
				// 在主线程中处理选取或拍摄的图片
				@Override
				public void run() {
					int i = 0;
					Bitmap bitImage = null;
					// Thumbnails are decoded to fit a square of this dimension on each side.
					float btn_w = getResources().getDimension(R.dimen.layx300);

					if (requestCode == 0) {

						if (imageReturnIntent == null) {
							return;
						}
						Uri selectedImageUri = imageReturnIntent.getData();
						// The gallery URI is turned into a file path; if that fails, the image is
						// loaded directly from the URI instead.
						if (null != selectedImageUri) {
							selectedImagePath = ImageUtils.getImagePath(
									selectedImageUri, ChatActivity.this);
						}
						theLarge = selectedImagePath;
						if (null == selectedImagePath) {
							bitImage = ImageUtils.loadPicasaImageFromGalley(
									selectedImageUri, ChatActivity.this);
						}

						// 解析大图
						if (UIHelper.isMethodsCompat(7)) {
							String imaName;
							imaName = FileUtils.getFileName(theLarge);
							if (null != imaName) {
								bitImage = ImageUtils.loadImgThumbnail(
										imaName, (int) btn_w, (int) btn_w);
							}
						}

						// Last fallback for the gallery: decode a thumbnail straight from theLarge
						// when no bitmap was made yet.
						if (null == bitImage) {
							if (!CommMethod.isEmpty(theLarge)) {
								bitImage = ImageUtils.loadImgThumbnail(
										theLarge, (int) btn_w, (int) btn_w);
							}
						}
					} else if (requestCode == 1) {
						// For the camera, the photo is read from the path stored in theLarge
						// before the capture intent was started.
						if (i == 0) {
							if (!CommMethod.isEmpty(theLarge)) {
								bitImage = ImageUtils.loadImgThumbnail(
										theLarge, (int) btn_w, (int) btn_w);
							}
						}
					}

					if (null != bitImage) {
						String savePath = Environment.getExternalStorageDirectory()
								.getAbsolutePath() + "/welraria/camera/";
						LogUtils.ShowLoge("savePath", savePath);
						File savedir = new File(savePath);
						if (!savedir.exists()) {
							savedir.mkdirs();
						}

						// The thumbnail goes out as a Base64 string, with the file path attached
						// as the image path.
						String imgBase64 = ImageManipulation.bitmapToBase64(bitImage);
						send(imgBase64,theLarge);
					}
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send: // 发送按钮点击事件
			send();
			break;
		default:
			break;
		}
	}

	public void toImageSelect(View v) {
		// 上传头像 相册 相机
		final CharSequence[] items = {
				getResources().getString(R.string.shoujixiangce),
				getResources().getString(R.string.shoujipaizhao) };
		imageChooseItem(items);
	}

	public void imageChooseItem(CharSequence[] items) {
		AlertDialog imageDialog = new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.xuanzetupian))
				.setIcon(android.R.drawable.btn_star)
				.setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int item) {
						// 这里item是根据选择的方式
						// 在items数组里面定义了两种方式
						// 拍照的下标为1所以就调用拍照方法
						if (item == 0) {
							// Below API 19 the gallery is opened with ACTION_GET_CONTENT,
							// otherwise with ACTION_PICK on external images; both return under
							// request code 0.
							if (Build.VERSION.SDK_INT < 19) {
								Intent getAlbum = new Intent(
										Intent.ACTION_GET_CONTENT);
								getAlbum.setType("image/*");
								startActivityForResult(
										Intent.createChooser(
												getAlbum,
												getResources()
														.getString(
																R.string.xuanzetupian)), 0);

							} else {
								Intent intent;
								intent = new Intent(Intent.ACTION_PICK,
										android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
								intent.setType("image/*");
								startActivityForResult(
										Intent.createChooser(
												intent,
												getResources()
														.getString(
																R.string.xuanzetupian)), 0);
							}
						} else if (item == 1) {

							// savePath stays empty when external storage is not mounted, which
							// triggers the save error toast instead of starting the camera.
							String savePath = "";
							// 判断是否挂载了SD卡
							if (Environment.MEDIA_MOUNTED.equals(Environment
									.getExternalStorageState())) {
								savePath = Environment
										.getExternalStorageDirectory()
										.getAbsolutePath() + "/welraria/camera/";
								File savedir = new File(savePath);
								if (!savedir.exists()) {
									savedir.mkdirs();
								}
							}
							// 没有挂载SD卡，无法文件存储
							if (CommMethod.isEmpty(savePath)) {
								UIHelper.myToast(
										ChatActivity.this,
										getResources()
												.getString(
														R.string.baocuntupianerror),
										Toast.LENGTH_SHORT);
							} else {

								String timeStamp;
								String imgName;
								SimpleDateFormat s;
								s = new SimpleDateFormat("yyyyMMddHHmmss");
								timeStamp = s.format(new Date());
								// The file name is osc_ followed by the current time to the second
								// in yyyyMMddHHmmss form, so two photos taken in the same second
								// get the same name.
								imgName = "osc_" + timeStamp + ".jpg";

								File imgFile = new File(savePath, imgName);

								Uri uri = Uri.fromFile(imgFile);
								// Saved so that onActivityResult can find the photo, since the
								// camera writes to this file instead of returning image data.
								theLarge = savePath + imgName;

								Intent intent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								// 下面这句指定调用相机拍照后的照片存储的路径
								intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
								startActivityForResult(intent, 1);
							}
						}
					}
				}).create();

		imageDialog.show();

	}

	public void onPopContextMenu(View v) {
		UIHelper.myToast(this, "asdadajslkdalksjdl", Toast.LENGTH_SHORT);

	}


	// 发送消息
	private void send(final String msgContent, final String imgPath) {
		// Sends an image: same flow as the text send, but chattype is 1 and the Base64 text is the
		// message body.
		if (msgContent.length() <= 0) {
			UIHelper.myToast(this, getResources().getString(R.string.empty), Toast.LENGTH_SHORT);
		} else {
			MqttChatEntity chatMsgEntity = new MqttChatEntity();
			chatMsgEntity.setFrom(from);
			chatMsgEntity.setTo(to);
			chatMsgEntity.setMessage(msgContent);
			chatMsgEntity.setMode(2);
			chatMsgEntity.setPlatform("android");
			chatMsgEntity.setSessionid(sessionid);
			chatMsgEntity.setGossip(Gossip);
			chatMsgEntity.setGossipid(Gossipid);
			chatMsgEntity.setImagepath(imgPath);
			chatMsgEntity.setTimestamp(CommMethod.getGMTStamp());
			chatMsgEntity.setIsread(true);
			chatMsgEntity.setChattype(1);

			SessionEntity sessionEntity = new SessionEntity();
			sessionEntity.setFrom(from);
			sessionEntity.setTo(to);
			sessionEntity.setSessionid(sessionid);
			sessionEntity.setGossipid(Gossipid);
			sessionEntity.setGossip(Gossip);

			// With no network, the network settings helper is called and nothing is published,
			// shown or saved.
			if (!UIHelper.isOpenNetwork(this)) {
				UIHelper.SetNetwork(this);
			} else {
				String message = chatMsgEntity.toString();
				int publishret = ActivityConstants.chatpublish(this, topic,
						message, qos, retained);
				// The message is shown only when chatpublish returns something other than 1.
				if (1 != publishret) {

					// When chatting with oneself the text is replaced by the talktomyself string,
					// the sender gets an "s" suffix, and nothing is written to the database.
					if (from.equals(to)) {
						chatMsgEntity.setMessage(getResources().getString(R.string.talktomyself));
						chatMsgEntity.setFrom(from + "s");
						mDataArrays.add(chatMsgEntity);
						mAdapter.notifyDataSetChanged();
						mEditTextContent.setText("");
						mListView.setSelection(mListView.getCount() - 1);
					} else {
						// The session record is saved along with the message.
						dBManager.saveSession(sessionEntity);
						dBManager.saveNote(chatMsgEntity);
						mDataArrays.add(chatMsgEntity);
						mAdapter.notifyDataSetChanged();
						mEditTextContent.setText("");
						mListView.setSelection(mListView.getCount() - 1);
					}
				}
			}
		}
	}

	// 发送按钮
	private void send() {

		String contString = mEditTextContent.getText().toString();
		// Empty input only shows a toast; otherwise a text message (chattype 0) is built and goes
		// through the same publish and display steps as the image send.
		if (contString.length() <= 0) {
			UIHelper.myToast(this, getResources().getString(R.string.empty), Toast.LENGTH_SHORT);
		} else if (contString.length() > 0) {
			MqttChatEntity chatMsgEntity = new MqttChatEntity();
			chatMsgEntity.setFrom(from);
			chatMsgEntity.setTo(to);
			chatMsgEntity.setMessage(contString);
			chatMsgEntity.setMode(2);
			chatMsgEntity.setPlatform("android");
			chatMsgEntity.setSessionid(sessionid);
			chatMsgEntity.setGossip(Gossip);
			chatMsgEntity.setGossipid(Gossipid);
			chatMsgEntity.setTimestamp(CommMethod.getGMTStamp());
			chatMsgEntity.setIsread(true);
			chatMsgEntity.setChattype(0);

			SessionEntity sessionEntity = new SessionEntity();
			sessionEntity.setFrom(from);
			sessionEntity.setTo(to);
			sessionEntity.setSessionid(sessionid);
			sessionEntity.setGossipid(Gossipid);
			sessionEntity.setGossip(Gossip);

			if (!UIHelper.isOpenNetwork(this)) {
				UIHelper.SetNetwork(this);
			} else {
				String message = chatMsgEntity.toString();
				int publishret = ActivityConstants.chatpublish(this, topic,
						message, qos, retained);
				if (1 != publishret) {

					if (from.equals(to)) {
						chatMsgEntity.setMessage(getResources().getString(R.string.talktomyself));
						chatMsgEntity.setFrom(from + "s");
						mDataArrays.add(chatMsgEntity);
						mAdapter.notifyDataSetChanged();
						mEditTextContent.setText("");
						mListView.setSelection(mListView.getCount() - 1);
					} else {
						dBManager.saveSession(sessionEntity);
						dBManager.saveNote(chatMsgEntity);
						mDataArrays.add(chatMsgEntity);
						mAdapter.notifyDataSetChanged();
						mEditTextContent.setText("");
						mListView.setSelection(mListView.getCount() - 1);
					}
				}
			}
		}
	}

	@Override
	public void back() {
		finish();
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	public void onRefresh() {
		// Loading older messages waits 1000 ms before querying so that the refresh header stays
		// visible.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				List<MqttChatEntity> chatMsgEntityAll = dBManager
						.loadMoreMsgById(sessionid, first_id);
				// The last element of the returned page becomes the new cursor for the next
				// refresh.
				if (chatMsgEntityAll.size() > 0) {
					first_id = chatMsgEntityAll.get(chatMsgEntityAll.size() - 1)
							.getId();
				}
				for (int i = 0; i < chatMsgEntityAll.size(); i++) {
					MqttChatEntity chatMsgEntity = chatMsgEntityAll.get(i);
					// Inserting each element at index 0 reverses the page, for example a page [a,
					// b, c] becomes c, b, a ahead of the existing messages.
					mDataArrays.add(0, chatMsgEntity);
				}
				mAdapter.notifyDataSetChanged();
				// Selecting the number of added rows keeps the previously top message near where
				// it was.
				mListView.setSelection(chatMsgEntityAll.size());
				onLoad();
			}
		}, 1000);
	}

	public void toViewBigImage(View v) {
		// Expects the clicked view's tag to hold the message's adapter index as an Integer.
		int index = (Integer) v.getTag();
		MqttChatEntity chatMsgEntity = (MqttChatEntity) mAdapter
				.getItem(index);
		UIHelper.toViewBigImage(this, chatMsgEntity);
	}

	private void onLoad() {
		// Closes both the refresh and the load-more states and sets the refresh time label.
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}
}
