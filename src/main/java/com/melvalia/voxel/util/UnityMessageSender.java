/*
 * One-method callback the modules hold as gameCallback: it names a target object and method and
 * carries three ints and a string as payload.
 */
package com.melvalia.voxel.util;

/**
 * Sends a message to a game object's method in Unity. The game screen implements it; the
 * modules answer Unity through it.
 */
public interface UnityMessageSender {
    void sendMessageToUnity(String gameObject, String method, int what, int arg1, int arg2, String extra);
}
