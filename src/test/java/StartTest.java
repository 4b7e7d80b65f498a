/*
 * Checks the state the MIDlet reaches once Host has shown the loading screen: the chosen language,
 * the loading message, and pixels of the screen painted to an offscreen image, such as the text,
 * the message box and the progress bar. Other tests drive the language choice through
 * TextBuffer.init with a faked microedition.locale property, and through key presses on the
 * language menu. Each restores English in a finally block, because the screen and the TextBuffer
 * fields are static and the other test classes share them.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.Test;

// The start, the language choice and menu, the loading bar
public class StartTest extends Host {

   static int[] paintScreen() {
      // screenBounds[2] and [3] hold the width and height, and the returned pixels are row-major,
      // so (x,y) is rgb[y * w + x].
      int w = GameState.screenBounds[2], h = GameState.screenBounds[3];
      Image image = Image.createImage(w, h);
      GameState.screen.paint(image.getGraphics());
      int[] rgb = new int[w * h];
      image.getRGB(rgb, 0, w, 0, 0, w, h);
      return rgb;
   }

   @Test
   public void startShowsLoadingScreenInPhoneLanguage() {
      assertSame(GameState.screen, Display.getDisplay(App.midlet).getCurrent());
      assertEquals(0, TextBuffer.locale);
      assertFalse(TextBuffer.noLocale);
      assertEquals("Loading...", message(GameState.messageSection, GameState.messageId));
      int w = GameState.screenBounds[2], h = GameState.screenBounds[3];
      int[] rgb = paintScreen();
      // The centre is white text, 38 pixels left of it lies the 0x0000a0 box, and x 4 on that row
      // stays black.
      assertEquals(0xffffff, rgb[h / 2 * w + w / 2] & 0xffffff);
      assertEquals(0x0000a0, rgb[h / 2 * w + w / 2 - 38] & 0xffffff);
      assertEquals(0, rgb[h / 2 * w + 4] & 0xffffff);
      // The bar grows 8 pixels a step and wraps at the screen width. With 3 steps it is 24 wide:
      // pixel 23 on row h - 4 is green and pixel 24 is black. The bar > 0 check keeps bar - 1 a
      // valid index.
      int bar = GameState.loadingSteps * 8 % w;
      assertTrue(GameState.loadingSteps >= 3 && bar > 0);
      assertEquals(0x00c000, rgb[(h - 4) * w + bar - 1] & 0xffffff);
      assertEquals(0, rgb[(h - 4) * w + bar] & 0xffffff);
   }

   @Test
   public void readingInChunksMovesTheBarEachChunk() throws Exception {
      int before = GameState.loadingSteps;
      // Reading 25000 bytes moves the bar 3 steps, and one more setLoading(true) adds a fourth.
      Store.readChunked(new ByteArrayInputStream(new byte[25000]), 25000, true);
      assertEquals(before + 3, GameState.loadingSteps);
      GameState.setLoading(true);
      assertEquals(before + 4, GameState.loadingSteps);
   }

   static int choose(String phoneLocale) {
      // Pending paints are flushed first. locale is then set to -1 so that init picks a language
      // again instead of keeping the current one.
      GameState.screen.serviceRepaints();
      System.setProperty("microedition.locale", phoneLocale);
      TextBuffer.locale = -1;
      TextBuffer.init();
      return TextBuffer.noLocale ? -1 : TextBuffer.locale;
   }

   @Test
   public void languageIsChosenFromThePhoneLocale() {
      try {
         // A bare code, a prefixed code and a code with a region all map to index 2. An unknown
         // code sets noLocale and falls back to index 0.
         assertEquals(2, choose("de"));
         assertEquals("Laden...", message(0, 0));
         assertEquals(2, choose("auto-de"));
         assertEquals(2, choose("de-AT"));
         assertEquals(-1, choose("xx"));
         assertEquals(0, TextBuffer.locale);
      } finally {
         choose("en");
      }
   }

   @Test
   public void languageMenuSwitchesAndKeeps() {
      GameState screen = GameState.screen;
      int w = GameState.screenBounds[2], h = GameState.screenBounds[3];
      // the selection cursor, left of the language's name
      int cursor = (h / 2 - 5 + 1) * w + w / 2 - 49 / 2 - 16 + 1;
      TextBuffer.noLocale = true;
      try {
         assertEquals("English", message(16, 0));
         assertEquals(0xffffff, paintScreen()[cursor] & 0xffffff);
         // Each press switches the language at once. RIGHT goes from 0 to 1, and LEFT wraps from 0
         // to 3. FIRE then clears noLocale, and the loading message shows in the chosen language.
         screen.keyPressed(screen.getKeyCode(Canvas.RIGHT));
         assertEquals(1, TextBuffer.locale);
         assertEquals("Chargement...", message(0, 0));
         screen.keyPressed(screen.getKeyCode(Canvas.LEFT));
         screen.keyPressed(screen.getKeyCode(Canvas.LEFT));
         assertEquals(3, TextBuffer.locale);
         assertEquals("Espa\u00f1ol", message(16, 0));
         screen.keyPressed(screen.getKeyCode(Canvas.FIRE));
         assertFalse(TextBuffer.noLocale);
         assertEquals("Cargando...", message(GameState.messageSection, GameState.messageId));
      } finally {
         TextBuffer.noLocale = false;
         TextBuffer.setLocale(0);
         screen.serviceRepaints();
      }
   }
}
