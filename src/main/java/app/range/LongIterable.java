/*
 * Iterable of Long values; LongRange builds on it.
 */
package app.range;

import java.util.Iterator;

public class LongIterable implements Iterable<Long> {
   @Override
   public Iterator<Long> iterator() {
      return null;
   }
}
