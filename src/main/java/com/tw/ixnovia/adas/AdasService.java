/*
 * Defines a binder interface for passing ADAS results and listener registrations across processes.
 * Stub decodes incoming transactions in onTransact and calls the implementation, while Proxy
 * encodes each call into a Parcel and sends it through transact. Both sides depend on the same
 * descriptor string, the same transaction codes and the same argument order. A nullable AdasBean
 * is written as an int flag followed by its parcel data. When a transaction is not handled, Proxy
 * falls back to a static default implementation if one has been set.
 */
package com.tw.ixnovia.adas;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface AdasService extends IInterface {
    void registerAdasDataListener(AdasDataListener adasDataListener) throws RemoteException;

    void unregisterAdasDataListener(AdasDataListener adasDataListener) throws RemoteException;

    void setAdasChange(AdasBean adasBean) throws RemoteException;

    boolean getAdasAvailable() throws RemoteException;

    void setAdasRearChange(AdasBean adasBean) throws RemoteException;

    /**
     * Subclassed by the service implementation. The constructor attaches this object under the
     * descriptor so that queryLocalInterface can find it in the same process.
     */
    public static abstract class Stub extends Binder implements AdasService {
        private static final String DESCRIPTOR = "com.tw.ixnovia.adas.AdasService";

        public Stub() {
            this.attachInterface(this, "com.tw.ixnovia.adas.AdasService");
        }

        /**
         * In the same process the binder returns the local object, which is then called directly
         * without any parceling; otherwise the binder is wrapped in a Proxy. A null binder gives
         * null.
         */
        public static AdasService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.tw.ixnovia.adas.AdasService");
                return iin != null && iin instanceof AdasService ? (AdasService) iin : new Proxy(obj);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Each case first checks the interface token written by the Proxy and then reads arguments
         * in the same order the Proxy wrote them. Unknown codes go to Binder's handling.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean _result;
            switch (code) {
                case TRANSACTION_registerAdasDataListener:
                    data.enforceInterface("com.tw.ixnovia.adas.AdasService");
                    this.registerAdasDataListener(AdasDataListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unregisterAdasDataListener:
                    data.enforceInterface("com.tw.ixnovia.adas.AdasService");
                    this.unregisterAdasDataListener(AdasDataListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setAdasChange:
                    data.enforceInterface("com.tw.ixnovia.adas.AdasService");
                    AdasBean _arg0;
                    // A flag of 1 means a bean follows; 0 means the caller passed null.
                    if (data.readInt() != 0) {
                        _arg0 = AdasBean.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }

                    this.setAdasChange(_arg0);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getAdasAvailable:
                    data.enforceInterface("com.tw.ixnovia.adas.AdasService");
                    _result = this.getAdasAvailable();
                    reply.writeNoException();
                    // Booleans travel as int 1 or 0, and the Proxy maps any non-zero value back to
                    // true.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                case TRANSACTION_setAdasRearChange:
                    data.enforceInterface("com.tw.ixnovia.adas.AdasService");
                    AdasBean _arg00;
                    if (data.readInt() != 0) {
                        _arg00 = AdasBean.CREATOR.createFromParcel(data);
                    } else {
                        _arg00 = null;
                    }

                    this.setAdasRearChange(_arg00);
                    reply.writeNoException();
                    return true;
                // Answers the standard descriptor query with the interface name.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.tw.ixnovia.adas.AdasService");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Can succeed only once: after a non-null impl is stored, a second call throws. A null
         * impl returns false and stores nothing.
         */
        public static boolean setDefaultImpl(AdasService impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static AdasService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Must equal the case labels in onTransact and the codes the Proxy passes to
         * transact.
         */
        static final int TRANSACTION_registerAdasDataListener = 1;
        static final int TRANSACTION_unregisterAdasDataListener = 2;
        static final int TRANSACTION_setAdasChange = 3;
        static final int TRANSACTION_getAdasAvailable = 4;
        static final int TRANSACTION_setAdasRearChange = 5;

        /**
         * Client-side wrapper that turns each method call into a synchronous transaction on
         * mRemote.
         */
        private static class Proxy implements AdasService {
            private IBinder mRemote;
            public static AdasService sDefaultImpl;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.tw.ixnovia.adas.AdasService";
            }

            public void registerAdasDataListener(AdasDataListener adasDataListener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.tw.ixnovia.adas.AdasService");
                    // A null listener is sent as a null binder, and the Stub side turns it back
                    // into null.
                    _data.writeStrongBinder(adasDataListener != null ? adasDataListener.asBinder() : null);
                    boolean _status = this.mRemote.transact(TRANSACTION_registerAdasDataListener, _data, _reply, 0);
                    // A false return from transact means the call was not handled; if a default
                    // implementation is set, the call is repeated on it locally.
                    if (!_status && AdasService.Stub.getDefaultImpl() != null) {
                        AdasService.Stub.getDefaultImpl().registerAdasDataListener(adasDataListener);
                        return;
                    }

                    // Rethrows any exception that the remote side wrote in place of
                    // writeNoException.
                    _reply.readException();
                } finally {
                    // Done in finally so both Parcels go back to the pool even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void unregisterAdasDataListener(AdasDataListener adasDataListener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.tw.ixnovia.adas.AdasService");
                    _data.writeStrongBinder(adasDataListener != null ? adasDataListener.asBinder() : null);
                    boolean _status = this.mRemote.transact(TRANSACTION_unregisterAdasDataListener, _data, _reply, 0);
                    if (!_status && AdasService.Stub.getDefaultImpl() != null) {
                        AdasService.Stub.getDefaultImpl().unregisterAdasDataListener(adasDataListener);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void setAdasChange(AdasBean adasBean) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.tw.ixnovia.adas.AdasService");
                    // Mirrors the flag that the Stub reads before calling createFromParcel.
                    if (adasBean != null) {
                        _data.writeInt(1);
                        adasBean.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    boolean _status = this.mRemote.transact(TRANSACTION_setAdasChange, _data, _reply, 0);
                    if (!_status && AdasService.Stub.getDefaultImpl() != null) {
                        AdasService.Stub.getDefaultImpl().setAdasChange(adasBean);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public boolean getAdasAvailable() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                boolean _result;
                try {
                    _data.writeInterfaceToken("com.tw.ixnovia.adas.AdasService");
                    boolean _status = this.mRemote.transact(TRANSACTION_getAdasAvailable, _data, _reply, 0);
                    if (!_status && AdasService.Stub.getDefaultImpl() != null) {
                        _result = AdasService.Stub.getDefaultImpl().getAdasAvailable();
                        return _result;
                    }

                    _reply.readException();
                    // The reply must be read after readException, in the order the Stub wrote it.
                    _result = 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            public void setAdasRearChange(AdasBean adasBean) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.tw.ixnovia.adas.AdasService");
                    if (adasBean != null) {
                        _data.writeInt(1);
                        adasBean.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    boolean _status = this.mRemote.transact(TRANSACTION_setAdasRearChange, _data, _reply, 0);
                    if (!_status && AdasService.Stub.getDefaultImpl() != null) {
                        AdasService.Stub.getDefaultImpl().setAdasRearChange(adasBean);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }
        }
    }

    /**
     * No-op implementation: every call does nothing, getAdasAvailable returns false, and asBinder
     * returns null.
     */
    class Default implements AdasService {
        public void registerAdasDataListener(AdasDataListener adasDataListener) throws RemoteException {
        }

        public void unregisterAdasDataListener(AdasDataListener adasDataListener) throws RemoteException {
        }

        public void setAdasChange(AdasBean adasBean) throws RemoteException {
        }

        public boolean getAdasAvailable() throws RemoteException {
            return false;
        }

        public void setAdasRearChange(AdasBean adasBean) throws RemoteException {
        }

        public IBinder asBinder() {
            return null;
        }
    }
}
