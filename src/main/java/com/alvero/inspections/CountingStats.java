/*
 * Tallies, for one element type and per narrowed width, how many arrays fit that width and how
 * many bytes narrowing them saves. accumulate fills the tallies, and sumForWidth and countFor read
 * them back by width.
 */
package com.alvero.inspections;

class CountingStats extends TypeStatsBase {
    final char kind;
    /**
     * Counts go up once per accumulate call at that width.
     */
    int countByte;
    int countShort;
    int countInt;
    int countLong;
    long sumByte;
    long sumShort;
    long sumInt;

    public CountingStats(char type) {
        super(type);
        kind = type;
    }

    /**
     * Width 8 keeps only a count, so its sum reads as 0, as does any unknown width.
     */
    @Override
    public long sumForWidth(int width) {
        switch (width) {
            case 1:
                return sumByte;
            case 2:
                return sumShort;
            case 4:
                return sumInt;
            default:
                return 0;
        }
    }

    public int countFor(int width) {
        switch (width) {
            case 1:
                return countByte;
            case 2:
                return countShort;
            case 4:
                return countInt;
            case 8:
                return countLong;
            default:
                return 0;
        }
    }

    /**
     * Widths other than 1, 2, 4 and 8 are ignored.
     */
    public void accumulate(int width, long value) {
        switch (width) {
            case 1:
                sumByte += value;
                countByte++;
                break;
            case 2:
                sumShort += value;
                countShort++;
                break;
            case 4:
                sumInt += value;
                countInt++;
                break;
            case 8:
                countLong++;
                break;
        }
    }

    /**
     * Appends [] so the names read as array types of the chosen width.
     */
    @Override
    public String typeNameFor(int width) {
        String base = super.typeNameFor(width);
        String result = base + "[]";
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }
}
