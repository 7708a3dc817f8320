// Stand-in for Unity's player (com.unity3d.player.UnityPlayer): the members the plug-in calls.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer
{
	public static Activity currentActivity;

	/** Unity would pass the message to a method of a scene object; here it is printed as one line. */
	public static void UnitySendMessage(String obj, String method, String msg)
	{
		System.out.println("UnitySendMessage " + obj + " " + method + " " + msg);
	}
}
