package com.cn.welraria;

/**
 * A gossip screen shown as a tab of Main2. Tapping its tab while it is shown calls autoLoad.
 */
public abstract class GossipMainBase extends GossipBase {

	public abstract void autoLoad();
}
