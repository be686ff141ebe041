package com.cn.welraria.slide;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ViewFlipper;

import com.beltedex.welraria.R;

/**
 * The guide: its pages one at a time. Previous on the first page and next on the last close it.
 */
public class MainActivity extends Activity {

	private ViewFlipper pager;
	private Button next;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.slide_activity_main);
		pager = (ViewFlipper) findViewById(R.id.pager);
		next = (Button) findViewById(R.id.ok);
	}

	public void toPrevious(View v) {
		if (pager.getDisplayedChild() == 0) {
			finish();
			return;
		}
		pager.showPrevious();
		next.setText(R.string.xiayibu);
	}

	public void toNext(View v) {
		int last = pager.getChildCount() - 1;
		if (pager.getDisplayedChild() == last) {
			finish();
			return;
		}
		pager.showNext();
		next.setText(pager.getDisplayedChild() == last ? R.string.continueBtn : R.string.xiayibu);
	}
}
