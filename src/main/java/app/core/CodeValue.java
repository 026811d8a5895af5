package app.core;

public final class CodeValue {
    /**
     * Consecutive codes from 1 to 41, except that CODE_33 is absent. Each name holds its value.
     */
    public static final Integer CODE_1 = 1, CODE_2 = 2, CODE_3 = 3, CODE_4 = 4, CODE_5 = 5, CODE_6 = 6, CODE_7 = 7, CODE_8 = 8, CODE_9 = 9, CODE_10 = 10, CODE_11 = 11, CODE_12 = 12, CODE_13 = 13, CODE_14 = 14, CODE_15 = 15, CODE_16 = 16, CODE_17 = 17, CODE_18 = 18, CODE_19 = 19, CODE_20 = 20, CODE_21 = 21, CODE_22 = 22, CODE_23 = 23, CODE_24 = 24, CODE_25 = 25, CODE_26 = 26, CODE_27 = 27, CODE_28 = 28, CODE_29 = 29, CODE_30 = 30, CODE_31 = 31, CODE_32 = 32, CODE_34 = 34, CODE_35 = 35, CODE_36 = 36, CODE_37 = 37, CODE_38 = 38, CODE_39 = 39, CODE_40 = 40, CODE_41 = 41;
}
