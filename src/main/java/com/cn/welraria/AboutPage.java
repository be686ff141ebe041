/*
 * Shows the about screen. On creation it loads the about_page layout, fills a format string
 * resource with the app's version name and puts the result into a text view. The back button
 * closes the activity.
 */
package com.cn.welraria;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cn.welraria.comm.UIHelper;
import com.beltedex.welraria.R;

/*
 * 关于界面
 */
public class AboutPage extends Activity{

	//这个界面就是 有个版本信息
	private TextView tv_info;

	
	
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_page);
		
		
		Resources re = getResources();
		// A missing resource or any other failure is only printed, so textView4 keeps whatever
		// text the layout gives it.
		try {
		
			//取出文字 再填充版本号 运用格式化输出原始字符
			String str = String.format(re.getString(R.string.suduliaolianxi), UIHelper.getVersionName(this));
			
			tv_info = (TextView) findViewById(R.id.textView4);
			tv_info.setText(str);

			
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/*
	 * 返回动作 直接关闭
	 */
	public void onBackBtnClick(View v)
	{
		this.finish();		
	}

	
}
