/*
 * A java.security Provider registered as "HarmonyJSSE", version 1.0, whose setup runs through a
 * privileged ProviderSetupAction.
 */
package unnamed;

import java.security.AccessController;
import java.security.Provider;

public final class SecurityProvider extends Provider {
	
    public SecurityProvider() {
    	
        super("HarmonyJSSE", 1.0, "Harmony JSSE Provider");
        AccessController.doPrivileged(new ProviderSetupAction(this));
    }
}
