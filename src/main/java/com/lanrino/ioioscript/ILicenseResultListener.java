package com.lanrino.ioioscript;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Callback that receives the result of a license check request.
 */
public interface ILicenseResultListener extends IInterface {
	/**
	 * Called back across process bounds with the response code and the signed result.
	 */
	void verifyLicense(int responseCode, String signedData, String signature) throws RemoteException;
}
