/*
 * Wraps a MIDP Graphics with helpers for filled and outlined shapes, image regions, tiling,
 * clipping and bitmap text. Callers must assign the public graphics field before drawing. setColor
 * records the current color. The one-off color and clear methods paint with another color and then
 * restore the recorded one, so callers can mix them without resetting it. Region, transformed and
 * tiled image drawing, and icons, all go through drawImageRegionTransformed, which reports
 * drawRegion failures instead of throwing. Text is drawn glyph by glyph from a font image through
 * drawTextImage and drawChar, at a fixed seven-pixel advance, with inline icons taken from
 * GameState.iconImage.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Painter {

   /**
    * Must be assigned before any drawing method is called, since every method draws through it.
    */
   public Graphics graphics;
   /**
    * Last color set through setColor, with the alpha byte forced to opaque; the one-off color
    * methods restore Graphics to it afterwards.
    */
   private int color = 0;

   public final void setColor(int rgb) {
      // Graphics.setColor ignores the high byte, so the forced alpha only changes the stored
      // value.
      this.color = rgb | 0xff000000;
      this.graphics.setColor(rgb);
   }

   public final void fillCircle(int x, int y, int diameter) {
      this.graphics.fillArc(x, y, diameter, diameter, 0, 360);
   }

   public final void fillRect(int x, int y, int width, int height) {
      this.graphics.fillRect(x, y, width, height);
   }

   public final void fillRectWithColor(int x, int y, int width, int height, int rgb) {
      this.graphics.setColor(rgb);
      this.graphics.fillRect(x, y, width, height);
      this.graphics.setColor(this.color);
   }

   public final void drawRect(int x, int y, int width, int height) {
      this.graphics.drawRect(x, y, width, height);
   }

   public final void drawRectWithColor(int x, int y, int width, int height, int rgb) {
      this.graphics.setColor(rgb);
      this.graphics.drawRect(x, y, width, height);
      this.graphics.setColor(this.color);
   }

   public final void clearRect(int x, int y, int width, int height) {
      // Fills with black (0), then restores the stored color.
      this.graphics.setColor(0);
      this.graphics.fillRect(x, y, width, height);
      this.graphics.setColor(this.color);
   }

   public final void clearRectArray(int[] rect) {
      // rect holds x, y, width and height at indexes 0 to 3; any further entries are ignored.
      this.clearRect(rect[0], rect[1], rect[2], rect[3]);
   }

   public final void drawLine(int x1, int y1, int x2, int y2) {
      this.graphics.drawLine(x1, y1, x2, y2);
   }

   public final void drawLineWithColor(int x1, int y1, int x2, int y2, int rgb) {
      this.graphics.setColor(rgb);
      this.graphics.drawLine(x1, y1, x2, y2);
      this.graphics.setColor(this.color);
   }

   public final void drawImage(Image image, int x, int y) {
      // MIDP treats anchor 0 as TOP | LEFT, so x and y place the image's top-left corner.
      this.graphics.drawImage(image, x, y, 0);
   }

   public final void drawImageAnchored(Image image, int x, int y, int anchor) {
      this.graphics.drawImage(image, x, y, anchor);
   }

   public final void drawImageTransformed(Image image, int x, int y, int anchor, int transform) {
      // Draws the whole image through drawRegion so that a transform can be applied.
      this.drawImageRegionTransformed(image, 0, 0, image.getWidth(), image.getHeight(), x, y, anchor, transform);
   }

   public final void drawImageTiled(Image image, int x, int y, int width, int height, int transform) {
      this.drawImageTiled(image, 0, 0, image.getWidth(), image.getHeight(), x, y, width, height, transform);
   }

   public final void drawImageRegion(Image image, int srcX, int srcY, int width, int height, int x, int y) {
      this.drawImageRegionTransformed(image, srcX, srcY, width, height, x, y, 0, 0);
   }

   public final void drawImageRegionTransformed(Image image, int srcX, int srcY, int width, int height, int x, int y, int anchor, int transform) {
      try {
         this.graphics.drawRegion(image, srcX, srcY, width, height, transform, x, y, anchor);
      } catch (Exception e) {
         // Any exception from drawRegion, such as a region outside the image, is reported with
         // code 110 and swallowed, so the caller carries on drawing.
         App.reportError(e, 110);
      }
   }

   public final void drawImageTiled(Image image, int x, int y, int width, int height) {
      this.drawImageTiled(image, 0, 0, image.getWidth(), image.getHeight(), x, y, width, height, 0);
   }

   // Repeats the source region over the target area, cutting the last row and column to fit
   public final void drawImageTiled(Image image, int srcX, int srcY, int tileWidth, int tileHeight, int x, int y, int width, int height, int transform) {
      // Example: a 20x10 area with 8x8 tiles draws columns 8, 8 and 4 wide in a row 8 high, then
      // the same columns in a row 2 high; each cut tile shows the top-left part of the source
      // region.
      int bottom = y + height;
      int rowHeight;

      // rowHeight is assigned in the body before the update adds it, so the loop steps down by the
      // row just drawn.
      for(int tileY = y; tileY < bottom; tileY += rowHeight) {
         int right = x + width;
         rowHeight = Math.min(tileHeight, bottom - tileY);
         int columnWidth;

         for(int tileX = x; tileX < right; tileX += columnWidth) {
            columnWidth = Math.min(tileWidth, right - tileX);
            this.drawImageRegionTransformed(image, srcX, srcY, columnWidth, rowHeight, tileX, tileY, 0, transform);
         }
      }

   }

   public final void drawImageTiled(Image image, int srcX, int srcY, int tileWidth, int tileHeight, int x, int y, int width, int height) {
      this.drawImageTiled(image, srcX, srcY, tileWidth, tileHeight, x, y, width, height, 0);
   }

   public final void drawFrame(int topLeftColor, int bottomRightColor, int x, int y, int width, int height) {
      // Width and height shrink by one so the right and bottom lines fall on the last pixel inside
      // the area; with x 10 and width 5 the right line is at 14, not 15.
      --width;
      --height;
      // Goes through setColor rather than graphics.setColor, so the stored color is
      // bottomRightColor once this returns.
      this.setColor(topLeftColor);
      this.drawLine(x, y, x, y + height);
      this.drawLine(x, y, x + width, y);
      this.setColor(bottomRightColor);
      this.drawLine(x + width, y, x + width, y + height);
      this.drawLine(x, y + height, x + width, y + height);
   }

   public final void drawTextImage(Image font, TextBuffer text, int x, int y, int lineHeight, int anchor, int start, int count) {
      // A count of -1 means the whole buffer; the count is clamped to the characters after start
      // further down.
      if(count == -1) {
         count = text.length;
      }

      if(count != 0) {
         int textWidth = text.width(start, start + count, false);
         int lineX = x;
         // For RIGHT, x and lineX both move left by the width, so later lines start from the same
         // left edge; for HCENTER, lineX stays at the center so each new line can be re-centered
         // on it.
         if((anchor & Graphics.RIGHT) != 0) {
            x -= textWidth;
            lineX = x;
         } else if((anchor & Graphics.HCENTER) != 0) {
            // An odd width rounds the shift up: a width of 15 moves x left by 7 + 1 = 8.
            x -= textWidth / 2 + (textWidth & 1);
         }

         if((anchor & Graphics.BOTTOM) != 0) {
            // BOTTOM lifts the text by one line height whatever the line count; VCENTER lifts it
            // by half of all lines, e.g. 3 lines of 12 move y up by 18.
            y -= lineHeight;
         } else if((anchor & Graphics.VCENTER) != 0) {
            y -= lineHeight * text.lineCount() / 2;
         }

         // Limits the loop to characters that exist after start; the width above was measured
         // before this clamp.
         count = Math.min(count, text.length - start);
         int end = start + count;

         for(int index = start; index < end; ++index) {
            char ch;
            // Both '\n' and '|' break the line: y moves down by lineHeight, and centered text is
            // re-centered on the width measured from the next character to end.
            if((ch = text.charAt(index)) == '\n' || ch == '|') {
               y += lineHeight;
               if((anchor & Graphics.HCENTER) != 0) {
                  x = lineX - text.width(index + 1, end, false) / 2;
               } else {
                  x = lineX;
               }
            } else if(ch != ' ' && ch != '\u00a0') {
               // a backslash followed by 'A'..'O' draws an icon instead of the character
               if(ch == '\\' && index + 1 < end) {
                  // The escape and its character share one cell because index skips past the
                  // escape; a backslash that is the last character is drawn as itself.
                  ++index;
                  char escaped = text.charAt(index);
                  int icon;
                  // 'A' to 'O' give icons 0 to 14, e.g. backslash C draws icon 2; any other
                  // escaped character is drawn from the font.
                  if((icon = escaped - 'A') >= 0 && icon < 15) {
                     this.drawIcon(icon, x, y, 0);
                  } else {
                     this.drawChar(font, escaped, x, y);
                  }
               } else {
                  this.drawChar(font, ch, x, y);
               }

               // Every drawn cell, whether glyph or icon, advances seven pixels, as do spaces and
               // no-break spaces.
               x += 7;
            } else {
               x += 7;
            }
         }

      }
   }

   // The font image is a grid of 9x12 cells, 16 per row
   public final void drawChar(Image font, char ch, int x, int y) {
      // glyphInfo supplies the glyph cell at [0] with its x and y offsets at [1] and [2], and an
      // accent cell at [3] with its offsets at [4] and [5].
      int[] glyph = TextBuffer.glyphInfo(ch);
      int cell = glyph[0];
      int accentCell = glyph[3];
      // Only cells 0 to 143, the 16 x 9 grid, are valid; a glyph or accent outside that range is
      // replaced by cell 30 with no accent.
      if(cell < 0 || cell >= 144 || accentCell < 0 || accentCell >= 144) {
         cell = 30;
         accentCell = 0;
      }

      int glyphX = x + glyph[1];
      // Only this character's glyph is nudged two more pixels right; its accent offset is
      // unchanged.
      if(ch == '\u00ed') {
         glyphX += 2;
      }

      // The column is cell & 15 and the row is cell >> 4; e.g. cell 37 is column 5, row 2, read
      // from source (45, 24).
      this.drawImageRegion(font, 9 * (cell & 15), ((cell & 240) >> 4) * 12, 9, 12, glyphX, y + glyph[2]);
      // An accent cell of 0 means no accent is drawn.
      if(accentCell != 0) {
         this.drawImageRegion(font, (accentCell & 15) * 9, ((accentCell & 240) >> 4) * 12, 9, 12, x + glyph[4], y + glyph[5]);
      }

   }

   public final void drawTextBox(TextBuffer text, int centerX, int y, int padding, int fillColor, int borderColor) {
      int textWidth = text.width();
      // Height is 10 pixels per line plus padding on both sides. Example: width 40, one line,
      // padding 3, centerX 100, y 50 fills x 77..123, y 47..63 and puts the border one pixel
      // outside, at x 76..124, y 46..64.
      int boxHeight = (text.lineCount() << 1) * 5 + (padding << 1);
      int left = centerX - textWidth / 2 - padding;
      int top = y - padding;
      int right = left + (textWidth + (padding << 1));
      int bottom = top + boxHeight;
      this.setColor(fillColor);
      this.fillRect(left, top, textWidth + (padding << 1) + 1, boxHeight + 1);
      // The stored color is left as borderColor after this call.
      this.setColor(borderColor);
      --left;
      ++right;
      --top;
      ++bottom;
      this.drawLine(left, top, right, top);
      this.drawLine(right, top, right, bottom);
      this.drawLine(left, bottom, right, bottom);
      this.drawLine(left, top, left, bottom);
      // The text is centered one pixel left of centerX and one pixel below y.
      this.drawText(text, centerX - 1, y + 1, Graphics.HCENTER);
   }

   public final void drawIcon(int icon, int x, int y, int anchor) {
      // Icons are 12x12 cells stacked in one column of the icon image, so icon n is read from y =
      // 12n.
      this.drawImageRegionTransformed(GameState.iconImage, 0, icon * 12, 12, 12, x, y, anchor, 0);
   }

   public final void drawPanel(int x, int y, int anchor) {
      this.drawLabel(x, y, anchor, true);
   }

   public final void drawLabel(int x, int y, int anchor, boolean selected) {
      // Borrows a shared TextBuffer and fills it with one special character chosen by selected. It
      // draws that character as text and releases the buffer only after drawing.
      TextBuffer text = TextBuffer.acquireLast();
      text.setLength(0);
      if(selected) {
         text.append('\u008a');
      } else {
         text.append('\u0084');
      }

      this.drawText(text, x, y, anchor);
      text.release();
   }

   public final void drawRgb(int[] rgbData, int offset, int scanLength, int x, int y, int width, int height, boolean processAlpha) {
      this.graphics.drawRGB(rgbData, offset, scanLength, x, y, width, height, processAlpha);
   }

   public final void setClipRect(int x, int y, int width, int height) {
      // clipRect intersects with the current clip, so it can only shrink it.
      this.graphics.clipRect(x, y, width, height);
   }

   public final void resetClip() {
      // Works in the current translated coordinates and ignores the x and y of the screen bounds,
      // unlike resetClipToDefault.
      this.graphics.setClip(0, 0, GameState.screenBounds[2], GameState.screenBounds[3]);
   }

   public final void clipToArray(int[] rect) {
      // Undoing the translation first makes setClip use absolute coordinates; the final translate
      // makes later drawing relative to the rectangle's top-left corner.
      this.graphics.translate(-this.graphics.getTranslateX(), -this.graphics.getTranslateY());
      this.graphics.setClip(rect[0], rect[1], rect[2], rect[3]);
      this.graphics.translate(rect[0], rect[1]);
   }

   public final void clipToRect(int x, int y, int width, int height) {
      // Same steps as clipToArray, with the rectangle passed as separate arguments.
      this.graphics.translate(-this.graphics.getTranslateX(), -this.graphics.getTranslateY());
      this.graphics.setClip(x, y, width, height);
      this.graphics.translate(x, y);
   }

   public final void resetClipToDefault() {
      // Clips to the screen bounds and moves the origin to their x and y.
      this.clipToArray(GameState.screenBounds);
   }

   public final void drawText(TextBuffer text, int x, int y, int anchor) {
      // Uses the game font with 12-pixel lines across the whole buffer.
      this.drawTextImage(GameState.fontImage, text, x, y, 12, anchor, 0, text.length);
   }

   public final void drawTextRange(TextBuffer text, int x, int y, int anchor, int start, int count) {
      this.drawTextImage(GameState.fontImage, text, x, y, 12, anchor, start, count);
   }

   public final void drawTextRange(TextBuffer text, int x, int y, int lineHeight, int anchor, int start, int count) {
      this.drawTextImage(GameState.fontImage, text, x, y, lineHeight, anchor, start, count);
   }
}
