/*
 * Declares playback state callbacks, each given the current PlayItem, for play, pause, stop,
 * error, item over and whole list over.
 */
package com.youku.player;

import com.youku.player.manager.datasource.PlayItem;

public interface VideoStateListener {

	public void onListPlayOver(PlayItem currentData);
	public void onPlay(PlayItem currentData);
	public void onPause(PlayItem currentData);
	public void onStop(PlayItem currentData);
	public void onError(PlayItem currentData);
	public void onOver(PlayItem currentData);

}
