package unnamed;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder stub of the billing service: a local service object is used directly, a remote one
 * through the proxy below.
 */
public abstract class BillingServiceStub extends Binder implements BillingService {
	/**
	 * Must equal the remote service's interface token, which every request writes first.
	 */
	static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

	public BillingServiceStub() {
		attachInterface(this, DESCRIPTOR);
	}

	/**
	 * A null binder gives null; a binder in this process is used directly without parceling.
	 */
	public static BillingService asInterface(IBinder binder) {
		if (binder == null) return null;
		IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
		if (iin instanceof BillingService) return (BillingService) iin;
		return new Proxy(binder);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	private static final class Proxy implements BillingService {
		private IBinder remote;

		Proxy(IBinder remote) {
			this.remote = remote;
		}

		@Override
		public IBinder asBinder() {
			return remote;
		}

		// Sends the request and reads the reply bundle.
		private Bundle call(int code, Parcel data) throws RemoteException {
			Parcel reply = Parcel.obtain();
			try {
				remote.transact(code, data, reply, 0);
				// Rethrows an exception the service wrote into the reply; a following 0 means a
				// null bundle.
				reply.readException();
				return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
			} finally {
				// Both parcels are recycled here, so callers must not touch data after call
				// returns.
				reply.recycle();
				data.recycle();
			}
		}

		private static Parcel start(int apiVersion, String packageName) {
			Parcel data = Parcel.obtain();
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeInt(apiVersion);
			data.writeString(packageName);
			return data;
		}

		@Override
		public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException {
			Parcel data = start(apiVersion, packageName);
			data.writeString(type);
			// A nullable bundle is sent as 1 and the bundle, or 0 alone for null.
			if (skusBundle != null) {
				data.writeInt(1);
				skusBundle.writeToParcel(data, 0);
			} else data.writeInt(0);
			// Codes must follow the remote interface's method order: FIRST_CALL_TRANSACTION is 1,
			// so 2 is its second method.
			return call(2, data);
		}

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException {
			Parcel data = start(apiVersion, packageName);
			data.writeString(sku);
			data.writeString(type);
			data.writeString(developerPayload);
			return call(3, data);
		}

		@Override
		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException {
			Parcel data = start(apiVersion, packageName);
			data.writeString(type);
			data.writeString(continuationToken);
			return call(4, data);
		}
	}
}
