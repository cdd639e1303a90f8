/*
 * Fetches the user's owned products or subscriptions from the billing service on a worker thread.
 * On a zero response it rebuilds the matching static id list in PlayStoreBilling and passes every
 * purchase record to the script callback as a JSON array. It then saves the id list as a
 * preference, and a premium subscription id also sets the premium flag. Any exception is only
 * logged.
 */
package unnamed;

import android.os.Bundle;
import android.util.Log;

import com.lanrino.ioioscript.ChromeClient;

import java.util.ArrayList;

final class PurchasesQuery implements Runnable{
	private PlayStoreBilling owner;
	private String callbackName,type;
	
	PurchasesQuery(PlayStoreBilling owner,String query,String callback){
		this.owner=owner;
		this.type=query;
		this.callbackName=callback;
	}
	
	@Override
	public final void run(){
		try{
			// try querying Google for in-app purchases
			if (DebugFlags.enabled)Log.d("Nxt","Querying Google Play for user purchases");
			// A null continuation token asks for the first page of results.
			Bundle ownedItems=(this.type.toLowerCase().contains("subs")?this.owner.billingService.getPurchases(3, this.owner.context.getPackageName(), "subs", null):this.owner.billingService.getPurchases(3, this.owner.context.getPackageName(), "inapp", null));
			int response = ownedItems.getInt("RESPONSE_CODE");
			if (DebugFlags.enabled)Log.d("Nxt","Response = " + response);
			// if the query was a success
			if (response == 0){
				ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
				ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE");
				String continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
				// Both static lists are cleared though only one kind is refilled, so after a
				// subscriptions query purchasedSkus reads empty until the next in-app query.
				PlayStoreBilling.purchasedSkus ="";
				PlayStoreBilling.subscribedSkus="";
				String dataList="";
				
				// The three lists are parallel, so entry i of the ids, data and signatures
				// describes the same purchase.
				for (int i = 0; i < purchaseDataList.size(); ++i){
					// purchase receipt data
					String purchaseData = purchaseDataList.get(i);
					if (DebugFlags.enabled)Log.d("Nxt","purchaseData = "+purchaseData);
					String sku = ownedSkus.get(i);
					if (DebugFlags.enabled)Log.d("Nxt","ownedSkus = "+ownedSkus);
					// store skus for access in JavaScript
					if(this.type.toLowerCase().contains("subs")){
						// indexOf is a substring test, so an id contained in one already stored is
						// not added; "gold" is skipped after "gold_pack".
						if(PlayStoreBilling.subscribedSkus.indexOf(sku)==-1){
							if(PlayStoreBilling.subscribedSkus.length()>0)PlayStoreBilling.subscribedSkus+=",";
							PlayStoreBilling.subscribedSkus+=sku;
						}
					}else{//inapp
						if(PlayStoreBilling.purchasedSkus.indexOf(sku)==-1){
							if(PlayStoreBilling.purchasedSkus.length()>0)PlayStoreBilling.purchasedSkus +=",";
							PlayStoreBilling.purchasedSkus +=sku;
						}
					}
					// retrieve receipt signature
					if (signatureList!=null){
						// Signatures are only logged here.
						String signature = signatureList.get(i);
						if (DebugFlags.enabled)Log.d("Nxt","signature = "+signature);
					}
					// parse for callback
					if(dataList.length()>0)dataList+=",";
					// Records are joined into one array literal, so two purchases give
					// cb([r1,r2]).
					dataList+=DelayEffect.formatJson(purchaseData);
				}
				// callback JavaScript with user's list of skus
				if(this.callbackName!=null)
					this.owner.eventHandler.OnEvent(this.callbackName+"([" +dataList+"])");
				
				if(this.type.toLowerCase().contains("subs")){
					// store the skus
					if (DebugFlags.enabled)Log.d("Nxt","s_subscribed = "+PlayStoreBilling.subscribedSkus);
					// Saved under "_Subscriptions" in the "spremote" preferences. The premium test
					// after it matches any stored id containing subs_premium.
					AppUtils.setPreference(this.owner.context,"_Subscriptions",PlayStoreBilling.subscribedSkus,"spremote");
					// if the user is subscribed to the Premium skus, then enable pro
					if(PlayStoreBilling.subscribedSkus.contains("subs_premium"))ChromeClient.isPremium=true;
				}else{
					// store the skus
					if (DebugFlags.enabled)Log.d("Nxt","s_purchased = "+PlayStoreBilling.purchasedSkus );
					AppUtils.setPreference(this.owner.context,"_Purchases",PlayStoreBilling.purchasedSkus,"spremote");
				}
			}
		}catch (Exception ex){
			// Failures, including a null billingService before binding completes, are logged and
			// no callback fires.
			Log.e("Nxt","PlayStore query failed!", ex);
		}
	}
}
