package com.cn.welraria.slide;

/**
 * The guide under the name UIHelper.showScroll opens.
 */
public class TwoActivity extends MainActivity {
}
