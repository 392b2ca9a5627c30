/*
 * Models a named list of ARGB colors and converts it to and from the JASC-PAL text format. It can
 * also build a sorted color list from the non-transparent pixels of a bitmap. Writing emits a
 * three-line header and then one "r g b" line per color. Reading checks the same header and parses
 * color lines until the declared count is reached, then names the palette after the file. A fixed
 * 32-color palette serves as the built-in default.
 */
package com.cyrebex.pixelmaker.domain;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.common.io.Closer;
import com.google.common.io.Files;
import com.google.common.io.LineProcessor;
import com.google.common.primitives.Ints;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import lombok.SneakyThrows;

public class Palette {
    private String name;
    private List<Integer> colors;

    public Palette(String name, Integer... colors) {
        this.name = name;
        this.colors = new ArrayList<Integer>(Arrays.asList(colors));
    }

    /**
     * The caller's list itself is stored, so later changes to it show in the palette; the varargs
     * constructor instead copies its colors into a new ArrayList.
     */
    public Palette(String name, List<Integer> colors) {
        this.name = name;
        this.colors = colors;
    }

    /**
     * Collects each distinct color with nonzero alpha, so fully transparent pixels are skipped and
     * duplicates collapse in the set; a null bitmap gives an empty, immutable list.
     */
    public static List<Integer> extractColorsFromBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return Collections.emptyList();
        } else {
            Set<Integer> colorSet = new HashSet<Integer>();
            for (int x = 0; x < bitmap.getWidth(); ++x) {
                for (int y = 0; y < bitmap.getHeight(); ++y) {
                    int colorAtPixel = bitmap.getPixel(x, y);
                    if (Color.alpha(colorAtPixel) != 0) {
                        colorSet.add(colorAtPixel);
                    }
                }
            }
            List<Integer> colorList = new ArrayList<Integer>(colorSet);
            // These two arrays are reused by every comparison instead of being allocated per call.
            final float[] lhsHSV = new float[3];
            final float[] rhsHSV = new float[3];
            Collections.sort(colorList, new Comparator<Integer>() {
                @Override
                public int compare(Integer lhs, Integer rhs) {
                    Color.colorToHSV(lhs, lhsHSV);
                    Color.colorToHSV(rhs, rhsHSV);
                    // Orders by hue first, then by brightness (HSV value); saturation is never
                    // compared. Every gray converts to hue 0, so white and black sort together
                    // with the reds, black before white.
                    if (lhsHSV[0] != rhsHSV[0]) {
                        return lhsHSV[0] > rhsHSV[0] ? 1 : -1;
                    } else {
                        return (int) Math.signum(lhsHSV[2] - rhsHSV[2]);
                    }
                }
            });
            return colorList;
        }
    }

    public String getName() {
        return name;
    }

    public List<Integer> getColors() {
        return colors;
    }

    public static Palette db32Palette() {
        return new Palette("DawnBringer(DB) 32",
                Color.rgb(0, 0, 0),
                Color.rgb(34, 32, 52),
                Color.rgb(69, 40, 60),
                Color.rgb(102, 57, 49),
                Color.rgb(143, 86, 59),
                Color.rgb(223, 113, 38),
                Color.rgb(217, 160, 102),
                Color.rgb(238, 195, 154),
                Color.rgb(251, 242, 54),
                Color.rgb(153, 229, 80),
                Color.rgb(106, 190, 48),
                Color.rgb(55, 148, 110),
                Color.rgb(75, 105, 47),
                Color.rgb(82, 75, 36),
                Color.rgb(50, 60, 57),
                Color.rgb(63, 63, 116),
                Color.rgb(48, 96, 130),
                Color.rgb(91, 110, 225),
                Color.rgb(99, 155, 255),
                Color.rgb(95, 205, 228),
                Color.rgb(203, 219, 252),
                Color.rgb(255, 255, 255),
                Color.rgb(155, 173, 183),
                Color.rgb(132, 126, 135),
                Color.rgb(105, 106, 106),
                Color.rgb(89, 86, 82),
                Color.rgb(118, 66, 138),
                Color.rgb(172, 50, 50),
                Color.rgb(217, 87, 99),
                Color.rgb(215, 123, 186),
                Color.rgb(143, 151, 74),
                Color.rgb(138, 111, 48));
    }

    /**
     * For a palette of black and white, the output lines are "JASC-PAL", "0100", "2", "0 0 0" and
     * "255 255 255". Alpha is dropped because only red, green and blue are written.
     */
    @SneakyThrows
    public void toPalFile(File destFile) throws IOException {
        // Guava's Closer closes the writer in finally, and through rethrow it keeps the first
        // exception rather than one raised while closing.
        Closer closer = Closer.create();
        try {
            BufferedWriter writer = closer.register(new BufferedWriter(new FileWriter(destFile)));
            writer.write("JASC-PAL");
            writer.newLine();
            writer.write("0100");
            writer.newLine();
            writer.write(String.valueOf(colors.size()));
            writer.newLine();
            for (Integer color : colors) {
                writer.write(Color.red(color) + " " + Color.green(color) + " " + Color.blue(color));
                writer.newLine();
            }
            writer.flush();
        } catch (Throwable e) {
            throw closer.rethrow(e);
        } finally {
            closer.close();
        }
    }

    /**
     * Every parsed color gets full alpha, since Color.rgb builds opaque colors.
     */
    @SneakyThrows
    public static Palette fromPalFile(File sourceFile) throws IOException {
        final List<Integer> colors = new ArrayList<Integer>();
        Files.readLines(sourceFile, Charset.defaultCharset(),
                new LineProcessor<Object>() {
                    private Pattern spaceSplit = Pattern.compile(" ");
                    private int colorCount;
                    private int lineIndex;

                    @Override
                    public boolean processLine(String line) throws IOException {
                        if (lineIndex == 0 && !"JASC-PAL".equals(line)) {
                            throw new PaletteException("Unknown palette format (not JASC-PAL):" + line);
                        }
                        if (lineIndex == 1 && !"0100".equals(line)) {
                            throw new PaletteException("Unknown palette format (not JASC-PAL version 0100):" + line);
                        }
                        // The count must parse as an integer from 1 to 256; it caps how many color
                        // lines are read, and any lines after that are ignored.
                        if (lineIndex == 2) {
                            Integer colorCount = Ints.tryParse(line);
                            if (colorCount != null && colorCount >= 1 && colorCount <= 256) {
                                this.colorCount = colorCount;
                            } else {
                                throw new PaletteException("Invalid color count in palette:" + line);
                            }
                        }
                        // The index is advanced before this check. The third header line (index 2)
                        // becomes 3 and is not parsed, while the first color line (index 3)
                        // becomes 4 and is parsed.
                        lineIndex++;
                        if (lineIndex > 3) {
                            Integer color = parseColor(line);
                            if (Color.BLACK == color && colors.contains(color)) {
                                return false; //a repeated black entry ends reading
                            }
                            colors.add(color);
                            // Returning false stops Guava from passing further lines; with a count
                            // of 2, reading stops right after the second color even if the file
                            // has more.
                            if (colors.size() >= colorCount) {
                                return false;
                            }
                        }
                        return true;
                    }

                    private Integer parseColor(String line) throws PaletteException {
                        // Splits on a single space, so components need exactly one space between
                        // them; "0  0 0" splits into four parts and is rejected.
                        String[] rgbColors = spaceSplit.split(line);
                        if (rgbColors.length != 3) {
                            throw new PaletteException("Expected 3 colors on line:" + line);
                        }
                        Integer red = Ints.tryParse(rgbColors[0]);
                        Integer green = Ints.tryParse(rgbColors[1]);
                        Integer blue = Ints.tryParse(rgbColors[2]);
                        if (red == null || green == null || blue == null) {
                            throw new PaletteException("Invalid colors on line:" + line);
                        }
                        return Color.rgb(red, green, blue);
                    }

                    @Override
                    public Object getResult() {
                        return null;
                    }
                });
        // If the file ends before the declared count, the palette holds only the colors read so
        // far.
        return new Palette(sourceFile.getName(), colors);
    }

    /**
     * Extends IOException, so format errors leave through the same throws path as read failures.
     */
    static class PaletteException extends IOException {
        PaletteException(String s) {
            super(s);
        }
    }
}
