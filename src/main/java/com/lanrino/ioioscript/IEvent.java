/*
 * Declares the sink for script events, errors and debug text; GLViewIF sends touches through the
 * id, event, data overload.
 */
package com.lanrino.ioioscript;

public interface IEvent {
	public void OnEvent(String data);
	public void OnEvent(String id, String event, String data);
	public void OnEvent(String code, boolean deferred, String data);
	public void OnEvent(String code, boolean deferred);
	public void OnError(String data);
	public void OnEventFast(String data);
	
	public void OnDebug(String data);
}
