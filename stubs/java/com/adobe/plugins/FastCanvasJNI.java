// Stand-in for FastCanvas's native renderer interface, com.adobe.plugins.FastCanvasJNI; it lets the code
// run, nothing is rebuilt (no GL drawing). It keeps what reached the renderer so that it can be checked.
package com.adobe.plugins;

public class FastCanvasJNI {
	public static String lastDrawCommands;
	public static String backgroundColor;
	public static int renderCount;
	public static boolean released;

	public static void render(String drawCommands) {
		lastDrawCommands = drawCommands;
		renderCount++;
	}

	public static void setBackgroundColor(String color) {
		backgroundColor = color;
	}

	public static void release() {
		released = true;
	}
}
