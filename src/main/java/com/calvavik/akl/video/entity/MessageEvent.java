/*
 * An event that carries one int position, fixed at construction.
 */
package com.calvavik.akl.video.entity;

public class MessageEvent {
    private final int position;

    public MessageEvent(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
