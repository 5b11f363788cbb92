/*
 * A checked exception that carries only the message passed to its constructor.
 */
package com.tortetix.gamesdk.facebook;

/**
 * The game server refused the friends' open id lookup.
 */
public class FacebookGetFriendsException extends Exception {
    public FacebookGetFriendsException(String message) {
        super(message);
    }
}
