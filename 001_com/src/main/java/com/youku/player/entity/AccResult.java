/*
 * Holds a failure reason string and an integer p2p switch value.
 */
package com.youku.player.entity;

public class AccResult {
	public String failreason;
	public int p2pswitch;
}
