/*
 * Loading-screen canvas whose state is static and shared with App. Paint draws a centered message
 * chosen by section and id, or a language prompt with a panel while no locale is chosen. It also
 * draws a green bar that grows 8 pixels per setLoading call. LEFT and RIGHT cycle through four
 * locales, and FIRE confirms the choice.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameState extends Canvas {

   public static GameState screen;
   public static Image fontImage;
   public static Image iconImage;
   // {x, y, width, height} of the screen
   public static int[] screenBounds;
   public static short messageSection;
   public static short messageId;
   public static int loadingSteps = 0;
   private final Painter painter = new Painter();

   public GameState() {
      // Size is read only here, and paint uses these stored values.
      screenBounds = new int[] {0, 0, this.getWidth(), this.getHeight()};

      try {
         fontImage = Image.createImage("/font.png");
         iconImage = Image.createImage("/icons.png");
      } catch (IOException e) {
         // On failure the images stay null and construction goes on.
         App.reportError(e, 666);
      }
   }

   public static final void setMessage(short section, short id) {
      messageSection = section;
      messageId = id;
      screen.repaint();
   }

   // One step of the loading bar; now draws the screen before returning
   public static final void setLoading(boolean now) {
      ++loadingSteps;
      screen.repaint();
      if(now) {
         screen.serviceRepaints();
      }
   }

   protected final void paint(Graphics g) {
      int width = screenBounds[2];
      int height = screenBounds[3];
      this.painter.graphics = g;
      this.painter.clearRect(0, 0, width, height);
      // Released after drawing, below.
      TextBuffer text = TextBuffer.acquire();
      if(TextBuffer.noLocale) {
         TextBuffer.formatMessage((short)16, (short)0, text);
         // Panel sits 16 pixels left of the centered text; width 240 and text width 100 give x =
         // 120 - 50 - 16 = 54.
         this.painter.drawPanel(width / 2 - text.width() / 2 - 16, height / 2 - 5, 0);
      } else {
         TextBuffer.formatMessage(messageSection, messageId, text);
      }

      // Moves up 6 pixels per line to keep text centered; height 320 with 3 lines gives y = 142.
      this.painter.drawTextBox(text, width / 2, height / 2 - text.lineCount() * 6, 4, 0x0000a0, 0xffffff);
      text.release();
      // With 5 steps and width 240 the bar is 40 pixels; at 30 steps it wraps to 0.
      this.painter.fillRectWithColor(0, height - 6, loadingSteps * 8 % width, 4, 0x00c000);
   }

   protected final void keyPressed(int keyCode) {
      if(TextBuffer.noLocale) {
         int action = this.getGameAction(keyCode);
         if(action == LEFT) {
            // Adding 3 modulo 4 steps back without going negative, so locale 0 becomes 3.
            TextBuffer.setLocale((TextBuffer.locale + 3) % 4);
         } else if(action == RIGHT) {
            TextBuffer.setLocale((TextBuffer.locale + 1) % 4);
         } else if(action == FIRE) {
            TextBuffer.noLocale = false;
            this.repaint();
         }
      }
   }
}
