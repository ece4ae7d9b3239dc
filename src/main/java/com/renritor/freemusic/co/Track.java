package com.renritor.freemusic.co;

/**
 * Class Storage value for display on layout
 */
class Track {
    /*
     * Declare values
     */
    String title, artworkUrl, streamUrl, duration, likesCount, playbackCount, contentSize;

}
