/*
 * Its Stub, unlike generated AIDL code, handles no incoming transactions.
 */
package com.alipay.android.app;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** Stand-in for the callback that the Alipay plugin calls back on: the calls it makes, in-process. */
public interface IRemoteServiceCallback extends IInterface {
    void payEnd(boolean success, String result) throws RemoteException;

    void startActivity(String packageName, String className, int callingPid, Bundle extras) throws RemoteException;

    boolean isHideLoadingScreen() throws RemoteException;

    abstract class Stub extends Binder implements IRemoteServiceCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
