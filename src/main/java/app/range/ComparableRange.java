/*
 * Range of comparable values with a start and inclusive end.
 */
package app.range;

public abstract interface ComparableRange<T extends Comparable<? super T>> {
   T getEndInclusive();

   T getStart();
}
