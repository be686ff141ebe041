package com.jj.drag;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.cn.welraria.comm.ImageManipulation;
import com.cn.welraria.greendao.MqttChatEntity;
import com.beltedex.welraria.R;

import java.io.File;

/**
 * A chat picture at full size: from the sender's file when it is readable here, else from the
 * message's Base64 text. A tap closes it.
 */
public class ChatBigImageShow extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dragimage_main);
		MqttChatEntity entity = (MqttChatEntity) getIntent().getSerializableExtra("MqttChatEntity");
		if (entity == null) {
			finish();
			return;
		}
		Bitmap bitmap = null;
		String path = entity.getImagepath();
		if (path != null && new File(path).canRead()) {
			bitmap = BitmapFactory.decodeFile(path);
		}
		if (bitmap == null) {
			bitmap = ImageManipulation.base64ToBitmap(entity.getMessage());
		}
		ImageView image = (ImageView) findViewById(R.id.iv_img);
		image.setImageBitmap(bitmap);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
