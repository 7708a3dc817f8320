package com.welvirix.view;

import android.util.Log;

import com.welvirix.objectsIdentifier.Welvirix_ViewIdentifier;
import com.welvirix.utils.Welvirix_Constants;

//======================================================================================================================

/**
 * Factory to retrieve the correct type of view manager.
 * 
 */
public class Welvirix_ViewManagerFactory {
	
	/**
	 * Obtain the requested view manager.
	 * 
	 * @param currentWelvirixView Java native Welvirix view instance.
	 * @param viewManagerID Target view manager ID.
	 * 
	 * @return Target view manager.
	 */
	static Welvirix_ViewManager getManager(Welvirix_View currentWelvirixView, int viewManagerID){
		Welvirix_ViewManager viewManager;
		
		// Any value not matching one of the two leaderboard identifiers takes the default branch;
		// a null result from the lookup would make the switch throw.
		Welvirix_ViewIdentifier.ViewIdentifier id = Welvirix_ViewIdentifier.ViewIdentifier.getIdentifierFromValue(viewManagerID);
		switch(id){
		case GPCLEADERBOARDVIEW:
			if(Welvirix_Constants.isDEBUG()){
				Log.d(Welvirix_ViewManager.class.toString(), "Leaderbord view activated");
			}
			
			viewManager = new Welvirix_LeaderboardViewManager(currentWelvirixView);
			break;
			
		case GPCVOTINGLEADERBOARDVIEW:
			if(Welvirix_Constants.isDEBUG()){
				Log.d(Welvirix_ViewManager.class.toString(), "Voting leaderboard view activated");
			}
			
			viewManager = new Welvirix_VotingLeaderboardViewManager(currentWelvirixView);
			break;
			
		default:
			if(Welvirix_Constants.isDEBUG()){
				Log.d(Welvirix_ViewManager.class.toString(), "Default view activated");
			}
			
			// Default manager ignores the view reference, so unknown ids show an empty web view.
			viewManager = new Welvirix_DefaultViewManager();
			break;
		
		}
		
		return viewManager;
	}
}
