package com.esri.sde.sdk.sg;

class SgConstants
{
  static boolean enabled = true;
  static short code2 = 2;
  static short code4 = 4;
  static short code8 = 8;
  static short code16 = 16;
  static short code32 = 32;
  /**
   * Combines the 8, 16 and 32 bits, so the mask equals 56.
   */
  static short codeMask = (short)(code8 | code16 | code32);
  static short code64 = 64;
  static short code128 = 128;
  static short codeNegative256 = -256;
  /**
   * objectLimit returns this instead of the 32-bit int maximum when either of the two low object
   * flags is set.
   */
  static final long maxExactLong = Long.parseLong("9007199254740992");
  static final long longLimit = Long.parseLong("900719925474099011");

  static double piValue = 3.141592653589793D;

  static boolean flagN = false;
  static boolean flagO = true;
  static boolean flagP = false;
  static boolean flagQ = true;
  static boolean flagR = false;

  static int iterationLimit = 50;
  static int noIndex = -1;

  // The Z or measure of a point that has none, below every stored value.
  static final long NULL_VALUE = Long.MIN_VALUE;
  // Spare points added when a shape's arrays grow.
  static final int GROWTH_INCREMENT = 64;
  // Bits of SgShape.state.
  static final short SIMPLE_FLAG = 1;
  static final short CONVEX_FLAG = 2;
  static final short CLOSED_FLAG = 4;
  static final short ORIENTED_FLAG = 8;
  static final short MODIFIED_FLAG = 16;
  static final short FIRST_MATCH_FLAG = 32;
  static final short FLAG_FLAGGED = 64;
  static final short FLAG_PENDING = 128;
  // Edge orientations, and the ring orders: a nonzero order keeps rings of positive area.
  static final boolean FORWARD = true;
  static final boolean REVERSED = false;
  static final int ORDER_FORWARD = 1;
  static final int ORDER_BACKWARD = 0;
  // Upper bound of a coordinate in system units.
  static final double EPSILON = maxExactLong;

  // Larger coordinate range when any of the two low object flags is set.
  static long objectLimit(SgCoordRef ref) { return (ref.objectFlags & 0x3) != 0 ? maxExactLong : 2147483647L; }

  static
  void releaseObject(Object obj)
  {
    if (obj != null) {
      obj = null;
    }
  }

  static double minOf(double a, double b) {
    return Math.min(a, b);
  }

  static double maxOf(double a, double b) {
    return Math.max(a, b);
  }

  static double absOf(double value) {
    return Math.abs(value);
  }

  // Classifies the sign combination of the arguments into a small code.
  static int compareSigns(long first, long second) {
    // A nonzero first value decides by sign pair: negative and positive gives 1, negative and
    // non-positive 2, positive and negative 3, positive and non-negative 0.
    if (first != 0L)
      return first < 0L ? second > 0L ? 1 : 2 : second < 0L ? 3 : 0;
    // With the first value zero, the second value's sign alone gives 1 or 3; both zero gives 4.
    if (second != 0L)
      return second > 0L ? 1 : 3;
    return 4;
  }

  static int compareSigns(long first, long second, long third) {
    if (first != 0L)
      return first < 0L ? second > 0L ? 1 : 2 : second < 0L ? 3 : 0;
    if (second != 0L)
      return second > 0L ? 1 : 3;
    // Unlike the two-argument form, all-zero leading values split on the third: negative gives 4,
    // otherwise 5.
    return third < 0L ? 4 : 5;
  }

  // A point at (-1, 0) serves as a marker value.
  static
  boolean isSentinelZero(Object obj) {
    if ((obj instanceof SgSimpleIntPoint)) {
      SgSimpleIntPoint point = (SgSimpleIntPoint)obj;
      if ((point.x == -1L) && (point.y == 0L)) {
        return true;
      }
    }
    return false;
  }

  static
  void setSentinelZero(Object obj) {
    // Objects other than SgSimpleIntPoint are left unchanged.
    if ((obj instanceof SgSimpleIntPoint)) {
      SgSimpleIntPoint point = (SgSimpleIntPoint)obj;
      point.x = -1L;
      point.y = 0L;
    }
  }

  // A point at (-1, -1) serves as a second marker value.
  static
  boolean isSentinelMinusOne(Object obj) {
    if ((obj instanceof SgSimpleIntPoint)) {
      SgSimpleIntPoint point = (SgSimpleIntPoint)obj;
      if ((point.x == -1L) && (point.y == -1L)) {
        return true;
      }
    }
    return false;
  }

  static
  void setSentinelMinusOne(Object obj) {
    if ((obj instanceof SgSimpleIntPoint)) {
      SgSimpleIntPoint point = (SgSimpleIntPoint)obj;
      point.x = -1L;
      point.y = -1L;
    }
  }

  // An empty envelope has its minimum above its maximum.
  static void SG_MAKE_EMPTY_ENVELOPE(ENVELOPE envelope) {
    envelope.minX = envelope.minY = Long.MAX_VALUE;
    envelope.maxX = envelope.maxY = Long.MIN_VALUE;
  }

  static void SG_MAKE_EMPTY_ENVELOPE(SgShapeEnvelope envelope) {
    envelope.minX = envelope.minY = 1.0;
    envelope.maxX = envelope.maxY = 0.0;
  }

  static boolean SG_IS_EMPTY_ENVELOPE(ENVELOPE envelope) {
    return envelope.minX > envelope.maxX || envelope.minY > envelope.maxY;
  }

  static boolean SG_IS_EMPTY_ENVELOPE(SgShapeEnvelope envelope) {
    return envelope.minX > envelope.maxX || envelope.minY > envelope.maxY;
  }

  static void setNaN(DoubleHolder holder) {
    // 0.0 / 0.0 yields NaN under IEEE arithmetic.
    holder.value = (0.0D / 0.0D);
  }

  static boolean isNaN(double value) { return Double.isNaN(value); }
}
