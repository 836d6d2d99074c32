/*
 * Collects VAST tracking URLs by playback event: first quartile, midpoint, third quartile, pause,
 * complete and close. The add methods append to a fixed list, and the get methods return that same
 * list.
 */
package com.valrebex.handler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VastTracking implements Serializable {
    private static final long serialVersionUID = -403250971215465054L;
    /**
     * The lists are final and created empty, so each getter returns an empty list rather than
     * null. Adds keep insertion order and allow duplicates. Changes made through a returned list
     * affect this object directly.
     */
    private final List<String> firstQuartitle = new ArrayList<String>();
    private final List<String> midpoint = new ArrayList<String>();
    private final List<String> thirdQuartile = new ArrayList<String>();
    private final List<String> pause_track = new ArrayList<String>();
    private final List<String> complete_track = new ArrayList<String>();
    private final List<String> close_track = new ArrayList<String>();

    public List<String> getfirstQuartitle() {
        return firstQuartitle;
    }

    public void addfirstQuartitle(String track) {
        this.firstQuartitle.add(track);
    }

    public List<String> getmidpoint() {
        return midpoint;
    }

    public void addmidpoint(String track) {
        this.midpoint.add(track);
    }

    public List<String> getthirdQuartile() {
        return thirdQuartile;
    }

    public void addthirdQuartile(String track) {
        this.thirdQuartile.add(track);
    }

    public List<String> getpause_track() {
        return pause_track;
    }

    public void addpause_track(String track) {
        this.pause_track.add(track);
    }

    public List<String> getcomplete_track() {
        return complete_track;
    }

    public void addcomplete_track(String track) {
        this.complete_track.add(track);
    }

    public List<String> getclose_track() {
        return close_track;
    }

    public void addclose_track(String track) {
        this.close_track.add(track);
    }
}
