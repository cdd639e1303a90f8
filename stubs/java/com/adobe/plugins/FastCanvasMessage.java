// Stand-in for FastCanvas's com.adobe.plugins.FastCanvasMessage (a GL canvas renderer's command); it lets
// the code run, nothing is rebuilt.
package com.adobe.plugins;

import unnamed.ScriptCallback;

public class FastCanvasMessage {
	public enum Type { SET_BACKGROUND, LOAD, UNLOAD, RENDER, SET_ORTHO, CAPTURE }

	public Type type;
	public String drawCommands;
	public String url;
	public int textureID;
	public int width;
	public int height;
	public int x;
	public int y;
	public ScriptCallback callbackContext;

	public FastCanvasMessage(Type type) {
		this.type = type;
	}
}
