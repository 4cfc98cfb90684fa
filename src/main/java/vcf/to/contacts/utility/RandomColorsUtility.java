/*
 * Hands out a badge colour chosen uniformly at random from ten fixed dark shades parsed once into
 * a static table. Each instance draws from its own Random, so calls need no particular order.
 */
package vcf.to.contacts.utility;

import android.graphics.Color;

import java.util.Random;

/**
 * Badge colours dark enough for a white letter on them.
 */
public class RandomColorsUtility {

    private static final int[] COLORS = {
            Color.parseColor("#C62828"), Color.parseColor("#AD1457"), Color.parseColor("#6A1B9A"),
            Color.parseColor("#283593"), Color.parseColor("#1565C0"), Color.parseColor("#00695C"),
            Color.parseColor("#2E7D32"), Color.parseColor("#EF6C00"), Color.parseColor("#4E342E"),
            Color.parseColor("#37474F")
    };

    private final Random random = new Random();

    public int getColor() {
        return COLORS[random.nextInt(COLORS.length)];
    }
}
