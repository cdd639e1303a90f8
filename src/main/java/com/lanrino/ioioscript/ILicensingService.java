package com.lanrino.ioioscript;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Service for license checks. Given a nonce and a package name it checks
 * whether the user is licensed and passes the result to the
 * ILicenseResultListener.
 */
public interface ILicensingService extends IInterface {
	/**
	 * Given a nonce and packageName, check to see if the user is licensed.
	 * 
	 * @param nonce
	 *            the nonce of this request
	 * @param packageName
	 *            the package whose license is checked
	 * @param listener
	 *            the place where the result is returned
	 */
	void checkLicense(long nonce, String packageName, ILicenseResultListener listener) throws RemoteException;
}
