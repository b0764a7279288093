/*
 * Turns a position into a colour from the app's colour array, or into a random opaque colour when
 * that fails.
 */
package abid.pricereminder.utils;

import abid.pricereminder.R;

import android.content.Context;
import android.graphics.Color;

import java.util.Random;

/**
 * Used to pick colour values from a configured source in the application resource file.
 */
public class ColourPicker {
    private static final Random random = new Random();

    public static int pickColour(Context context, int position) {
        String[] colours = context.getResources().getStringArray(R.array.colours);
        int colour;
        // Entries are stored without "#". A position past the end, a negative position (its index
        // exception is caught), or an entry that won't parse all fall back to a random colour, so
        // the same position can give different colours.
        if (position < colours.length) {
            try {
                colour = Color.parseColor("#" + colours[position]);
                return colour;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        colour = Color.argb(0xFF, random.nextInt(256), random.nextInt(256), random
                .nextInt(256));
        return colour;
    }
}
