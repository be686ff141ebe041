// Stand-in for com.baidu.mapapi.map.OverlayOptions, the map SDK's description of an overlay.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
