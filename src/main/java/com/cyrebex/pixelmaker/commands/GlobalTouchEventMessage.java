package com.cyrebex.pixelmaker.commands;

/**
 * Notification that the user touched somewhere on the activity.
 * */
public class GlobalTouchEventMessage {
}
