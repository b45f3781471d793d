/*
 * Draws text from a bitmap font resource: a file holding a line-height byte, a table of 4-byte
 * glyph records, then one PNG image with every glyph. load reads the whole file, fills glyphInfo
 * from the records and builds one image per colour palette, rewriting the image's palette bytes
 * each time. drawString checks the anchor and measures the text with a spacing of 1 to place it.
 * drawText then draws the shared image once per character, clipped to that glyph's cell, using the
 * image picked by setImageIndex.
 */
import com.me4android.me4android.Me4Android;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 画像でフォントクラス
 */
public final class ImageFont extends FontBase {

    /**
     * Indexed by character code; each entry is {x of the glyph in the image, glyph width, row of
     * the glyph}, the row counted in lineHeight units. Codes without a record stay null.
     */
    private final int[][] glyphInfo;
    private Image[] images;
    private int[][] palettes;
    /**
     * Which of images is drawn; starts at 0, the first palette image or the single image decoded
     * as stored.
     */
    private int imageIndex;
    private final int lineHeight;

    private ImageFont(String filename, int[][] palettes) throws IOException {
        InputStream is = Me4Android.getResourceAsStream(getClass(), filename);
        if (is == null) {
            throw new IOException();
        }

        int fileSize = 0;
        // available() and a single read may each give less than the whole file: read to its end.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] chunk = new byte[1024];
            for (int n = is.read(chunk); n != -1; n = is.read(chunk)) {
                out.write(chunk, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] buffer = out.toByteArray();
        fileSize = buffer.length;
        
        if (is != null) {
            try {
                is.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        
        // The first byte is the height of every glyph row, used both as the cell height and as the
        // step between rows.
        lineHeight = buffer[0];

        int i;
        glyphInfo = new int[255][];
        // Records are read four bytes at a time from offset 1 until the next four bytes are the
        // start of the PNG signature; i is then the image's first byte. Example: with 3 records, i
        // stops at 13.
        for (i = 1;
                (buffer[i] & 0xff) != 0x89
                || (buffer[i + 1] & 0xff) != 0x50
                || (buffer[i + 2] & 0xff) != 0x4e
                || (buffer[i + 3] & 0xff) != 0x47; i += 4) {
            // A later record for the same code replaces an earlier one; the three value bytes are
            // read unsigned, 0 to 255.
            glyphInfo[buffer[i]] = new int[3];
            glyphInfo[buffer[i]][0] = buffer[i + 1] & 0xff;
            glyphInfo[buffer[i]][1] = buffer[i + 2] & 0xff;
            glyphInfo[buffer[i]][2] = buffer[i + 3] & 0xff;
        }

        // The image part is copied out so it can be decoded and recoloured on its own.
        byte[] data = new byte[fileSize - i];
        System.arraycopy(buffer, i, data, 0, fileSize - i);

        // The same data array is passed for every palette and may be rewritten in place, so each
        // call starts from the bytes the previous one left.
        if (palettes != null) {
            images = new Image[palettes.length];
            this.palettes = palettes;
            for (int j = 0; j < images.length; j++) {
                images[j] = loadPaletteImage(data, palettes[j]);
            }
        } else {
            images = new Image[1];
            // Without palettes the image is decoded as stored, and palettes stays null.
            images[0] = Image.createImage(data, 0, data.length);
        }
    }

    private int measureWidth(String string, int spacing) {
        int width = 0;
        // Width sums each glyph width plus spacing, then drops the spacing after the last glyph:
        // widths 5 and 6 with spacing 1 give 6 + 7 - 1 = 12. A character with no record (null
        // entry, or code 255 or above) throws, is logged and adds nothing; an empty string gives
        // -spacing.
        for (int i = 0; i < string.length(); i++) {
            try {
                width += glyphInfo[string.charAt(i) & 0x7FFFFFFF][1] + spacing;
            } catch (RuntimeException ex) {
                System.out.println("'" + string.charAt(i) + "' cannot be found in the font.");
            }
        }
        return width - spacing;
    }

    /**
     * The only way to build a font; throws IOException when the resource cannot be opened.
     */
    public static ImageFont load(String filename, int[][] palettes) throws IOException {
        return new ImageFont(filename, palettes);
    }

    private static Image loadPaletteImage(byte[] data, int[] palette) {
        try {
            // Scans for the palette chunk type; offset ends just past it, at the first colour
            // byte.
            int offset = 0;
            while (true) {
                // No PLTE chunk found: offset 0 makes the length read below fail.
                if (offset >= data.length) {
                    offset = 0;
                    break;
                }
                if (data[offset] == 0x50
                        && data[offset + 1] == 0x4c
                        && data[offset + 2] == 0x54
                        && data[offset + 3] == 0x45) {
                    offset += 4;
                    break;
                }
                offset++;
            }

            int length = 0;
            // Reads the four bytes before the chunk type as a big-endian length: with offset 40
            // those are bytes 32 to 35, and i = 3 shifts byte 32 left by 24.
            for (int i = 3; i >= 0; i--) {
                length |= (data[offset - 5 - i] & 0xff) << (i << 3);
            }

            // The palette must have exactly length / 3 entries of three bytes each, so a
            // two-colour palette needs a length of 6 to 8. Any mismatch, like a missing chunk,
            // falls to the empty catch and the image is decoded with its colours unchanged.
            if (length / 3 != palette.length) {
                throw new IndexOutOfBoundsException();
            }

            int[] colors = new int[palette.length];
            for (int i = 0; i < palette.length; i++) {
                colors[i] = (data[i * 3 + offset] & 0xff) << 16
                        | (data[i * 3 + offset + 1] & 0xff) << 8
                        | (data[i * 3 + offset + 2] & 0xff);
            }

            // Bytes are rewritten only when some colour differs, which also skips the Crc32 call.
            boolean isSame = true;
            for (int i = 0; i < palette.length; i++) {
                isSame &= colors[i] == palette[i];
            }

            if (isSame == false) {
                for (int i = 0; i < palette.length; i++) {
                    data[i * 3 + offset] = (byte) (palette[i] >> 16);
                    data[i * 3 + offset + 1] = (byte) (palette[i] >> 8);
                    data[i * 3 + offset + 2] = (byte) (palette[i]);
                }
                // Crc32 is handed the chunk's data offset and length after the colours change.
                Crc32.appendCrc32(data, offset, length);
            }
        } catch (IndexOutOfBoundsException ex) {
        }

        return Image.createImage(data, 0, data.length);
    }

    private void drawText(Graphics g, String string, int x, int y, int spacing) {
        // The caller's clip is saved so each glyph can narrow it, and it is restored after the
        // loop.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        int offsetX = 0;

        for (int i = 0; i < string.length(); i++) {
            try {
                int[] region = new int[]{clipX, clipY, clipWidth, clipHeight};

                int srcX = region[0];
                int srcY = region[1];
                int srcW = region[2];
                int srcH = region[3];
                int dstX = x + offsetX;
                int dstY = y;
                int dstW = glyphInfo[string.charAt(i) & 0x7FFFFFFF][1];
                int dstH = lineHeight;

                // The new clip is the overlap of the caller's clip and the glyph's cell (width
                // from glyphInfo, height lineHeight), so nothing outside either is drawn.
                region = new int[4];
                region[0] = srcX > dstX ? srcX : dstX;
                region[1] = srcY > dstY ? srcY : dstY;
                region[2] = (srcX + srcW) >= (dstX + dstW) ? (dstX + dstW) : (srcX + srcW);
                region[2] -= region[0];
                region[3] = (srcY + srcH) >= (dstY + dstH) ? (dstY + dstH) : (srcY + srcH);
                region[3] -= region[1];

                g.setClip(region[0], region[1], region[2], region[3]);
                // The whole image is shifted so the glyph's column and row land on the cell: glyph
                // {40, 8, 2} with lineHeight 16 drawn at (10, 20) places the image at (-30, -12),
                // and the clip shows only its 8 by 16 cell.
                g.drawImage(images[imageIndex],
                        x + offsetX - glyphInfo[string.charAt(i) & 0x7FFFFFFF][0],
                        y - glyphInfo[string.charAt(i) & 0x7FFFFFFF][2] * lineHeight,
                        Graphics.TOP | Graphics.LEFT);
                // Advance is glyph width plus spacing; a character without a record is logged and
                // does not advance.
                offsetX += glyphInfo[string.charAt(i) & 0x7FFFFFFF][1] + spacing;
            } catch (RuntimeException ex) {
                System.out.println("'" + string.charAt(i) + "'" + "(" + i + ")" + " cannot be found in the font.");
            }
        }
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public final void setImageIndex(int index) {
        // Bounded by the palettes passed to load, so it needs a font that was loaded with
        // palettes.
        if (index >= palettes.length || index < 0) {
            throw new IndexOutOfBoundsException();
        }

        imageIndex = index;
    }

    public final void drawString(Graphics g, String string, int x, int y, int anchor) {
        int width, height;

        /* The horizontal anchor points may only be:
         * Graphics.LEFT + Graphics.RIGHT + Graphics.HCENTER */
        switch (anchor & (Graphics.LEFT + Graphics.RIGHT + Graphics.HCENTER)) {
            case Graphics.LEFT: // horizontal anchor points
            case Graphics.RIGHT:
            case Graphics.HCENTER:
                break;
            // Exactly one horizontal and one vertical anchor bit must be set; no bit, several bits
            // or BASELINE throw.
            default:
                throw new IllegalArgumentException();
        }

        /* The vertical anchor points may only be:
         * Graphics.TOP + Graphics.BOTTOM + Graphics.VCENTER */
        switch (anchor & (Graphics.TOP + Graphics.BOTTOM + Graphics.VCENTER)) {
            case Graphics.TOP: // vertical anchor points
            case Graphics.BOTTOM:
            case Graphics.VCENTER:
                break;
            default:
                throw new IllegalArgumentException();
        }

        /* Calculate X coord. */
        width = measureWidth(string, 1);
        // RIGHT moves x left by the whole width, HCENTER by half of it rounded down (width 41
        // moves x back 20); LEFT leaves x.
        x += (anchor & Graphics.RIGHT) != 0
                ? -width
                : (anchor & Graphics.HCENTER) != 0
                ? -(width >> 1) : 0;

        /* Calculate Y coord. */
        height = lineHeight; // fonts are same height.
        // Likewise BOTTOM lifts y by the full line height and VCENTER by half of it; TOP leaves y.
        y += (anchor & Graphics.BOTTOM) != 0
                ? -height
                : (anchor & Graphics.VCENTER) != 0
                ? -(height >> 1) : 0;

        /* Draw the string. */
		drawText(g, string, x, y, 1);
    }
}
