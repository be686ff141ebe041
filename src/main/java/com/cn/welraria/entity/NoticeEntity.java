package com.cn.welraria.entity;

import java.io.Serializable;

/** The type of Base's notice, which nothing fills. */
public class NoticeEntity implements Serializable {
}
