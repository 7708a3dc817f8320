// Stand-in for Unity's host activity (com.prime31.UnityPlayerProxyActivity): it sets the current
// activity and forwards its lifecycle to the plug-in as the real one does.
package com.prime31;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;
import com.valtavo.BeALegendFootball.AndroidLibrary;

public class UnityPlayerProxyActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		UnityPlayer.currentActivity = this;
		AndroidLibrary.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		AndroidLibrary.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		AndroidLibrary.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		AndroidLibrary.onActivityResult(requestCode, resultCode, data);
	}
}
