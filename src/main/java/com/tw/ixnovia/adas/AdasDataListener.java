package com.tw.ixnovia.adas;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * A listener registered with AdasService, passed across Binder. It declares no calls of its own:
 * AdasService only hands it over as a binder.
 */
public interface AdasDataListener extends IInterface {

    public static abstract class Stub extends Binder implements AdasDataListener {
        /**
         * A null binder gives null. A binder from the same process returns the object itself;
         * anything else is wrapped in a Proxy.
         */
        public static AdasDataListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.tw.ixnovia.adas.AdasDataListener");
                return iin != null && iin instanceof AdasDataListener ? (AdasDataListener) iin : new Proxy(obj);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements AdasDataListener {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }
        }
    }
}
