/*
 * Receives availability changes with the NetworkUtil.getNetworkType code.
 */
package com.solverex.ai.http;

public interface NetworkStatusListener {
	public void onNetworkStatusChanged(boolean available, int networkType);
}
