/*
 * Append-only bit vector stored in int words, where bit i lives in word i/32 at position i & 31
 * and size counts the logical bits. Appends grow the array through ensureCapacity, but getBit and
 * setBit check no bounds and do not change size. equals and hashCode look only at the words that
 * cover size bits. Both search methods return size when they find nothing.
 */
package unnamed;

import java.util.Arrays;

public final class GrowableBitSet implements Cloneable {
    public static final int[] EMPTY;
    public int size;
    public int[] bits;

    static {
        EMPTY = new int[0];
    }

    public GrowableBitSet() {
        this.size = 0;
        this.bits = EMPTY;
    }

    public GrowableBitSet(int size) {
        this.size = size;
        // Rounds up to whole words, so size 33 needs 2 words.
        this.bits = new int[(size + 31) / 32];
    }

    // Leaves the fields unset; clone() fills them in.
    public GrowableBitSet(int ignored, int ignored2) {
    }

    public final void addBit(boolean set) {
        ensureCapacity(this.size + 1);
        if (set) {
            int[] words = this.bits;
            int index = this.size;
            int word = index / 32;
            words[word] = words[word] | (1 << (index & 31));
        }
        this.size++;
    }

    /**
     * Appends the low count bits of value, most significant first: value 0b101 with count 3
     * appends 1, 0, 1. A count outside 0..32 is reported as invalid and nothing is appended.
     */
    public final void addBits(int value, int count) {
        if (count >= 0 && count <= 32) {
            int index = this.size;
            ensureCapacity(index + count);
            for (int bit = count - 1; bit >= 0; bit--) {
                if (((1 << bit) & value) != 0) {
                    int[] words = this.bits;
                    int word = index / 32;
                    words[word] = words[word] | (1 << (index & 31));
                }
                index++;
            }
            this.size = index;
            return;
        }
        Assertions.invalidArgument("Num bits must be between 0 and 32");
    }

    public final void ensureCapacity(int capacity) {
        int[] words = this.bits;
        if (capacity > words.length * 32) {
            // Grows with headroom. Capacity 40 gives ceil(40/0.75) = 54, plus 31 is 85, which
            // makes 2 words (64 bits). The old words are copied and the new ones start at zero.
            int rounded = ((int) Math.ceil(capacity / 0.75f)) + 31;
            int[] grown = new int[rounded / 32];
            System.arraycopy(words, 0, grown, 0, words.length);
            this.bits = grown;
        }
    }

    @Override
    public final Object clone() {
        int[] words = (int[]) this.bits.clone();
        int count = this.size;
        GrowableBitSet growableBitSet = new GrowableBitSet(0, 0);
        growableBitSet.bits = words;
        growableBitSet.size = count;
        return growableBitSet;
    }

    public final boolean getBit(int i) {
        return ((1 << (i & 31)) & this.bits[i / 32]) != 0;
    }

    public final int nextSetBit(int from) {
        int count = this.size;
        if (from >= count) {
            return count;
        }
        int word = from / 32;
        // Masks off the bits below from in the first word; from 5 keeps bits 5..31.
        int current = (~((1 << (from & 31)) - 1)) & this.bits[word];
        while (current == 0) {
            word++;
            if (word == this.bits.length) {
                return this.size;
            }
            current = this.bits[word];
        }
        // A set bit found at or above size is clamped to size, the same answer as not found.
        return Math.min(Integer.numberOfTrailingZeros(current) + (word * 32), this.size);
    }

    public final boolean equals(Object obj) {
        if (!(obj instanceof GrowableBitSet)) {
            return false;
        }
        GrowableBitSet growableBitSet = (GrowableBitSet) obj;
        // Only the words that hold size bits are compared, so spare capacity does not count.
        int words = (this.size + 31) / 32;
        return this.size == growableBitSet.size && Arrays.equals(Arrays.copyOf(this.bits, words), Arrays.copyOf(growableBitSet.bits, words));
    }

    public final int nextClearBit(int from) {
        int count = this.size;
        if (from >= count) {
            return count;
        }
        int word = from / 32;
        // Same scan as nextSetBit over inverted words; the unused high bits of the last word look
        // clear, and min keeps the answer at most size.
        int current = (~((1 << (from & 31)) - 1)) & (~this.bits[word]);
        while (current == 0) {
            word++;
            if (word == this.bits.length) {
                return this.size;
            }
            current = ~this.bits[word];
        }
        return Math.min(Integer.numberOfTrailingZeros(current) + (word * 32), this.size);
    }

    public final int getSizeInBytes() {
        return (this.size + 7) / 8;
    }

    public final boolean isRangeUnset(int start, int end) {
        // end is exclusive; a bad range goes to Preconditions.invalidArgument, and if that
        // returns, the answer is false.
        if (end < start || start < 0 || end > this.size) {
            Preconditions.invalidArgument();
            return false;
        } else if (end == start) {
            return true;
        } else {
            int last = end - 1;
            int firstWord = start / 32;
            int lastWord = last / 32;
            for (int word = firstWord; word <= lastWord; word++) {
                int highBit = 31;
                int lowBit = word > firstWord ? 0 : start & 31;
                if (word >= lastWord) {
                    highBit = last & 31;
                }
                // Mask for bits lowBit..highBit: 2<<3 minus 1<<1 is 14, which covers bits 1 to 3.
                // With highBit 31, 2<<31 wraps to 0, and the subtraction still leaves every bit
                // from lowBit up.
                if ((((2 << highBit) - (1 << lowBit)) & this.bits[word]) != 0) {
                    return false;
                }
            }
            return true;
        }
    }

    public final int hashCode() {
        return Arrays.hashCode(Arrays.copyOf(this.bits, (this.size + 31) / 32)) + (this.size * 31);
    }

    /**
     * Reverses the order of the size logical bits in place, so bit i moves to size-1-i.
     */
    public final void reverse() {
        int[] reversed = new int[this.bits.length];
        // An empty set has no words: lastWord is -1.
        int lastWord = (this.size + 31) / 32 - 1;
        int wordCount = lastWord + 1;
        for (int word = 0; word < wordCount; word++) {
            reversed[lastWord - word] = Integer.reverse(this.bits[word]);
        }
        int count = this.size;
        int capacity = wordCount * 32;
        if (count != capacity) {
            // Reversing whole words leaves the padding of the last word at the bottom. With size
            // 40 over 64 bits, a shift of 24 moves everything down across word boundaries to
            // remove it.
            int shift = capacity - count;
            int carry = reversed[0] >>> shift;
            int word = 1;
            while (word < wordCount) {
                int current = reversed[word];
                reversed[word - 1] = carry | (current << (32 - shift));
                carry = current >>> shift;
                word++;
            }
            reversed[lastWord] = carry;
        }
        this.bits = reversed;
    }

    public final void setBit(int i) {
        int[] words = this.bits;
        int word = i / 32;
        words[word] = words[word] | (1 << (i & 31));
    }

    public final String toString() {
        int count = this.size;
        StringBuilder sb = new StringBuilder((count / 8) + count + 1);
        for (int i = 0; i < this.size; i++) {
            // A space comes before each group of 8 bits, including the first, so 10 bits print as
            // " XXXXXXXX XX" style groups.
            if ((i & 7) == 0) {
                sb.append(' ');
            }
            sb.append(getBit(i) ? 'X' : '.');
        }
        return sb.toString();
    }
}
