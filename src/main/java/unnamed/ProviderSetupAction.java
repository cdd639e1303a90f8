/*
 * Registers the class names that the provider returns for a TLS SSLContext and for X509 key and
 * trust manager factories. It is run as a PrivilegedAction.
 */
package unnamed;

import java.security.PrivilegedAction;

/** Fills the "HarmonyJSSE" provider with the platform's JSSE implementation classes. */
final class ProviderSetupAction implements PrivilegedAction {
	private SecurityProvider provider;

	ProviderSetupAction(SecurityProvider provider) {
		this.provider = provider;
	}

	@Override
	public final Object run() {
		provider.put("SSLContext.TLS", "org.apache.harmony.xnet.provider.jsse.SSLContextImpl");
		// This alias makes SSLContext.getInstance("TLSv1") resolve to the same TLS implementation.
		provider.put("Alg.Alias.SSLContext.TLSv1", "TLS");
		provider.put("KeyManagerFactory.X509", "org.apache.harmony.xnet.provider.jsse.KeyManagerFactoryImpl");
		provider.put("TrustManagerFactory.X509", "org.apache.harmony.xnet.provider.jsse.TrustManagerFactoryImpl");
		// The action has no result to return.
		return null;
	}
}
