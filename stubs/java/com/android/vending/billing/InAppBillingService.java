// Stands in for the Play Store's in-app billing service (API 3), for tests. It answers as for a
// user who bought nothing; its buy intent opens the store's purchase screen (ACTION_PURCHASE),
// which the host plays. Only a test's own call to addPurchase records a purchase. A test binds
// it with ShadowApplication's bind-service mapping.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;

import unnamed.BillingServiceStub;

public class InAppBillingService extends Service {
	/** The store's purchase screen, which the buy intent starts with the extras sku and type. */
	public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";
	private static final ArrayList<String[]> purchases = new ArrayList<>();	// {type, sku, purchase json}

	public static synchronized void addPurchase(String type, String sku) {
		purchases.add(new String[] { type, sku, "{\"productId\":\"" + sku + "\",\"purchaseState\":0}" });
	}

	public static synchronized void clearPurchases() {
		purchases.clear();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new Binder();
	}

	public final class Binder extends BillingServiceStub {
		@Override
		public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
			ArrayList<String> details = new ArrayList<>();
			for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST"))
				details.add("{\"productId\":\"" + sku + "\",\"type\":\"" + type + "\"}");
			Bundle b = new Bundle();
			b.putInt("RESPONSE_CODE", 0);
			b.putStringArrayList("DETAILS_LIST", details);
			return b;
		}

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
			Intent screen = new Intent(ACTION_PURCHASE).setPackage("com.android.vending").putExtra("sku", sku).putExtra("type", type);
			Bundle b = new Bundle();
			b.putInt("RESPONSE_CODE", 0);
			b.putParcelable("BUY_INTENT", PendingIntent.getActivity(InAppBillingService.this, 0, screen, PendingIntent.FLAG_IMMUTABLE));
			return b;
		}

		@Override
		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
			ArrayList<String> skus = new ArrayList<>(), data = new ArrayList<>();
			synchronized (InAppBillingService.class) {
				for (String[] p : purchases) {
					if (!p[0].equals(type)) continue;
					skus.add(p[1]);
					data.add(p[2]);
				}
			}
			Bundle b = new Bundle();
			b.putInt("RESPONSE_CODE", 0);
			b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
			b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
			return b;
		}
	}
}
