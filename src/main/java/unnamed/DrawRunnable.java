/*
 * Posted to the engine's handler to draw one wallpaper frame through drawFrame.
 */
package unnamed;

final class DrawRunnable implements Runnable {
	private WallpaperEngine engine;

	DrawRunnable(WallpaperEngine wallPaperEngine)
	{
		engine = wallPaperEngine;
	}

	@Override
	public final void run() {
		engine.drawFrame();
	}
}
