/*
 * Plain holder for one ad's exposure data: the exposure URL, time and kind, the ad slot type, its
 * length and start, and a string named IE, with getters, setters and a short text form for logs.
 */
package com.youku.player.statis.advert;

public class Advert {
	private String exposedUrl;
	private int exposedTime;
	private int exposedType;
	private int type;
	
	/**
	 * Starts at 0, so an ad whose length was never set reads as zero.
	 */
	private int adLength = 0;
	
	private String IE;
	
	private int start;
	
	/**
	 * Values 0 to 2 name the ad slot and values 1 to 3 name a play outcome; the two sets overlap,
	 * so a bare int means something only together with the field it came from.
	 */
	public final static int AD_START = 0;
	public final static int AD_END = 1;
	public final static int AD_MID = 2;
	
	public final static int AD_PLAY_SUSPEND = 1;
	public final static int AD_PLAY_COMPLETE = 2;
	public final static int AD_PLAY_ERROR = 3;
	
	
	
	public String getExposedUrl() {
		return exposedUrl;
	}
	public void setExposedUrl(String exposedUrl) {
		this.exposedUrl = exposedUrl;
	}
	public int getExposedTime() {
		return exposedTime;
	}
	public void setExposedTime(int exposedTime) {
		this.exposedTime = exposedTime;
	}
	public int getExposedType() {
		return exposedType;
	}
	public void setExposedType(int exposedType) {
		this.exposedType = exposedType;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	
	public int getAdLength() {
		return adLength;
	}
	public void setAdLength(int adLength) {
		this.adLength = adLength;
	}
	
	public String getIE() {
		return IE;
	}
	
	public void setIE(String iE) {
		IE = iE;
	}
	
	public int getStart() {
		return start;
	}
	
	public void setStart(int start) {
		this.start = start;
	}
	
	@Override
	public String toString(){
		// Only type and the three exposure fields are printed; adLength, IE and start are left
		// out.
		StringBuffer sb = new StringBuffer();
		sb.append("type="+type+" , " + "exposedTime="+exposedTime + ",exposedType="+exposedType + ",exposedUrl="+exposedUrl);
		return sb.toString();
	}
}
