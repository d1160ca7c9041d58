/*
 * Loops one raw beep sound through a MediaPlayer at a volume given as a percentage; start, pause
 * and stop keep a playing flag that mirrors the player's own state, and stop also releases the
 * player.
 */
package com.quavotro.rallycomputer;

import android.content.Context;
import android.media.MediaPlayer;

public class BeepPlayer{
	
	private boolean playing;
	private float volume = 0.7f;
	private MediaPlayer player;
	
	
	public BeepPlayer(Context context, int volume){
		this.player = MediaPlayer.create(context, R.raw.beep_10s);
		this.player.setLooping(true);
		this.setVolume(volume);
	}
	
	public boolean isPlaying(){
		return this.playing;
	}
	
	/**
	 * The percentage is scaled to MediaPlayer's range, e.g. 70 becomes 0.7f for both channels.
	 */
	public void setVolume(int volume){
		this.volume = volume / 100f;
		this.player.setVolume(this.volume, this.volume);
	}
	
	public void start(){
		// The flag skips a second start while already playing.
		if(!this.playing){
			try{
				this.player.start();
				this.playing = this.player.isPlaying();
			}catch(Exception e){}
		}
		
	}
	
	public void stop(){
		try{
			this.player.stop();
			this.playing = this.player.isPlaying();
			this.player.release();
		}catch(Exception e){}
	}
	
	public void pause(){
		try{
			this.player.pause();
			this.playing = this.player.isPlaying();
			// Rewinding after pause makes the next start play from the beginning.
			this.player.seekTo(0);
		}catch(Exception e){}
	}
}
