/*
 * Mutable holder for two untyped values, an ISO tag and an SE service, passed along with each
 * terminal listener callback.
 */
package com.dramevik.mdw.smartcardio.callback;

public class CallbackParameter {
	private Object isoTag;
	private Object seService;
	
	public Object getIsoTag() {
		return isoTag;
	}
	
	public Object getSeService() {
		return seService;
	}
	
	public void setIsoTag(Object isoTag) {
		this.isoTag = isoTag;
	}
	
	public void setSeService(Object seService) {
		this.seService = seService;
	}
}
