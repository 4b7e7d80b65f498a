/*
 * Draws on a fresh 100 by 60 mutable image through a Painter and reads single pixels back, to
 * check where shapes, tiled images, clipped fills and bitmap-font text begin and end. Before each
 * test, canvas() binds the painter to the image's Graphics and clears it, so any pixel a drawing
 * call does not reach reads as 0. pixel() drops the alpha byte so that expectations compare plain
 * 24-bit RGB.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

// Shapes, images and bitmap-font text on a mutable image
public class PainterTest extends Host {

   static final int WHITE = 0xffffff, RED = 0xff0000, BLUE = 0x0000ff;
   Image image;
   Painter painter;

   @Before
   public void canvas() {
      image = Image.createImage(100, 60);
      painter = new Painter();
      painter.graphics = image.getGraphics();
      painter.clearRect(0, 0, 100, 60);
   }

   int pixel(int x, int y) {
      int[] rgb = new int[1];
      image.getRGB(rgb, 0, 1, x, y, 1, 1);
      // getRGB returns ARGB, so the mask strips alpha and an opaque red pixel compares equal to
      // RED.
      return rgb[0] & 0xffffff;
   }

   @Test
   public void shapesKeepThePaintersColour() {
      painter.setColor(RED);
      // The colour passed here must not become the painter's current colour: the later fillRect
      // still has to come out RED.
      painter.fillRectWithColor(0, 0, 10, 10, BLUE);
      painter.fillRect(20, 0, 10, 10);
      assertEquals(BLUE, pixel(5, 5));
      assertEquals(RED, pixel(25, 5));
      // The asserts expect WHITE in the frame's first column (x 40) and BLUE in its last column (x
      // 49), with nothing at x 50, so a width of 10 spans columns 40 to 49.
      painter.drawFrame(WHITE, BLUE, 40, 0, 10, 10);
      assertEquals(WHITE, pixel(40, 5));
      assertEquals(BLUE, pixel(49, 5));
      assertEquals(0, pixel(50, 5));
   }

   @Test
   public void tilingCutsTheLastRowAndColumn() {
      int[] tile = new int[16];
      for(int i = 0; i < 16; ++i) {
         // Column 0 of each 4-pixel row is red and columns 1 to 3 are blue.
         tile[i] = i % 4 == 0 ? 0xffff0000 : 0xff0000ff;
      }
      // The tiles start at x 2, 6 and 10 and cover a 10 by 6 area from (2,2). The third tile
      // column keeps only 2 columns, red at x 10 and blue at x 11, with x 12 empty. The second
      // tile row keeps only rows 6 and 7, with y 8 empty.
      painter.drawImageTiled(Image.createRGBImage(tile, 4, 4, false), 0, 0, 4, 4, 2, 2, 10, 6, 0);
      assertEquals(RED, pixel(2, 2));
      assertEquals(RED, pixel(10, 7));
      assertEquals(BLUE, pixel(11, 7));
      assertEquals(0, pixel(12, 7));
      assertEquals(0, pixel(11, 8));
   }

   @Test
   public void clipToRectClipsAndTranslates() {
      painter.setColor(WHITE);
      // The later 20 by 20 fill lands only inside x and y 10 to 14.
      painter.clipToRect(10, 10, 5, 5);
      painter.fillRect(0, 0, 20, 20);
      assertEquals(WHITE, pixel(10, 10));
      assertEquals(WHITE, pixel(14, 14));
      assertEquals(0, pixel(9, 10));
      assertEquals(0, pixel(15, 15));
   }

   @Test
   public void textAnchorsLinesAndIcons() {
      // Right-anchored at x 50, "ab" is expected to start at x 36, 14 pixels or 7 per character to
      // the left; centred at x 50 below, it starts 7 pixels left at x 43.
      painter.drawText(buffer("ab"), 50, 0, Graphics.RIGHT);
      assertEquals(WHITE, pixel(36, 0));
      assertEquals(0, pixel(35, 0));
      painter.drawText(buffer("ab"), 50, 20, Graphics.HCENTER);
      assertEquals(WHITE, pixel(43, 20));
      assertEquals(0, pixel(42, 20));
      painter.drawText(buffer(" |a"), 0, 30, 0);
      assertEquals(0, pixel(0, 41));
      assertEquals(WHITE, pixel(0, 42));
      // The backslash sequence draws a red block from (80,0) to (91,11) instead of glyphs.
      painter.drawText(buffer("\\B"), 80, 0, 0);
      assertEquals(RED, pixel(80, 0));
      assertEquals(RED, pixel(91, 11));
   }

   @Test
   public void accentIsDrawnOverItsLetter() {
      // a font whose cells have their number as colour; accents (121..125) only in their top 3 rows
      int[] font = new int[144 * 108];
      for(int i = 0; i < font.length; ++i) {
         // The font image is 16 cells of 9 pixels across and 9 rows of 12 pixels down; cell is row
         // * 16 + column. Each cell's number is stored in the green byte, and accent cells 121 to
         // 125 are transparent below their third pixel row.
         int cell = i / 144 / 12 * 16 + i % 144 / 9;
         font[i] = cell >= 121 && cell <= 125 && i / 144 % 12 >= 3 ? 0 : 0xff000000 | cell << 8;
      }
      Image fontImage = Image.createRGBImage(font, 144, 108, true);
      painter.drawTextImage(fontImage, buffer("e\u00e9"), 0, 0, 12, 0, 0, -1);
      // A plain letter uses cell 'e' - 33. The accented letter starts 7 pixels right, with accent
      // cell 122 in its top rows and cell 136 showing beneath the accent at y 5.
      assertEquals('e' - 33, pixel(0, 0) >> 8);
      assertEquals(122, pixel(7, 0) >> 8);
      assertEquals(136, pixel(7, 5) >> 8);
   }

   @Test
   public void textBoxFramesTheText() {
      // The asserts expect the RED edge to start at (38,15), the BLUE fill from (39,16), and WHITE
      // text around the anchor at (50,21).
      painter.drawTextBox(buffer("ab"), 50, 20, 4, BLUE, RED);
      assertEquals(RED, pixel(38, 15));
      assertEquals(BLUE, pixel(39, 16));
      assertEquals(WHITE, pixel(50, 21));
      assertEquals(0, pixel(37, 15));
   }
}
