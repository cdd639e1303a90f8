/*
 * Holds the billing service for a PlayStoreBilling owner. On bind it wraps the binder and stores
 * it in the owner, and on disconnect it clears it. Billing calls only work between these two
 * callbacks.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

final class BillingServiceConnection implements	ServiceConnection {
	
	private PlayStoreBilling owner;

	BillingServiceConnection(PlayStoreBilling owner){
	  this.owner=owner;
	}
	@Override
	public void onServiceConnected(ComponentName name,	IBinder service) {
	  this.owner.billingService = BillingServiceStub.asInterface(service);
	  if (DebugFlags.enabled)
	  Log.d("Nxt", "IAP Connected");
	}
	@Override
	public void onServiceDisconnected(ComponentName name) {
	  if (DebugFlags.enabled)
	  Log.d("Nxt", "IAP Disconnected");
	  this.owner.billingService = null;
	}
}
