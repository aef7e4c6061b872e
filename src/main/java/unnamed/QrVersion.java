/*
 * Keeps a fixed table of 48 symbol versions, 24 square and 24 rectangular, each built once in the
 * static VERSIONS array. The constructor narrows its sizes into byte and short fields and sums
 * totalCodewords over the block groups of its EccInfo, so the total is fixed at construction.
 * toString gives only the version number.
 */
package unnamed;

/**
 * Symbol version: symbol size in modules, data region size and the
 * error correction block layout, with the total codeword count derived from it.
 */
public final class QrVersion {
    /**
     * Stored as a byte; the table uses 1 to 48, and a value above 127 would wrap to a negative
     * number.
     */
    public final byte version;
    /**
     * A short holds the largest size in the table, 144.
     */
    public final short gridWidth;
    public final short gridHeight;
    /**
     * In versions 1 to 9 both aligned sizes are the grid sizes minus 2, but from version 10 on
     * they are much smaller, for example 14 for a 32-module grid, so they are stored rather than
     * derived.
     */
    public final byte alignedWidth;
    public final byte alignedHeight;
    /**
     * Derived once in the constructor and never recomputed.
     */
    public final int totalCodewords;
    public final EccInfo eccInfo;
    
    public QrVersion(int version, int width, int height, 
                      int alignWidth, int alignHeight, EccInfo eccInfo) {
        this.version = (byte) version;
        this.gridWidth = (short) width;
        this.gridHeight = (short) height;
        this.alignedWidth = (byte) alignWidth;
        this.alignedHeight = (byte) alignHeight;
        this.eccInfo = eccInfo;
        
        // Total codewords: (data + error correction codewords) per block, times block count
        int ecc = eccInfo.ecCodewordsPerBlock;
        // Every block in the info shares one ecCodewordsPerBlock and only the data count varies by
        // group; for example, 5 error correction codewords per block and one group of 2 blocks
        // with 10 data codewords each give 5*2 + 10*2 = 30.
        int total = 0;
        // The cast expects blockGroups to hold an EccBlockGroup array; an empty array gives a
        // total of 0.
        for (EccBlockGroup group : (EccBlockGroup[]) eccInfo.blockGroups) {
            total += ecc * group.count + group.dataCodewordsPerBlock * group.count;
        }
        this.totalCodewords = total;
    }

    /**
     * Returns only the number, for example "24", not the sizes.
     */
    @Override
    public String toString() { return Integer.toString(version); }

