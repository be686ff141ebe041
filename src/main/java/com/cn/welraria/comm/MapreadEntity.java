/*
 * Data holder extending Entity with a date string and a Boolean read flag that is null until it is
 * set.
 */
package com.cn.welraria.comm;

import com.cn.welraria.entity.Entity;

public class MapreadEntity extends Entity {

	private String date;
	private Boolean isReadMap;
	
	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public Boolean getisReadMap() {
		return isReadMap;
	}

	public void setisReadMap(Boolean isReadMap) {
		this.isReadMap = isReadMap;
	}
}
