package com.cn.welraria.entity;

/** The base of the app's entities. */
public abstract class Entity extends Base {
}
