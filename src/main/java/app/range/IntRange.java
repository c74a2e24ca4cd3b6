/*
 * Step-1 progression exposed as a ComparableRange. It is empty when first exceeds last; every
 * empty range equals every other and hashes to -1.
 */
package app.range;

public final class IntRange extends IntProgression implements ComparableRange {
   /**
    * Built from start 1 and end 0, so first exceeds last and the range is empty.
    */
   public static final IntRange EMPTY = new IntRange(1, 0);

   public IntRange(int start, int endInclusive) {
      super(start, endInclusive, 1);
   }

   @Override
   public Comparable getEndInclusive() {
      return this.last;
   }

   @Override
   public Comparable getStart() {
      return this.first;
   }

   @Override
   public boolean isEmpty() {
      return this.first > this.last;
   }

   @Override
   public boolean equals(Object other) {
      if (other instanceof IntRange) {
         if (this.isEmpty() && ((IntRange) other).isEmpty()) {
            return true;
         }

         IntRange otherRange = (IntRange) other;
         if (this.first == otherRange.first && this.last == otherRange.last) {
            return true;
         }
      }

      return false;
   }

   @Override
   public int hashCode() {
      // A non-empty range such as 2..5 hashes to 31*2+5 = 67.
      return this.isEmpty() ? -1 : 31 * this.first + this.last;
   }

   @Override
   public String toString() {
      return this.first + ".." + this.last;
   }
}
