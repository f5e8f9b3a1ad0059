package com.elveto.playanywhere.music;

/**
 * Lifecycle states that MultiPlayer tracks for its MediaPlayer.
 */
public enum PlayerState {
      IDLE , INTIALIZING,INTIALIZED, PREPARING, PREPARED, PLAYING, PAUSED, STOPPED, COMPLETED, ERROR
}
