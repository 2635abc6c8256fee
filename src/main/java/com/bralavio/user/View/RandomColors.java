/*
 * Picks one colour at random from a fixed RGB table and returns it twice, each time with a
 * different alpha.
 */
package com.bralavio.user.View;

import android.support.annotation.ColorInt;

import java.util.Random;

public class RandomColors {
    @ColorInt
    private static final int[] COLORS = new int[]{
            0xE51C23, 0xE91E63, 0x9C27B0, 0x673AB7, 0x3F51B5, 0x5677FC, 0x03A9F4, 0x00BCD4,
            0x009688, 0x259B24, 0x8BC34A, 0x607D8B, 0xFFC107, 0xFF9800, 0xFF5722, 0x795548, 0x9E9E9E
    };

    private static Random random = new Random();

    /**
     * @return a random colour pair: opaque, and with reduced alpha
     */
    @ColorInt
    public static int[] randomColors() {
        int rollColor = random.nextInt(COLORS.length);
        // Entries have a zero alpha byte, so these subtractions wrap around: 0xE51C23 becomes
        // 0xFFE51C23 and 0x88E51C23, with the RGB bits unchanged.
        return new int[]{COLORS[rollColor] - 0x1000000, COLORS[rollColor] - 0x78000000};
    }

}
