/*
 * Holds one device entry with model, manufacturer, cpu, an id and a valid value.
 */
package com.youku.player.entity;

public class PlayAuthrConfig {
	public String model;// 手机型号
	public int id;
	public String manufacture;// 手机制造商
	public String cpu;// 支持的CPU
	public int valid;

	/**
	 * Both constructors set the strings to empty rather than null; isValidData returns true
	 * whatever the fields hold.
	 */
	public PlayAuthrConfig() {
		super();
		model = "";
		id = 0;
		manufacture = "";
		cpu = "";
	}

	public PlayAuthrConfig(int valid) {
		super();
		this.valid = valid;
		model = "";
		id = 0;
		manufacture = "";
		cpu = "";
	}

	public boolean isValidData() {
		return true;
	}
}
