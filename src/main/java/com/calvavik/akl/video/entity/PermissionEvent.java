/*
 * An event with no fields; its type alone is the message.
 */
package com.calvavik.akl.video.entity;

public class PermissionEvent {
}
