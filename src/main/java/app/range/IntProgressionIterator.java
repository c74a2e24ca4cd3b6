/*
 * Iterates an integer progression: start, start+step, and so on, until it returns end, then stops.
 * end must be exactly reachable from start in whole steps, since only equality with end ends the
 * run.
 */
package app.range;

import java.util.NoSuchElementException;

import app.convert.ConvertDialogHolder;

public final class IntProgressionIterator extends ConvertDialogHolder {
   public final int end;
   public boolean hasNext;
   public final int step;
   public int next;

   public IntProgressionIterator(int start, int end, int step) {
      this.step = step;
      this.end = end;
      boolean notEmpty = true;
      // The progression is empty when start lies beyond end in the step's direction
      if (step > 0 ? start > end : start < end) {
         notEmpty = false;
      }

      this.hasNext = notEmpty;
      // Empty case: with start 3, end 1 and step 1, next becomes 1 and hasNext is false.
      this.next = this.hasNext ? start : end;
   }

   @Override
   public boolean hasNext() {
      return this.hasNext;
   }

   @Override
   public int nextInt() {
      int value = this.next;
      // For start 1, end 5 and step 2, this returns 1, 3, 5 and then throws.
      if (value == this.end) {
         if (!this.hasNext) {
            throw new NoSuchElementException();
         }

         this.hasNext = false;
      } else {
         this.next += this.step;
      }

      return value;
   }
}
