/*
 * Declares what a watch display offers scripts: messages, menus, layouts, text, images, sensors,
 * vibration, version and screen state, plus SetOn registrations that each take one string.
 */
package com.lanrino.ioioscript;

import android.view.ViewGroup;

public interface ISmartWatch 
{
	public void ShowMessage(String message);
	public void SetMenu(String title, String items);
	public Object CreateLayout(String type, String options);
	public Object CreateText(String name, float x, float y, String opts);
	/**
	 * ShowImage is overloaded to take either a path string or an already built ViewGroup, at the
	 * same integer x, y position.
	 */
	public void ShowImage(String path, int x, int y);
	public void ShowImage(ViewGroup layout, int x, int y);
	public Object CreateSensor(String name, String opts);
	public void Vibrate(int duration, int pattern, int strength);
	public void StopApp();
	public float GetVersion();
	public void AddLayout(ViewGroup layout);
	public void SetScreenState(String state);
	public void SetOnBack(String func);
	public void SetOnBroadcast(String func);
	public void SetOnHide(String func);
	public void SetOnMenu(String func);
	public void SetOnShow(String func);
	public void SetOnStart(String func);
	public void SetOnStop(String func);
	public void SetOnSwipe(String func);
	public void SetOnTouch(String func);
}
