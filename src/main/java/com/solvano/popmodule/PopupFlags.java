package com.solvano.popmodule;

/**
 * Value constants only intended for use within this library.
 */

public interface PopupFlags {
    /**
     * Each value is a single distinct bit, so combinations stay distinguishable.
     */
    int FLAG_32 = 32; //1 << 5
    int FLAG_64 = 64; //1 << 6
    int FLAG_128 = 128; //1 << 7
    int FLAG_256 = 256; //1 << 8
    int FLAG_512 = 512; //1 << 9
}
