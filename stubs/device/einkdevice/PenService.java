/*
 * Stand-in for the e-ink device's pen service "by.hw" (the native fbtest service behind it is the
 * device's own). It reads each transaction the way ByHwProxy writes it and keeps what it was told;
 * it draws nothing.
 */
package einkdevice;

import android.graphics.Rect;
import android.os.Binder;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class PenService extends Binder {

    /** One transaction: its code and the values it carried, in order. */
    public static final class Command {
        public final int code;
        public final List<Object> args;

        Command(int code, List<Object> args) {
            this.code = code;
            this.args = args;
        }
    }

    public final List<Command> commands = new CopyOnWriteArrayList<>();
    public final Map<Integer, Rect> drawAreas = new ConcurrentHashMap<>();
    public final Map<Integer, Rect> notDrawAreas = new ConcurrentHashMap<>();
    public volatile boolean drawEnabled;
    public volatile boolean drawLocked;

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        List<Object> args = new ArrayList<>();
        if (code == 3002) {
            args.add(data.readString());
            args.add(data.readString());
        } else if (code == 666) {
            args.add(data.readStrongBinder());
        } else {
            while (data.dataAvail() >= 4) {
                args.add(data.readInt());
            }
        }
        commands.add(new Command(code, args));

        switch (code) {
        case 4001:
            drawEnabled = true;
            break;
        case 4000:
            drawEnabled = false;
            break;
        case 4005:
            drawLocked = true;
            break;
        case 4006:
            drawLocked = false;
            break;
        case 7002:
            drawAreas.put((Integer) args.get(0), rectOf(args));
            break;
        case 7003:
            drawAreas.remove(args.get(0));
            break;
        case 7004:
            notDrawAreas.put((Integer) args.get(0), rectOf(args));
            break;
        case 7005:
            notDrawAreas.remove(args.get(0));
            break;
        default:
            break;
        }

        // ByHwProxy reads 0 as enabled.
        if ((code == 4001 || code == 4002) && reply != null) {
            reply.writeInt(drawEnabled ? 0 : 1);
        }
        return true;
    }

    /** The values of the newest command with this code, or null when none arrived. */
    public List<Object> lastArgs(int code) {
        for (int i = commands.size() - 1; i >= 0; i--) {
            if (commands.get(i).code == code) {
                return commands.get(i).args;
            }
        }
        return null;
    }

    private static Rect rectOf(List<Object> args) {
        return new Rect((Integer) args.get(1), (Integer) args.get(2), (Integer) args.get(3), (Integer) args.get(4));
    }
}
