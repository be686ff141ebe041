package com.cn.welraria.update;

public class Cache {

	/**
	 * Static flag shared by the whole process; starts true.
	 */
	public static boolean check=true;
}
