/*
 * Callback contract for a response string paired with an integer status.
 */
package com.cn.welraria.interfacee;

public interface MDoit {
	public void Doit(String ReturnConnection, int status);
}
