/*
 * Asks the billing service for details of a comma-separated list of product ids on a worker
 * thread. It hands the returned JSON records to the script callback as one array, and errors are
 * only logged.
 */
package unnamed;

import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;

final class SkuDetailsQuery implements Runnable{
	private PlayStoreBilling owner;
	private String skus,callbackName,type;
	
	SkuDetailsQuery(PlayStoreBilling owner,String skusList,String query,String callback){
		this.owner=owner;
		this.skus=skusList;
		this.type=query;
		this.callbackName=callback;
	}
	
	@Override
	public final void run(){
		try{
			// build the sku list and query Google Play for the details of those skus
			ArrayList<String> skuList = new ArrayList<String>();
			// Ids are trimmed, so "a, b" queries "a" and "b". An empty string still sends one
			// empty id.
			String[] skuParts=this.skus.split(",");
			for(int i=0;i<skuParts.length;i++){
				skuList.add(skuParts[i].trim());
			}
			Bundle querySkus = new Bundle();
			querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
			if (DebugFlags.enabled)Log.d("Nxt","Querying Google Play for "+this.skus);
			// The type is "subs" when the query contains that text and "inapp" otherwise, and
			// billingService must already be bound.
			Bundle skuDetails=(this.type.toLowerCase().contains("subs")?this.owner.billingService.getSkuDetails(3, this.owner.context.getPackageName(), "subs", querySkus):this.owner.billingService.getSkuDetails(3, this.owner.context.getPackageName(), "inapp", querySkus));
			int response = skuDetails.getInt("RESPONSE_CODE");
			if (DebugFlags.enabled)Log.d("Nxt","Response = " + response);
			// if successful with query
			if (response == 0){
				// Only a zero response gets here, and any other code produces no callback.
				ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
				String dataList="";
				for (String thisResponse : responseList) {
					if(dataList.length()>0)dataList+=",";
					dataList+=DelayEffect.formatJson(thisResponse);
				}
				// callback JavaScript with the sku details
				if(this.callbackName!=null)
					this.owner.eventHandler.OnEvent(this.callbackName+"([" +dataList+"])");
			}
		}catch (Exception ex){
			Log.e("Nxt","PlayStore query failed!", ex);
		}
	}
}
