/*
 * Stand-in for the e-ink device's own framework: the hidden binder interface of its "byaddition"
 * system service, which the device's framework supplies. It compiles with the library but stays
 * out of the packaged jar.
 */
package android.view;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IByAddition extends IInterface {

    void setWallPaper(String path, byte[] png) throws RemoteException;

    void setSysProp(String key, String value) throws RemoteException;

    abstract class Stub extends Binder implements IByAddition {
        private static final String DESCRIPTOR = "android.view.IByAddition";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The binder's local implementation, or null for a null binder.
         */
        public static IByAddition asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            return (IByAddition) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
