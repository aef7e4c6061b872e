/*
 * An Iterator over ints stepping from first toward last. hasMore records whether values remain,
 * and next holds the value the next call will return.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Yields first, first+step and so on up to last inclusive. Iteration ends only on equality with
 * last, so last must be reachable in whole steps.
 */
public final class IntProgressionIterator implements Iterator, MappedMarker {
   public final int step;
   public final int end;
   public boolean hasMore;
   public int next;

   public IntProgressionIterator(int first, int last, int step) {
      this.step = step;
      this.end = last;
      boolean hasElements = false;
      // Empty when the range runs against the step, for example 5 to 1 with step 1.
      if (step > 0) {
         if (first <= last) {
            hasElements = true;
         }
      } else if (first >= last) {
         hasElements = true;
      }

      this.hasMore = hasElements;
      int start;
      // An empty range starts at last, so next equals end from the outset.
      if (hasElements) {
         start = first;
      } else {
         start = last;
      }
      this.next = start;
   }

   public final boolean hasNext() {
      return this.hasMore;
   }

   /**
    * Boxes the int from nextInt for the plain Iterator interface.
    */
   public final Object next() {
      return this.nextInt();
   }

   /**
    * Example, 1 to 3 with step 1: the first two calls return 1 and 2 and advance next. The third
    * returns 3, which equals end, so hasMore turns false and next stays 3.
    */
   public final int nextInt() {
      int value = this.next;
      // last is returned once, then hasMore turns false and the next call throws.
      if (value == this.end) {
         // On an empty range, next equals end while hasMore is already false, so the first call
         // throws.
         if (!this.hasMore) {
            throw new NoSuchElementException();
         }

         this.hasMore = false;
      } else {
         this.next += this.step;
      }

      return value;
   }

   public final void remove() {
      throw new UnsupportedOperationException("Operation is not supported for read-only collection");
   }
}
