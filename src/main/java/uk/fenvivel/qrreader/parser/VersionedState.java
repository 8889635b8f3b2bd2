/*
 * Pairs a version number with an entry action. Both are set only in the constructor, and only the
 * action can be read back.
 */
package uk.fenvivel.qrreader.parser;

import uk.fenvivel.qrreader.GlobalData;

public class VersionedState {
	
	 private long version = -1; 
	 private GlobalData.EntryAction state = GlobalData.EntryAction.NEED_RELOAD;
	 
	 public VersionedState(long version, GlobalData.EntryAction state){
		 this.version = version;
		 this.state = state;
	 }

	/**
	 * @return the state
	 */
	public GlobalData.EntryAction getState() {
		return state;
	}
}
