/*
 * Callback type accepted by Server.open, handed messages as raw byte arrays.
 */
package com.rentatec.nk.server;

public interface Dispatcher {
	public boolean dispatch(byte[] message);
}
