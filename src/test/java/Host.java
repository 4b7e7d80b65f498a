import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.microemu.app.Headless;

// Starts the MIDlet once in MicroEmulator's headless host, inside this JVM
public class Host {

   static {
      // Set before the MIDlet starts so it picks English, which the tests expect as locale 0 and
      // "Loading...".
      System.setProperty("microedition.locale", "en");
      // Runs once per JVM; every test class extends Host, so all of them share this one started
      // MIDlet.
      Headless.main(new String[] {"--usesystemclassloader", "App"});
   }

   // Waits until the start has shown the loading screen and drawn it
   @BeforeClass
   public static void start() throws InterruptedException {
      // Polls at most 100 times 50 ms, about 5 s, then goes on even if the screen never appeared.
      for(int i = 0; i < 100 && Display.getDisplay(App.midlet).getCurrent() != GameState.screen; ++i) {
         Thread.sleep(50);
      }
      // Forces the pending first paint so tests see a drawn screen.
      GameState.screen.serviceRepaints();
   }

   static TextBuffer buffer(String s) {
      return new TextBuffer(256).append(s);
   }

   static String text(TextBuffer buffer) {
      StringBuilder out = new StringBuilder();
      for(int i = 0; i < buffer.length; ++i) {
         out.append(buffer.charAt(i));
      }
      return out.toString();
   }

   static String message(int section, int id) {
      TextBuffer buffer = new TextBuffer(256);
      TextBuffer.formatMessage((short)section, (short)id, buffer);
      return text(buffer);
   }

   // What App.reportError printed while the job ran
   static String console(Runnable job) {
      PrintStream old = System.out;
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      System.setOut(new PrintStream(out, true));
      try {
         job.run();
      } finally {
         // Restored in finally so a throwing job cannot leave output captured.
         System.setOut(old);
      }
      return out.toString();
   }

   // The message of the exception that App.fail threw
   static String failure(Runnable job) {
      try {
         job.run();
      } catch (RuntimeException e) {
         return e.getMessage();
      }
      // Null means the job finished without throwing.
      return null;
   }
}
