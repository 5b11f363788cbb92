/*
 * Stand-in for the Unity engine's player view (com.unity3d.player.UnityPlayer): a plain
 * FrameLayout that draws a plain area. UnitySendMessage prints each message sent to the game and
 * keeps it (getMessages), so a run shows what the game would receive.
 */
package com.unity3d.player;

import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.InputEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    private static final List<String> MESSAGES = new ArrayList<>();
    private final Bundle settings = new Bundle();

    public UnityPlayer(ContextWrapper context) {
        super(context);
        setBackgroundColor(Color.rgb(40, 40, 48));
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "." + method + "(" + message + ")";
        synchronized (MESSAGES) {
            MESSAGES.add(line);
        }
        System.out.println("UnitySendMessage " + line);
    }

    /** The messages sent to the game so far, oldest first, each "gameObject.method(message)". */
    public static List<String> getMessages() {
        synchronized (MESSAGES) {
            return new ArrayList<>(MESSAGES);
        }
    }

    public Bundle getSettings() {
        return settings;
    }

    protected void kill() {
    }

    public void quit() {
        // kill is empty here, so quit stops nothing, whereas Unity's quit shuts the player down.
        kill();
    }

    public void pause() {
    }

    public void resume() {
    }

    public void start() {
    }

    public void stop() {
    }

    public void lowMemory() {
    }

    public void configurationChanged(Configuration newConfig) {
    }

    public void windowFocusChanged(boolean hasFocus) {
    }

    public boolean injectEvent(InputEvent event) {
        // Always false here; Unity's player hands the event on to the engine.
        return false;
    }
}
