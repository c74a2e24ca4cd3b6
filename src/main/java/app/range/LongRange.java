/*
 * Long-valued range combining LongIterable with ComparableRange's start and end.
 */
package app.range;

public final class LongRange extends LongIterable implements ComparableRange<Long> {

   @Override
   public Long getEndInclusive() {
      return null;
   }

   @Override
   public Long getStart() {
      return null;
   }
}
