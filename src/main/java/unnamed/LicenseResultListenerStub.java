/*
 * Returns an ILicenseResultListener for a binder. If the object lives in this process, it is
 * returned itself; otherwise a proxy is returned that turns each call into a one-way Binder
 * transaction.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.lanrino.ioioscript.ILicenseResultListener;

/** Binder stub of the licence result listener: a local listener directly, a remote one by proxy. */
public final class LicenseResultListenerStub {
	/**
	 * This must match the interface token that the receiving side checks.
	 */
	static final String DESCRIPTOR = "com.android.vending.licensing.ILicenseResultListener";

	public static ILicenseResultListener asInterface(IBinder binder) {
		if (binder == null) return null;
		IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
		if (iin instanceof ILicenseResultListener) return (ILicenseResultListener) iin;
		return new Proxy(binder);
	}

	private static final class Proxy implements ILicenseResultListener {
		private IBinder remote;

		Proxy(IBinder remote) {
			this.remote = remote;
		}

		@Override
		public IBinder asBinder() {
			return remote;
		}

		@Override
		public void verifyLicense(int responseCode, String signedData, String signature) throws RemoteException {
			Parcel data = Parcel.obtain();
			try {
				// The token, code, data and signature are written in the order the receiver reads
				// them. Code 1 is FIRST_CALL_TRANSACTION. FLAG_ONEWAY asks for no reply, so the
				// call does not wait.
				data.writeInterfaceToken(DESCRIPTOR);
				data.writeInt(responseCode);
				data.writeString(signedData);
				data.writeString(signature);
				remote.transact(1, data, null, IBinder.FLAG_ONEWAY);
			} finally {
				// The parcel is recycled even when transact throws.
				data.recycle();
			}
		}
	}
}
