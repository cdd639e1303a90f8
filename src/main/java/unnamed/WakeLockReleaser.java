/*
 * Releases the owner's wake lock if one is held and clears the field, so a later run does nothing.
 */
package unnamed;

final class WakeLockReleaser implements Runnable {

	private ScriptBridge owner;
	
	WakeLockReleaser( ScriptBridge owner ) {
		this.owner = owner;
	}
	
	public final void run() {
		if( owner.wakeLock != null ) owner.wakeLock.release();
		owner.wakeLock = null;									
	}
}
