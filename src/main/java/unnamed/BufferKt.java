/*
 * Helpers that read from a SegmentedBuffer. readUtf8Line consumes one line, given the index of its
 * newline. selectPrefix matches the buffer's leading bytes against a compact int trie from
 * PrefixOptions, crossing segment boundaries without consuming anything. The segments form a ring,
 * so coming back to head marks the end of the data.
 */
package unnamed;

import java.nio.charset.Charset;

public abstract class BufferKt {
    /**
     * Lowercase ASCII hex digits, so index n holds the character for nibble value n; for example,
     * 10 gives 'a'.
     */
    public static final byte[] HEX_DIGITS;

    static {
        HEX_DIGITS = "0123456789abcdef".getBytes(Encodings.UTF_8);
    }

    /**
     * newline is the buffer index of the '\n' byte; the line is read without it and the terminator
     * is consumed. For "ab\r\n", newline is 3 and byte 2 is 13, so the two bytes "ab" are read and
     * two more are skipped.
     */
    public static final String readUtf8Line(SegmentedBuffer buffer, long newline) {
        Charset charset = Encodings.UTF_8;
        // A '\r' (13) before the newline belongs to a CRLF line ending and is dropped too.
        if (newline <= 0 || buffer.getByte(newline - 1) != 13) {
            String line = buffer.readString(newline, charset);
            buffer.skip(1L);
            return line;
        }
        String line = buffer.readString(newline - 1, charset);
        buffer.skip(2L);
        return line;
    }

    /*
     * Walks the options trie over the buffer's segments. Returns the index of the matched option,
     * -1 if none matches, or -2 if the data ends inside a prefix and selectTruncated is set.
     */
    public static final int selectPrefix(SegmentedBuffer buffer, PrefixOptions options, boolean selectTruncated) {
        BufferSegment head = buffer.head;
        if (head != null) {
            byte[] data = head.data;
            int pos = head.pos;
            int limit = head.limit;
            int[] trie = options.trie;
            BufferSegment segment = head;
            int prefixIndex = -1;
            int triePos = 0;
            navigate: while (true) {
                // Each node starts with two ints: an opcode, and the option index that ends at
                // this node or -1. The latest known index is kept, so a later mismatch still
                // returns the longest option matched so far.
                int prefixPos = triePos + 1;
                int scanOrSelect = trie[triePos];
                triePos += 2;
                int possiblePrefixIndex = trie[prefixPos];
                if (possiblePrefixIndex != -1) {
                    prefixIndex = possiblePrefixIndex;
                }
                if (segment == null) {
                    break;
                }
                int nextPos;
                int nextStep;
                // A negative opcode is a scan node: the next -opcode ints must match consecutive
                // bytes, then one next-step int follows. For a node at 0 with opcode -3,
                // trie[2..4] are checked and the step is trie[5].
                if (scanOrSelect < 0) {
                    int trieLimit = scanOrSelect * -1 + triePos;
                    while (true) {
                        nextPos = pos + 1;
                        int value = data[pos] & 0xff;
                        int nextTriePos = triePos + 1;
                        if (value != trie[triePos]) {
                            return prefixIndex;
                        }
                        boolean scanComplete = nextTriePos == trieLimit;
                        if (nextPos == limit) {
                            segment = segment.next;
                            nextPos = segment.pos;
                            data = segment.data;
                            limit = segment.limit;
                            if (segment == head) {
                                // Data running out in the middle of a scan means the input is a
                                // truncated prefix of an option.
                                if (!scanComplete) {
                                    break navigate;
                                }
                                segment = null;
                            }
                        }
                        if (scanComplete) {
                            nextStep = trie[nextTriePos];
                            break;
                        }
                        pos = nextPos;
                        triePos = nextTriePos;
                    }
                } else {
                    // A positive opcode n is a select node: n candidate bytes follow, then n next
                    // steps in the same order, so a byte matching trie[triePos] takes its step
                    // from n slots further on.
                    nextPos = pos + 1;
                    int value = data[pos] & 0xff;
                    int selectLimit = triePos + scanOrSelect;
                    while (true) {
                        if (triePos == selectLimit) {
                            return prefixIndex;
                        }
                        if (value == trie[triePos]) {
                            nextStep = trie[triePos + scanOrSelect];
                            if (nextPos == limit) {
                                segment = segment.next;
                                nextPos = segment.pos;
                                data = segment.data;
                                limit = segment.limit;
                                if (segment == head) {
                                    segment = null;
                                }
                            }
                            break;
                        }
                        triePos++;
                    }
                }
                // A non-negative step is a final option index; a negative step is the negated trie
                // position of the next node.
                if (nextStep >= 0) {
                    return nextStep;
                }
                triePos = -nextStep;
                pos = nextPos;
            }
            // Reached when the data ends mid-match; -2 reports that more bytes could change the
            // outcome.
            if (selectTruncated) {
                return -2;
            }
            return prefixIndex;
        }
        // An empty buffer matches nothing, or counts as truncated when selectTruncated is set.
        if (!selectTruncated) {
            return -1;
        }
        return -2;
    }
}
