/*
 * Client-side Binder proxy for a licensing service. checkLicense packs an interface token, the
 * nonce, the package name and the listener's binder, or null, into a parcel and sends it as
 * transaction 1.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.lanrino.ioioscript.ILicenseResultListener;
import com.lanrino.ioioscript.ILicensingService;

final class LicensingServiceProxy implements ILicensingService {
    private IBinder remote;

    LicensingServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override // android.os.IInterface
    public final IBinder asBinder() {
        return this.remote;
    }

    @Override // com.lanrino.ioioscript.ILicensingService
    public final void checkLicense(long nonce, String packageName, ILicenseResultListener listener) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.android.vending.licensing.ILicensingService");
            _data.writeLong(nonce);
            _data.writeString(packageName);
            _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            // Flag 1 is FLAG_ONEWAY, so transact returns without waiting and no reply parcel is
            // needed. The parcel is recycled in finally even if transact throws.
            this.remote.transact(1, _data, null, 1);
        } finally {
            _data.recycle();
        }
    }
}
