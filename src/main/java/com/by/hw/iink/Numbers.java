/*
 * Tolerance-based equality for float and double, plus hashes taken from the boxed value; isNear
 * accepts a gap up to the larger of an absolute bound and a relative bound scaled by the bigger
 * magnitude.
 */
package com.by.hw.iink;

public abstract class Numbers {
    static public final float FLT_EPSILON = 1.19209290E-07F;
    static public final double DBL_EPSILON = 2.2204460492503131e-16;

    static public final boolean isNear(final float v1, final float v2, final float maxAbs, final float maxRel) {
      // Example: v1=1000 and v2=1000.0002 with maxRel 2*FLT_EPSILON allow a gap of about 0.000238,
      // so they count as near; close to zero, maxAbs decides instead.
      return Math.abs(v1 - v2) <= Math.max(maxAbs, maxRel * Math.max(Math.abs(v1),Math.abs(v2)));
    }
    static public final boolean isNear(final float v1, final float v2) {
        return isNear(v1, v2, FLT_EPSILON, 2 * FLT_EPSILON);
    }

    static public final boolean isNear(final double v1, final double v2, final double maxAbs, final double maxRel) {
      return Math.abs(v1 - v2) <= Math.max(maxAbs, maxRel * Math.max(Math.abs(v1),Math.abs(v2)));
    }
    static public final boolean isNear(final double v1, final double v2) {
        return isNear(v1, v2, DBL_EPSILON, 2 * DBL_EPSILON);
    }


    static public final int hashCode(final float f) {
        return new Float(f).hashCode();
    }

    static public final int hashCode(final double f) {
        return new Double(f).hashCode();
    }

}
