/*
 * Decodes HPACK header blocks from a BufferedSource: integers by prefix coding, strings raw or
 * Huffman-coded, and indexes against the static or dynamic table. The dynamic table array fills
 * from its end toward its start. head is the next free slot, the newest entry sits at head + 1 and
 * the oldest in the last slot. insertEntry evicts from the end to stay within maxDynamicTableSize.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;

public final class HpackReader {
    public final ArrayList headerList = new ArrayList();
    public HeaderEntry[] dynamicTable;
    public int entryCount;
    public int maxDynamicTableSize = 4096;
    public int head;
    public int dynamicTableSize;
    public final BufferedSource source;

    public HpackReader(final HeaderBlockSource input) {
        super();

        this.source = new BufferedSource(input);
        int initialSize = 8;
        this.dynamicTable = new HeaderEntry[initialSize];
        this.head = this.dynamicTable.length - 1;
    }

    public final int evictEntries(int bytesToEvict) {
        int evicted = 0;
        if (bytesToEvict > 0) {
            int index = this.dynamicTable.length - 1;

            // Walks from the last slot (the oldest entry) toward head, subtracting each entry's
            // size until enough bytes are freed; a request of zero or less evicts nothing.
            while (index >= this.head && bytesToEvict > 0) {
                HeaderEntry entry = this.dynamicTable[index];
                int size = entry.size;
                bytesToEvict -= size;
                this.dynamicTableSize -= size;
                --this.entryCount;
                ++evicted;
                --index;
            }

            // Shifts the surviving entries toward the end by the number evicted, so they stay
            // packed against the last slot. Example: length 8, entries in slots 5 to 7, head 4;
            // evicting one leaves 2 entries, slots 5 and 6 move to 6 and 7, and head becomes 5.
            System.arraycopy(this.dynamicTable, this.head + 1, this.dynamicTable, this.head + 1 + evicted, this.entryCount);
            this.head += evicted;
        }

        return evicted;
    }

    public final Header getEntry(int index) {
        Header name;
        // The index is zero-based: below the static table length it resolves there, otherwise the
        // remainder counts from the newest dynamic entry. Were the static table 61 entries long,
        // index 61 would map to slot head + 1.
        if (index >= 0 && index <= HpackStaticTable.STATIC_TABLE.length + -1) {
            name = HpackStaticTable.STATIC_TABLE[index].name;
        } else {
            int dynamicIndex = index - HpackStaticTable.STATIC_TABLE.length;
            int tableIndex = dynamicIndex + this.head + 1;
            if (tableIndex >= 0 && tableIndex < this.dynamicTable.length) {
                name = this.dynamicTable[tableIndex].name;
            } else {
                Assertions.fail(Intrinsics.format(index + 1, "Header index too large "));
                name = null;
            }
        }

        return name;
    }

    public final void insertEntry(HeaderEntry entry) {
        this.headerList.add(entry);
        int entrySize = entry.size;
        int maxSize = this.maxDynamicTableSize;
        // An entry larger than the whole budget empties the dynamic table and is not stored in it.
        if (entrySize > maxSize) {
            Arrays.fill(this.dynamicTable, null);
            this.head = this.dynamicTable.length - 1;
            this.entryCount = 0;
            this.dynamicTableSize = 0;
        } else {
            this.evictEntries(this.dynamicTableSize + entrySize - maxSize);
            int newCount = this.entryCount + 1;
            HeaderEntry[] table = this.dynamicTable;
            if (newCount > table.length) {
                HeaderEntry[] grown = new HeaderEntry[table.length * 2];
                // Doubling copies the old slots into the back half, so entries keep their distance
                // from the end, and head is set from the old length. E.g. 8 full slots with head
                // -1 become 16 slots with entries in 8 to 15 and head 7.
                System.arraycopy(table, 0, grown, table.length, table.length);
                this.head = this.dynamicTable.length - 1;
                this.dynamicTable = grown;
            }

            int index = this.head;
            this.head = index - 1;
            this.dynamicTable[index] = entry;
            ++this.entryCount;
            this.dynamicTableSize += entrySize;
        }

    }

    public final Header readString() {
        BufferedSource source = this.source;
        byte firstByte = source.readByte();
        boolean huffman = false;
        if ((firstByte & 128) == 128) {
            huffman = true;
        }

        int length = this.readVarInt(firstByte & 255, 127);
        long capacity = length;
        Header result;
        if (huffman) {
            // Huffman-coded string: walk the code tree bit by bit
            Buffer decoded = new Buffer();
            HuffmanNode root = Huffman.ROOT;
            HuffmanNode node = root;
            int bitCount = 0;
            int accumulator = 0;
            for (long bytesRead = 0L; bytesRead < capacity; ++bytesRead) {

                byte next;
                next = source.readByte();
                accumulator = (accumulator << 8) | (next & 0xFF);
                bitCount += 8;
                while (bitCount >= 8) {
                    HuffmanNode[] children = (HuffmanNode[]) node.children;

                    // Looks up the next 8 bits in the current node's children: a leaf emits its
                    // symbol and consumes only its own bit count, while an inner node consumes all
                    // 8 and becomes the next lookup table.
                    node = children[accumulator >>> (bitCount - 8) & 0xFF];

                    if (node.children == null) {
                        decoded.write(node.symbol);
                        bitCount -= node.bits;
                        node = root;
                    } else {
                        bitCount -= 8;
                    }
                }
            }

            // Left-aligns the remaining fewer-than-8 bits and decodes any leaf whose code fits
            // inside them; an inner node or a longer code means the rest is padding and is
            // dropped.
            while (bitCount > 0) {
                HuffmanNode child;
                HuffmanNode[] children = (HuffmanNode[]) node.children;

                child = children[accumulator << (8 - bitCount) & 0xFF];
                if (child.children != null) {
                    break;
                }

                int bits = child.bits;
                if (bits > bitCount) {
                    break;
                }
                decoded.write(child.symbol);

                bitCount -= bits;
                node = root;
            }
            result = decoded.readByteString(decoded.size);
        } else {
            result = source.readByteString(capacity);
        }

        return result;
    }

    // Reads an HPACK integer whose first byte carries the given prefix mask
    public final int readVarInt(final int firstByte, int prefixMask) {
        int prefix = firstByte & prefixMask;
        int result = 0;
        // A prefix below its all-ones mask is the whole value. Otherwise continuation bytes add 7
        // bits each, low group first, and the running total is kept in prefixMask. Example with
        // mask 31 and bytes 0x9A, 0x0A: 31 + 26 = 57, then 57 + (10 << 7) = 1337.
        if (prefix < prefixMask) {
            result = prefix;
        } else {
            int shift = 0;

            int unsigned;
            do {
                // Caps the shift at 28 and checks each partial sum in long arithmetic, so the
                // value never wraps past Integer.MAX_VALUE.
                if (shift > 28) {
                    throw new IllegalStateException("Header integer too large");
                }
                byte next = this.source.readByte();
                unsigned = next & 255;
                if ((next & 128) == 0) {
                    long value = (long) prefixMask + ((long) unsigned << shift);
                    if (value > Integer.MAX_VALUE) {
                        throw new IllegalStateException("Header integer too large");
                    }
                    result = (int) value;
                    break;
                }

                long sum = (long) prefixMask + ((long) (next & 127) << shift);
                if (sum > Integer.MAX_VALUE) {
                    throw new IllegalStateException("Header integer too large");
                }
                prefixMask = (int) sum;
                shift += 7;
            } while(true);
        }

        return result;
    }
}
