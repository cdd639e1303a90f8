/*
 * Wraps the Play in-app billing service for script code. The constructor binds to the Play Store's
 * billing service, and BillingServiceConnection later fills billingService, which the query
 * runnables and launchPurchase use. Queries run on new threads and answer through the event
 * handler. The purchase flow starts a result activity with request code 55.
 */
package unnamed;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.lanrino.ioioscript.IEvent;
import com.lanrino.ioioscript.IOIOScript;

/**
 * Google Play Billing
 */
public final class PlayStoreBilling {
	
	private ServiceConnection billingServiceConnection;
	BillingService billingService;
	private String logTag="Nxt";
	Context context;
	/**
	 * The comma-separated owned product ids that PurchasesQuery rebuilds. They are shared across
	 * instances and threads, and volatile makes each newly assigned string visible to other
	 * threads.
	 */
	public static volatile String purchasedSkus ="";
	public static volatile String subscribedSkus="";
	IEvent eventHandler;
	
	/**
	 * Constructor
	 */
	public PlayStoreBilling(Context context, IEvent eventHandler) {
		if (DebugFlags.enabled)Log.d(logTag,"Creating PlayStore object");
		this.context=context;
		this.eventHandler=eventHandler;
		
		billingServiceConnection= new BillingServiceConnection(this);
		
		// bind to the in-app billing service
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		// Binding is asynchronous, so billingService stays null until the connection callback
		// runs.
		this.context.bindService(intent,billingServiceConnection,Context.BIND_AUTO_CREATE);
	}
	
	
	/**
	 * Get user purchased skus
	 */
	public final void queryPurchases(String callback, String query){
		new Thread(new PurchasesQuery(this,query,callback)).start();
	}
	
	/**
	 * Get details of the given skus
	 */
	public final void querySkuDetails(String skuList, String callback, String query){
		new Thread(new SkuDetailsQuery(this,skuList,query,callback)).start();
	}
		
	/**
	 * Get purchase intent
	 */
	public final void launchPurchase(String sku, String payload, String callback, String type)throws IntentSender.SendIntentException, RemoteException{
		((IOIOScript)this.context).purchaseCallback=callback;
		// Uses billing API version 3. A type containing "subs" buys a subscription, and anything
		// else buys a one-time in-app product.
		Bundle buyIntentBundle=(type.toLowerCase().contains("subs")?billingService.getBuyIntent(3,this.context.getPackageName(),sku,"subs",payload):billingService.getBuyIntent(3,this.context.getPackageName(),sku,"inapp",payload));
		PendingIntent pendingIntent=buyIntentBundle.getParcelable("BUY_INTENT"); 
		Intent intent=new Intent();
	    ((Activity)this.context).startIntentSenderForResult(pendingIntent.getIntentSender(),55,intent,0,(int)0,(int)0);
	}
}
