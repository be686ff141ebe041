package com.cn.welraria.comm;

/** ObjSerialization under the name the map-of-the-day code uses. */
public class ObjSerializationMapRead extends ObjSerialization {
}
