package com.velvilia.events;

/**
 * Info which is transported via topic of event
 */
public class IsonEventInfo {
	/**
	 * EventsUtil passes this as event data; both fields stay public and mutable.
	 */
	public String isonEclipseProject;
	public Object data;

	public IsonEventInfo(String isonEclipseProject, Object data) {
		this.isonEclipseProject = isonEclipseProject;
		this.data = data;
	}
}
