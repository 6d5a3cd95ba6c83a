/*
 * Stand-in for the e-ink device's system-UI service "bysysui": code 7 (BY_SET_PROP) sets the
 * system property whose key and value follow.
 */
package einkdevice;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SystemProperties;

import com.elvenor.api.util.CommonUtil;

public class SysUiService extends Binder {

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != CommonUtil.BY_SET_PROP) {
            return super.onTransact(code, data, reply, flags);
        }
        String key = data.readString();
        SystemProperties.set(key, data.readString());
        return true;
    }
}
