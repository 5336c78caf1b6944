/*
 * Holds the update action so that releasing a pull restarts it through onRefresh.
 */
package com.sellevo.dr.view;

import com.sellevo.dr.command.ActionRunner;

public class RefreshCallbackHolder {

	final ActionRunner callback;
	PullRefreshListView owner;
	
	RefreshCallbackHolder(PullRefreshListView owner, ActionRunner action){
		this.callback = action;
	}
	
	public void onRefresh(){
		callback.restart();
	}
}
