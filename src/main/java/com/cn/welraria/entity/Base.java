/*
 * Abstract serializable base that carries one NoticeEntity through a getter and setter, plus two
 * shared string constants.
 */
package com.cn.welraria.entity;

import java.io.Serializable;

public abstract class Base  implements Serializable {

	public static final String UTF8 = "UTF-8";
	public static final String NODE_ROOT = "oschina";
	protected NoticeEntity notice;
	public NoticeEntity getNotice() {
		return notice;
	}
	public void setNotice(NoticeEntity notice) {
		this.notice = notice;
	}
	
}
