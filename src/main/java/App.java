/*
 * Entry point: the first startApp call creates the GameState canvas, shows the first message and
 * advances the loading bar once before text setup, once between it and seek-table loading, and
 * once after. Further calls return at once. Static helpers open classpath resources and print
 * numbered errors, and fail also throws. onLocaleReady puts the canvas on the display.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class App extends MIDlet {

   public static App midlet;

   protected final void startApp() {
      if(midlet != null) {
         return;
      }

      midlet = this;
      // Must be set before setMessage and setLoading, since both call screen.repaint().
      GameState.screen = new GameState();
      GameState.setMessage((short)0, (short)0);
      GameState.setLoading(false);
      TextBuffer.init();
      GameState.setLoading(false);
      Store.loadSeekTable();
      GameState.setLoading(false);
   }

   protected final void pauseApp() {
   }

   protected final void destroyApp(boolean unconditional) {
   }

   public static final InputStream openResource(String name) {
      return App.class.getResourceAsStream(name);
   }

   public static final void reportError(Throwable e, int code) {
      System.out.println("Error " + code + ": " + e);
   }

   public static final void reportError(int code) {
      System.out.println("Error " + code);
   }

   // Callers go on as if this never returns
   public static final void fail(int code) {
      reportError(code);
      throw new RuntimeException("Error " + code);
   }

   public static final void onLocaleReady() {
      Display.getDisplay(midlet).setCurrent(GameState.screen);
   }
}
