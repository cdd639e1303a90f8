/*
 * Server-side base for the licensing Binder interface: subclasses implement checkLicense, and
 * onTransact unpacks incoming parcels into that call. asInterface maps a null binder to null. It
 * returns the local object when queryLocalInterface yields one of the right type, and otherwise
 * wraps the binder in LicensingServiceProxy.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.lanrino.ioioscript.ILicenseResultListener;
import com.lanrino.ioioscript.ILicensingService;

public abstract class LicensingServiceStub extends Binder implements ILicensingService {
    public static ILicensingService asInterface(IBinder binder) {
        ILicensingService result;
        if (binder == null) {
            result = null;
        } else {
            IInterface iin = binder.queryLocalInterface("com.lanrino.ioioscript.ILicensingService");
            if (iin == null || !(iin instanceof ILicensingService)) {
                result = new LicensingServiceProxy(binder);
            } else {
                result = (ILicensingService) iin;
            }
        }
        return result;
    }

    @Override // android.os.Binder
    public boolean onTransact(int id, Parcel parcel, Parcel reply, int flags) throws RemoteException {
        boolean result;
        switch (id) {
            case 1:
                // enforceInterface checks the token the proxy wrote and throws SecurityException
                // on a mismatch. The fields are then read in the order the proxy wrote them:
                // nonce, package name, listener binder. No reply is written, matching the one-way
                // call.
                parcel.enforceInterface("com.android.vending.licensing.ILicensingService");
                long _arg0 = parcel.readLong();
                String _arg1 = parcel.readString();
                ILicenseResultListener _arg2 = LicenseResultListenerStub.asInterface(parcel.readStrongBinder());
                checkLicense(_arg0, _arg1, _arg2);
                result = true;
                break;
            // Answers interface-descriptor queries with the same token string the proxy writes.
            case IBinder.INTERFACE_TRANSACTION /* 1598968902 */:
                reply.writeString("com.android.vending.licensing.ILicensingService");
                result = true;
                break;
            default:
                result = super.onTransact(id, parcel, reply, flags);
                break;
        }
        return result;
    }
}
