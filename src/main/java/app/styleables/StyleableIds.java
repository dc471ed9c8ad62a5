/*
 * Holds fixed tables of int values as public static arrays: ninety-three numbered arrays written
 * as hex literals, and SPINNER, which is built from R.attr constants. Nothing is computed here.
 * Each array is filled once when the class initializes and is then read by position, so the order
 * of values is part of what callers rely on. Every nonempty literal array lists strictly ascending
 * values with no repeats. SPINNER instead keeps zeros in its unused slots and takes its values
 * from the generated R class, so it follows any change to R, while the literal arrays keep their
 * numbers regardless.
 */
package app.styleables;

import com.renvovia.alarmkur.R;

/**
 * Every field is a public static final array. The final modifier fixes only the reference, so an
 * element assigned through any field is seen by every reader of that field for the rest of the
 * process.
 */
public final class StyleableIds {

    /**
     * Values run in ascending numeric order, as in every nonempty literal array below. Inserting a
     * value at its sorted place moves each later entry up by one index, so any code that reads
     * these arrays by index must shift with it.
     */
    public static final int[] attrIds1 = new int[] {
        0x7f0301e4, 0x7f03023a, 0x7f030283
    };
    /**
     * Empty, like many arrays here. With length zero, any indexed read throws
     * ArrayIndexOutOfBoundsException and a loop over it runs no iterations. Each empty initializer
     * makes its own object, so two empty arrays here are never == to each other.
     */
    public static final int[] attrIds2 = new int[] {
    };
    /**
     * The single value at index 0 also opens attrIds37 and attrIds52. The arrays are not disjoint,
     * so a value does not point to just one array.
     */
    public static final int[] attrIds3 = new int[] {
        0x010100b3
    };
    public static final int[] attrIds4 = new int[] {
        0x0101013f
    };
    public static final int[] attrIds5 = new int[] {
    };
    public static final int[] attrIds6 = new int[] {
        0x7f030035, 0x7f030036, 0x7f030092, 0x7f030107, 0x7f030225, 0x7f030279
    };
    public static final int[] attrIds7 = new int[] {
        0x7f0300e2, 0x7f03012c
    };
    public static final int[] attrIds8 = new int[] {
        0x7f030023, 0x7f030024, 0x7f030025
    };
    public static final int[] attrIds9 = new int[] {
    };
    /**
     * Same six values in the same order as attrIds75, but the two are separate objects: == between
     * them is false, and a write to one leaves the other unchanged.
     */
    public static final int[] attrIds10 = new int[] {
        0x0101011c, 0x01010194, 0x01010195, 0x01010196, 0x0101030c, 0x0101030d
    };
    public static final int[] attrIds11 = new int[] {
        0x010100d0, 0x01010199
    };
    public static final int[] attrIds12 = new int[] {
        0x01010199, 0x01010449, 0x0101044a, 0x0101044b
    };
    public static final int[] attrIds13 = new int[] {
        0x010100d4, 0x0101048f, 0x01010540, 0x7f0300dc, 0x7f0300e3, 0x7f03017d
    };
    public static final int[] attrIds14 = new int[] {
        0x7f0301fa, 0x7f0301fb, 0x7f0301fc, 0x7f0301fd
    };
    public static final int[] attrIds15 = new int[] {
        0x7f03017a, 0x7f03017b
    };
    public static final int[] attrIds16 = new int[] {
        0x01010119, 0x7f0301f7, 0x7f03026d, 0x7f03026e
    };
    public static final int[] attrIds17 = new int[] {
        0x01010142, 0x7f03026a, 0x7f03026b, 0x7f03026c
    };
    public static final int[] attrIds18 = new int[] {
        0x01010034, 0x0101016d, 0x0101016e, 0x0101016f, 0x01010170, 0x01010392, 0x01010393
    };
    public static final int[] attrIds19 = new int[] {
    };
    public static final int[] attrIds20 = new int[] {
    };
    public static final int[] attrIds21 = new int[] {
        0x7f030196, 0x7f0301cb, 0x7f0301ee
    };
    public static final int[] attrIds22 = new int[] {
        0x7f030038, 0x7f0300eb, 0x7f0300ec, 0x7f0300ed, 0x7f0300ee, 0x7f03010d
    };
    public static final int[] attrIds23 = new int[] {
    };
    public static final int[] attrIds24 = new int[] {
        0x7f03003e, 0x7f03003f, 0x7f030041, 0x7f030042
    };
    public static final int[] attrIds25 = new int[] {
        0x7f03002a
    };
    public static final int[] attrIds26 = new int[] {
        0x0101013f, 0x01010140, 0x7f030069, 0x7f03006a, 0x7f03006b, 0x7f03006c, 0x7f03006d, 0x7f03006e, 0x7f0300bb, 0x7f0300bc, 0x7f0300bd, 0x7f0300be, 0x7f0300bf
    };
    public static final int[] attrIds27 = new int[] {
    };
    public static final int[] attrIds28 = new int[] {
        0x7f030073, 0x7f030082, 0x7f030083, 0x7f030084, 0x7f0301ec, 0x7f0301ed
    };
    public static final int[] attrIds29 = new int[] {
    };
    public static final int[] attrIds30 = new int[] {
        0x7f030143, 0x7f030144
    };
    public static final int[] attrIds31 = new int[] {
        0x010101a5, 0x0101031f, 0x7f03002b
    };
    public static final int[] attrIds32 = new int[] {
        0x01010107, 0x7f030067, 0x7f030068
    };
    /**
     * Shares with attrIds35 the run from 0x7f030145 to 0x7f030176, which in both skips 0x7f03016e;
     * that value sits in attrIds37 instead. This array also holds 0x7f0300b1 and 0x7f030179, which
     * attrIds35 lacks. Because attrIds35 has more low values in front, shared values sit at
     * different indexes: 0x7f03003b is index 5 here but index 27 there.
     */
    public static final int[] attrIds33 = new int[] {
        0x010100c4, 0x0101011f, 0x01010120, 0x0101013f, 0x01010140, 0x7f03003b, 0x7f03003c, 0x7f030070, 0x7f0300b1, 0x7f0300b2, 0x7f030145, 0x7f030146, 0x7f030147, 0x7f030148, 0x7f030149, 0x7f03014a, 0x7f03014b, 0x7f03014c, 0x7f03014d, 0x7f03014e, 0x7f03014f, 0x7f030150, 0x7f030151, 0x7f030152, 0x7f030153, 0x7f030154, 0x7f030155, 0x7f030156, 0x7f030157, 0x7f030158, 0x7f030159, 0x7f03015a, 0x7f03015b, 0x7f03015c, 0x7f03015d, 0x7f03015e, 0x7f03015f, 0x7f030160, 0x7f030161, 0x7f030162, 0x7f030163, 0x7f030164, 0x7f030165, 0x7f030166, 0x7f030167, 0x7f030168, 0x7f030169, 0x7f03016a, 0x7f03016b, 0x7f03016c, 0x7f03016d, 0x7f03016f, 0x7f030170, 0x7f030171, 0x7f030172, 0x7f030173, 0x7f030174, 0x7f030175, 0x7f030176, 0x7f030179
    };
    public static final int[] attrIds34 = new int[] {
        0x7f0300b3, 0x7f0300dd
    };
    public static final int[] attrIds35 = new int[] {
        0x010100c4, 0x010100d0, 0x010100dc, 0x010100f4, 0x010100f5, 0x010100f7, 0x010100f8, 0x010100f9, 0x010100fa, 0x0101011f, 0x01010120, 0x0101013f, 0x01010140, 0x0101031f, 0x01010320, 0x01010321, 0x01010322, 0x01010323, 0x01010324, 0x01010325, 0x01010326, 0x01010327, 0x01010328, 0x010103b5, 0x010103b6, 0x010103fa, 0x01010440, 0x7f03003b, 0x7f03003c, 0x7f030070, 0x7f0300b2, 0x7f030145, 0x7f030146, 0x7f030147, 0x7f030148, 0x7f030149, 0x7f03014a, 0x7f03014b, 0x7f03014c, 0x7f03014d, 0x7f03014e, 0x7f03014f, 0x7f030150, 0x7f030151, 0x7f030152, 0x7f030153, 0x7f030154, 0x7f030155, 0x7f030156, 0x7f030157, 0x7f030158, 0x7f030159, 0x7f03015a, 0x7f03015b, 0x7f03015c, 0x7f03015d, 0x7f03015e, 0x7f03015f, 0x7f030160, 0x7f030161, 0x7f030162, 0x7f030163, 0x7f030164, 0x7f030165, 0x7f030166, 0x7f030167, 0x7f030168, 0x7f030169, 0x7f03016a, 0x7f03016b, 0x7f03016c, 0x7f03016d, 0x7f03016f, 0x7f030170, 0x7f030171, 0x7f030172, 0x7f030173, 0x7f030174, 0x7f030175, 0x7f030176
    };
    public static final int[] attrIds36 = new int[] {
        0x7f03013b, 0x7f0301fe
    };
    public static final int[] attrIds37 = new int[] {
        0x010100b3, 0x7f030140, 0x7f030141, 0x7f030142, 0x7f03016e, 0x7f030177, 0x7f030178
    };
    public static final int[] attrIds38 = new int[] {
        0x7f030051, 0x7f030052
    };
    public static final int[] attrIds39 = new int[] {
    };
    public static final int[] attrIds40 = new int[] {
    };
    public static final int[] attrIds41 = new int[] {
        0x7f03003d
    };
    public static final int[] attrIds42 = new int[] {
        0x7f030136, 0x7f03017f
    };
    public static final int[] attrIds43 = new int[] {
        0x7f0300fa, 0x7f0300fb, 0x7f0300fc, 0x7f0300fd, 0x7f0300fe, 0x7f0300ff
    };
    public static final int[] attrIds44 = new int[] {
    };
    public static final int[] attrIds45 = new int[] {
        0x01010109, 0x01010200, 0x7f030103
    };
    public static final int[] attrIds46 = new int[] {
        0x01010003, 0x010100d0, 0x010100d1
    };
    public static final int[] attrIds47 = new int[] {
        0x01010003, 0x010100d1
    };
    public static final int[] attrIds48 = new int[] {
    };
    public static final int[] attrIds49 = new int[] {
        0x010101a5, 0x01010514
    };
    public static final int[] attrIds50 = new int[] {
        0x010100c4
    };
    public static final int[] attrIds51 = new int[] {
    };
    public static final int[] attrIds52 = new int[] {
        0x010100b3, 0x010100f4, 0x010100f5, 0x01010181
    };
    public static final int[] attrIds53 = new int[] {
        0x010102ac, 0x010102ad
    };
    public static final int[] attrIds54 = new int[] {
        0x7f03017c, 0x7f0301d8, 0x7f030227
    };
    public static final int[] attrIds55 = new int[] {
        0x7f03008a, 0x7f030128, 0x7f030129
    };
    public static final int[] attrIds56 = new int[] {
    };
    public static final int[] attrIds57 = new int[] {
        0x7f03021e, 0x7f03021f
    };
    public static final int[] attrIds58 = new int[] {
    };
    public static final int[] attrIds59 = new int[] {
        0x0101000e, 0x010100d0, 0x01010194, 0x010101de, 0x010101df, 0x010101e0
    };
    public static final int[] attrIds60 = new int[] {
    };
    public static final int[] attrIds61 = new int[] {
    };
    public static final int[] attrIds62 = new int[] {
    };
    public static final int[] attrIds63 = new int[] {
        0x01010176, 0x010102c9, 0x7f0301ba
    };
    public static final int[] attrIds64 = new int[] {
        0x7f0301f9
    };
    /**
     * A gap-free run, so index i holds 0x7f030197 + i. For example, index 10 holds 0x7f0301a1, and
     * the last index, 26, holds 0x7f0301b1.
     */
    public static final int[] attrIds65 = new int[] {
        0x7f030197, 0x7f030198, 0x7f030199, 0x7f03019a, 0x7f03019b, 0x7f03019c, 0x7f03019d, 0x7f03019e, 0x7f03019f, 0x7f0301a0, 0x7f0301a1, 0x7f0301a2, 0x7f0301a3, 0x7f0301a4, 0x7f0301a5, 0x7f0301a6, 0x7f0301a7, 0x7f0301a8, 0x7f0301a9, 0x7f0301aa, 0x7f0301ab, 0x7f0301ac, 0x7f0301ad, 0x7f0301ae, 0x7f0301af, 0x7f0301b0, 0x7f0301b1
    };
    public static final int[] attrIds66 = new int[] {
        0x7f0301bb, 0x7f0301be
    };
    public static final int[] attrIds67 = new int[] {
    };
    public static final int[] attrIds68 = new int[] {
        0x7f03012d
    };
    public static final int[] attrIds69 = new int[] {
        0x7f030040
    };
    public static final int[] attrIds70 = new int[] {
    };
    public static final int[] attrIds71 = new int[] {
        0x7f030064, 0x7f0300a1, 0x7f0301da
    };
    public static final int[] attrIds72 = new int[] {
        0x7f0301f0, 0x7f0301f1
    };
    public static final int[] attrIds73 = new int[] {
        0x0101011f, 0x7f0300dc, 0x7f030190
    };
    public static final int[] attrIds74 = new int[] {
    };
    /**
     * Same contents as attrIds10. A change meant for both lists has to be made in each of them,
     * since neither array reflects the other.
     */
    public static final int[] attrIds75 = new int[] {
        0x0101011c, 0x01010194, 0x01010195, 0x01010196, 0x0101030c, 0x0101030d
    };
    public static final int[] attrIds76 = new int[] {
        0x01010199
    };
    public static final int[] attrIds77 = new int[] {
        0x7f0300d4, 0x7f030113, 0x7f0301ea, 0x7f030287
    };
    public static final int[] attrIds78 = new int[] {
    };
    public static final int[] attrIds79 = new int[] {
        0x01010002, 0x010100f2, 0x0101014f
    };
    /**
     * The run from 0x7f03022e has gaps, so index i equals base + i only up to index 11
     * (0x7f030239). Index 12 already holds 0x7f03023b, because 0x7f03023a is left out; that value
     * appears in attrIds1. Further gaps after 0x7f030242 and 0x7f030245 shift the later indexes
     * again.
     */
    public static final int[] attrIds80 = new int[] {
        0x7f03022e, 0x7f03022f, 0x7f030230, 0x7f030231, 0x7f030232, 0x7f030233, 0x7f030234, 0x7f030235, 0x7f030236, 0x7f030237, 0x7f030238, 0x7f030239, 0x7f03023b, 0x7f03023c, 0x7f03023d, 0x7f03023e, 0x7f03023f, 0x7f030240, 0x7f030241, 0x7f030242, 0x7f030244, 0x7f030245, 0x7f030247, 0x7f030248, 0x7f030249
    };
    public static final int[] attrIds81 = new int[] {
    };
    public static final int[] attrIds82 = new int[] {
    };
    public static final int[] attrIds83 = new int[] {
    };
    public static final int[] attrIds84 = new int[] {
        0x01010034, 0x7f0300de, 0x7f0300df
    };
    public static final int[] attrIds85 = new int[] {
    };
    public static final int[] attrIds86 = new int[] {
        0x01010000, 0x010100da, 0x7f0301bc, 0x7f0301bd, 0x7f030265
    };
    public static final int[] attrIds87 = new int[] {
        0x010100d4, 0x7f030038, 0x7f030039
    };
    public static final int[] attrIds88 = new int[] {
        0x010100c4
    };
    public static final int[] attrIds89 = new int[] {
        0x010100d0, 0x010100f2, 0x010100f3
    };
    /**
     * Together with attrIds91 and attrIds92, this array covers every value from 0x7f0300a4 to
     * 0x7f0300af, and each of those twelve values appears in exactly one of the three arrays.
     * Moving a value between them changes both arrays' lengths and indexes.
     */
    public static final int[] attrIds90 = new int[] {
        0x7f0300a4, 0x7f0300a6, 0x7f0300a7, 0x7f0300ab, 0x7f0300ac, 0x7f0300ae
    };
    public static final int[] attrIds91 = new int[] {
        0x7f0300a5, 0x7f0300a9, 0x7f0300aa, 0x7f0300af
    };
    public static final int[] attrIds92 = new int[] {
        0x7f0300a8, 0x7f0300ad
    };
    /**
     * Another gap-free run, so index i holds 0x7f030201 + i; the last index, 28, holds 0x7f03021d.
     * The two values right after the run, 0x7f03021e and 0x7f03021f, are kept separately in
     * attrIds57.
     */
    public static final int[] attrIds93 = new int[] {
        0x7f030201, 0x7f030202, 0x7f030203, 0x7f030204, 0x7f030205, 0x7f030206, 0x7f030207, 0x7f030208, 0x7f030209, 0x7f03020a, 0x7f03020b, 0x7f03020c, 0x7f03020d, 0x7f03020e, 0x7f03020f, 0x7f030210, 0x7f030211, 0x7f030212, 0x7f030213, 0x7f030214, 0x7f030215, 0x7f030216, 0x7f030217, 0x7f030218, 0x7f030219, 0x7f03021a, 0x7f03021b, 0x7f03021c, 0x7f03021d
    };
    /**
     * Attributes of elements.Spinner, at the positions Spinner reads: 4 marketStyle, 6 showTitle,
     * 7 title. The other positions hold no attribute.
     */
    public static final int[] SPINNER = new int[] {
        0, 0, 0, 0, R.attr.marketStyle, 0, R.attr.showTitle, R.attr.title
    };
}
