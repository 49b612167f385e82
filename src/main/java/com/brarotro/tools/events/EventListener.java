package com.brarotro.tools.events;

import java.util.HashMap;

/**
 * Receives the events of a resource: onPreEvent before the work, onPostEvent after it.
 */
public interface EventListener
{
	public void onPreEvent(int resourceId, String event, HashMap params) throws Exception;

	public void onPostEvent(int resourceId, String event, HashMap params) throws Exception;
}
