/*
 * An event that carries one name in a public, mutable field.
 */
package com.calvavik.akl.video.entity;

public class WifiUpdateEvent {
    public String name;

    public WifiUpdateEvent(String name) {
        this.name = name;
    }
}
