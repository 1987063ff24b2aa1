// Stand-in for Unity's UnityPlayer (the engine's view and its messages to C# scripts); not the engine.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer extends FrameLayout {
	public static Activity currentActivity;

	/** Every message sent to the game, as {gameObject, method, message}. */
	public static final List<String[]> messages = new CopyOnWriteArrayList<String[]>();

	public UnityPlayer(Context context) {
		super(context);
	}

	public static void UnitySendMessage(String gameObject, String method, String message) {
		messages.add(new String[] {gameObject, method, message});
		System.out.println("UnitySendMessage " + gameObject + "." + method + "(" + message + ")");
	}
}