    /**
     * Entries are in version order, so version n sits at index n - 1; only version 24 has two
     * block groups, and in every rectangular entry the width is smaller than the height.
     */
    public static final QrVersion[] VERSIONS = {
        // square symbols
        new QrVersion(1, 10, 10, 8, 8, new EccInfo(5, new EccBlockGroup(1, 3))),
        new QrVersion(2, 12, 12, 10, 10, new EccInfo(7, new EccBlockGroup(1, 5))),
        new QrVersion(3, 14, 14, 12, 12, new EccInfo(10, new EccBlockGroup(1, 8))),
        new QrVersion(4, 16, 16, 14, 14, new EccInfo(12, new EccBlockGroup(1, 12))),
        new QrVersion(5, 18, 18, 16, 16, new EccInfo(14, new EccBlockGroup(1, 18))),
        new QrVersion(6, 20, 20, 18, 18, new EccInfo(18, new EccBlockGroup(1, 22))),
        new QrVersion(7, 22, 22, 20, 20, new EccInfo(20, new EccBlockGroup(1, 30))),
        new QrVersion(8, 24, 24, 22, 22, new EccInfo(24, new EccBlockGroup(1, 36))),
        new QrVersion(9, 26, 26, 24, 24, new EccInfo(28, new EccBlockGroup(1, 44))),
        new QrVersion(10, 32, 32, 14, 14, new EccInfo(36, new EccBlockGroup(1, 62))),
        new QrVersion(11, 36, 36, 16, 16, new EccInfo(42, new EccBlockGroup(1, 86))),
        new QrVersion(12, 40, 40, 18, 18, new EccInfo(48, new EccBlockGroup(1, 114))),
        new QrVersion(13, 44, 44, 20, 20, new EccInfo(56, new EccBlockGroup(1, 144))),
        new QrVersion(14, 48, 48, 22, 22, new EccInfo(68, new EccBlockGroup(1, 174))),
        new QrVersion(15, 52, 52, 24, 24, new EccInfo(42, new EccBlockGroup(2, 102))),
        new QrVersion(16, 64, 64, 14, 14, new EccInfo(56, new EccBlockGroup(2, 140))),
        new QrVersion(17, 72, 72, 16, 16, new EccInfo(36, new EccBlockGroup(4, 92))),
        new QrVersion(18, 80, 80, 18, 18, new EccInfo(48, new EccBlockGroup(4, 114))),
        new QrVersion(19, 88, 88, 20, 20, new EccInfo(56, new EccBlockGroup(4, 144))),
        new QrVersion(20, 96, 96, 22, 22, new EccInfo(68, new EccBlockGroup(4, 174))),
        new QrVersion(21, 104, 104, 24, 24, new EccInfo(56, new EccBlockGroup(6, 136))),
        new QrVersion(22, 120, 120, 18, 18, new EccInfo(68, new EccBlockGroup(6, 175))),
        new QrVersion(23, 132, 132, 20, 20, new EccInfo(62, new EccBlockGroup(8, 163))),
        new QrVersion(24, 144, 144, 22, 22, new EccInfo(62, new EccBlockGroup(8, 156), new EccBlockGroup(2, 155))),
        
        // rectangular symbols
        new QrVersion(25, 8, 18, 6, 16, new EccInfo(7, new EccBlockGroup(1, 5))),
        new QrVersion(26, 8, 32, 6, 14, new EccInfo(11, new EccBlockGroup(1, 10))),
        new QrVersion(27, 12, 26, 10, 24, new EccInfo(14, new EccBlockGroup(1, 16))),
        new QrVersion(28, 12, 36, 10, 16, new EccInfo(18, new EccBlockGroup(1, 22))),
        new QrVersion(29, 16, 36, 14, 16, new EccInfo(24, new EccBlockGroup(1, 32))),
        new QrVersion(30, 16, 48, 14, 22, new EccInfo(28, new EccBlockGroup(1, 49))),
        new QrVersion(31, 8, 48, 6, 22, new EccInfo(15, new EccBlockGroup(1, 18))),
        new QrVersion(32, 8, 64, 6, 14, new EccInfo(18, new EccBlockGroup(1, 24))),
        new QrVersion(33, 8, 80, 6, 18, new EccInfo(22, new EccBlockGroup(1, 32))),
        new QrVersion(34, 8, 96, 6, 22, new EccInfo(28, new EccBlockGroup(1, 38))),
        new QrVersion(35, 8, 120, 6, 18, new EccInfo(32, new EccBlockGroup(1, 49))),
        new QrVersion(36, 8, 144, 6, 22, new EccInfo(36, new EccBlockGroup(1, 63))),
        new QrVersion(37, 12, 64, 10, 14, new EccInfo(27, new EccBlockGroup(1, 43))),
        new QrVersion(38, 12, 88, 10, 20, new EccInfo(36, new EccBlockGroup(1, 64))),
        new QrVersion(39, 16, 64, 14, 14, new EccInfo(36, new EccBlockGroup(1, 62))),
        new QrVersion(40, 20, 36, 18, 16, new EccInfo(28, new EccBlockGroup(1, 44))),
        new QrVersion(41, 20, 44, 18, 20, new EccInfo(34, new EccBlockGroup(1, 56))),
        new QrVersion(42, 20, 64, 18, 14, new EccInfo(42, new EccBlockGroup(1, 84))),
        new QrVersion(43, 22, 48, 20, 22, new EccInfo(38, new EccBlockGroup(1, 72))),
        new QrVersion(44, 24, 48, 22, 22, new EccInfo(41, new EccBlockGroup(1, 80))),
        new QrVersion(45, 24, 64, 22, 14, new EccInfo(46, new EccBlockGroup(1, 108))),
        new QrVersion(46, 26, 40, 24, 18, new EccInfo(38, new EccBlockGroup(1, 70))),
        new QrVersion(47, 26, 48, 24, 22, new EccInfo(42, new EccBlockGroup(1, 90))),
        new QrVersion(48, 26, 64, 24, 14, new EccInfo(50, new EccBlockGroup(1, 118))),
    };
    
}
