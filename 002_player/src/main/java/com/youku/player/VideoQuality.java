/*
 * Four quality levels; the order of the constants sets their ordinal values.
 */
package com.youku.player;

/**
 * 清晰度：超清、高清、标清、1080P
 */
public enum VideoQuality {
	SUPER, HIGHT, STANDARD, P1080
}
