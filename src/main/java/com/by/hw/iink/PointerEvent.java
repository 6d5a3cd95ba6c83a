package com.by.hw.iink;

/**
 * Mutable pointer sample. The chaining setters change and return this same instance, so one object
 * can be reused for successive events.
 */
public class PointerEvent {
    /**
     * The defaults mark an unset event: CANCEL type, time -1 and id -1.
     */
    public PointerEventType eventType = PointerEventType.CANCEL;
    public float x = 0;
    public float y = 0;
    public long t = -1;
    public float f = 0;
    public PointerType pointerType = PointerType.PEN;
    public int pointerId = -1;

    public PointerEvent() {
    }

    /**
     * The force argument is stored in field f.
     */
    public PointerEvent(PointerEventType eventType, float x, float y, long t, float force, PointerType pointerType, int pointerId) {
        super();
        this.eventType = eventType;
        this.x = x;
        this.y = y;
        this.t = t;
        this.f = force;
        this.pointerType = pointerType;
        this.pointerId = pointerId;
    }

    /**
     * A convenience method for chaining to build a pointer event
     */
    public PointerEvent down(float x, float y) {
        // Only position and type change. Time, force and id keep their earlier values, so a reused
        // event needs them set again.
        this.x = x;
        this.y = y;
        this.eventType = PointerEventType.DOWN;
        return this;
    }

    /**
     * A convenience method for chaining to build a pointer event
     */
    public PointerEvent move(float x, float y) {
        this.x = x;
        this.y = y;
        this.eventType = PointerEventType.MOVE;
        return this;
    }

    /**
     * A convenience method for chaining to build a pointer event
     */
    public PointerEvent up(float x, float y) {
        this.x = x;
        this.y = y;
        this.eventType = PointerEventType.UP;
        return this;
    }

    /**
     * A convenience method for chaining to build a pointer event
     */
    public PointerEvent timestamp(long t) {
        this.t = t;
        return this;
    }

    /**
     * A convenience method for chaining to build a pointer event
     */
    public PointerEvent force(float force) {
        this.f = force;
        return this;
    }

    /**
     * A convenience method for chaining to build a pointer event
     */
    public PointerEvent type(PointerType pointerType) {
        this.pointerType = pointerType;
        return this;
    }

    /**
     * A convenience method for chaining to build a pointer event
     */
    public PointerEvent id(int pointerId) {
        this.pointerId = pointerId;
        return this;
    }


    /**
     * Compares all seven fields exactly. Floats use ==, so an event holding NaN equals only
     * itself, through the identity check.
     */
    @Override
    public final boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj != null && obj instanceof PointerEvent) {
            return this.eventType == ((PointerEvent)obj).eventType
                    && this.x == ((PointerEvent)obj).x
                    && this.y == ((PointerEvent)obj).y
                    && this.t == ((PointerEvent)obj).t
                    && this.f == ((PointerEvent)obj).f
                    && this.pointerType == ((PointerEvent)obj).pointerType
                    && this.pointerId == ((PointerEvent)obj).pointerId
                    ;
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        // There is no int or long overload, so t and pointerId widen to float. Timestamps that
        // differ only beyond float precision hash alike, though equals still tells them apart.
        // Enum hashes are identity based, so the value changes between runs.
        return eventType.hashCode()
                ^ Numbers.hashCode(x)
                ^ Numbers.hashCode(y)
                ^ Numbers.hashCode(t)
                ^ Numbers.hashCode(f)
                ^ pointerType.hashCode()
                ^ Numbers.hashCode(pointerId)
                ;
    }

    @Override
    public final String toString() {
        // Example: PointerEvent(DOWN, x=1.0 y=2.0 t=-1 f=0.0 pointerType=PEN id=-1).
        return this.getClass().getSimpleName() + "(" + eventType.toString() + ", "
                + "x=" + x + " "
                + "y=" + y + " "
                + "t=" + t + " "
                + "f=" + f + " "
                + "pointerType=" + pointerType.toString() + " "
                + "id=" + pointerId
                + ")";
    }

}
