/*
 * Empty public class in the map package, with no fields or methods.
 */
package com.cn.welraria.map;

public class BaseMapView {
}
