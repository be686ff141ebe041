package com.cn.welraria.slide;

/**
 * The guide under the name UIHelper.showScoll opens.
 */
public class TwoActivity extends MainActivity {
}
