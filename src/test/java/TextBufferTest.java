/*
 * Checks message formatting with queued arguments, the error codes raised for bad formatting, word
 * wrapping with bars as line breaks, in-place edits and the buffer pool. The argument queue is
 * static, so clearArgs empties it after every test.
 */
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

// Localized messages, text editing and layout
public class TextBufferTest extends Host {

   @After
   public void clearArgs() {
      TextBuffer.resetArgs();
   }

   @Test
   public void messagesFillTheirArguments() {
      TextBuffer.addIntArg(83);
      // Message 1/36 takes one argument: the int 83 gives "Error 83", and a packed message id
      // gives the text of message 0/0.
      assertEquals("Cannot save. Error 83", message(1, 36));
      TextBuffer.resetArgs();
      TextBuffer.addMessage((short)TextBuffer.packId((short)0, (short)0));
      TextBuffer text = new TextBuffer(64);
      TextBuffer.formatPacked(TextBuffer.packId((short)1, (short)36), text);
      assertEquals("Cannot save. Error Loading...", text(text));
   }

   @Test
   public void messageErrors() {
      TextBuffer.addStringArg("x");
      // A string argument for section 3 fails with 85, an id of 300 with 84, and message 1/36 with
      // no argument with 86. These are thrown, whereas too many arguments only print Error 50.
      assertEquals("Error 85", failure(() -> message(3, 0)));
      assertEquals("Error 84", failure(() -> message(1, 300)));
      TextBuffer.resetArgs();
      assertEquals("Error 86", failure(() -> message(1, 36)));
      String console = console(() -> {
         for(int i = 0; i < 50; ++i) {
            TextBuffer.addCharArg('a');
         }
      });
      assertTrue(console.contains("Error 50"));
   }

   @Test
   public void wrapBreaksAtSpacesHyphensAndBars() {
      TextBuffer text = buffer("one two three-four|five six");
      // Each character is 7 pixels wide. At 8 characters a line, a space turns into a bar, and a
      // broken hyphen stays with a bar added after it, giving four lines. The widest line, "five
      // six", is 8 * 7 pixels.
      assertEquals(27, text.wrap(8));
      assertEquals("one two|three-|four|five six", text(text));
      assertEquals(4, text.lineCount());
      assertEquals(8 * 7, text.width());
      assertEquals(6 * 7, text.width(8, -1, false));
      // an unbroken hyphen is removed
      text = buffer("one two three-four|five six");
      // At 12 characters "threefour" fits on one line, so the hyphen that was not used for a break
      // is dropped.
      text.wrap(12);
      assertEquals("one two|threefour|five six", text(text));
      // a word wider than the line keeps a line to itself
      text = buffer("well-known words");
      text.wrap(4);
      assertEquals("well-|known|words", text(text));
   }

   @Test
   public void editing() {
      TextBuffer text = buffer("  ab  ");
      text.trim();
      assertEquals("ab", text(text));
      // Inserting at index 1 gives "a-305b". delete(1, 4) then removes the four characters "-305",
      // leaving "ab" before the chained insert and appends.
      text.insertInt(-305, 1);
      assertEquals("a-305b", text(text));
      assertEquals(1, text.indexOf("-30"));
      assertEquals(-1, text.indexOf("-3b"));
      text.delete(1, 4).insert('x', 0).append('-').append("y");
      assertEquals("xab-y", text(text));
      text.removeHyphens();
      assertEquals("xaby", text(text));
   }

   @Test
   public void poolHandsOutFreeBuffers() {
      // acquire and acquireLast hand out two different buffers. release empties a buffer and
      // returns it to the pool, so the next acquire gets the same one back.
      TextBuffer first = TextBuffer.acquire();
      TextBuffer last = TextBuffer.acquireLast();
      assertNotSame(first, last);
      first.append('a');
      first.release();
      assertEquals(0, first.length);
      assertSame(first, TextBuffer.acquire());
      first.release();
      last.release();
   }
}
