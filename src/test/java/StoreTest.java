/*
 * Exercises Store in three parts: the little-endian readers over an in-memory buffer, the seek
 * table and record readers over the table resource, and the record-store save helpers. Errors that
 * Store only prints are caught through Host.console and recognised by their "Error N" code. The
 * failed-save test also checks the message the loading screen is given.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

// Resource data (the test's own /tables.bin) and saves
public class StoreTest extends Host {

   @Test
   public void littleEndianReaders() throws Exception {
      byte[] data = {1, 2, 3, 4, (byte)0xfe, (byte)0xff, (byte)0x80, 5, 6, 7, 8, 9};
      // readChunk loads 12 bytes, and the readers then consume them in turn: 01 02 03 04 gives
      // 0x04030201, FE FF gives -2, and 0x80 reads as 128. readShortAt takes an offset, so offset
      // 7 reads bytes 05 and 06 as 0x0605.
      Store.readChunk(new ByteArrayInputStream(data), 12);
      assertEquals(0x04030201, Store.readLeInt());
      assertEquals(-2, Store.readLeShort());
      assertEquals(0x80, Store.readUnsignedByte());
      assertEquals(0x0605, Store.readShortAt(7));
      int[] ints = new int[2];
      // The slice FE FF 80 05 comes back zero-extended, 0xfffe rather than -2.
      Store.readLeShortsAsInts(new ByteArrayInputStream(data, 4, 4), ints, 0, 2);
      assertArrayEquals(new int[] {0xfffe, 0x0580}, ints);
   }

   // Makes the open table stream deliver one byte a read, as some streams do
   static void trickle() throws Exception {
      // Replaces Store's private static stream with one that returns at most one byte per read, so
      // a record reader passes only if it keeps reading until its array is full.
      Field field = Store.class.getDeclaredField("tablefile");
      field.setAccessible(true);
      field.set(null, new FilterInputStream((InputStream)field.get(null)) {
         public int read(byte[] b, int off, int len) throws IOException {
            return super.read(b, off, Math.min(len, 1));
         }
      });
   }

   @Test
   public void seekTableReadsRecordsInOrder() throws Exception {
      // The table lists record 0 as 3 bytes, record 1 as 2 shorts and record 2 as 1 int.
      Store.loadSeekTable();
      assertEquals(3, Store.recordByteLength(0));
      assertEquals(2, Store.recordShortCount(1));
      assertEquals(1, Store.recordIntCount(2));
      byte[] bytes = new byte[3];
      short[] shorts = new short[2];
      int[] ints = new int[1];
      Store.openTableStream();
      trickle();
      Store.readRecordBytes(bytes, 0);
      Store.readRecordShorts(shorts, 1);
      Store.readRecordInts(ints, 2);
      Store.closeTableStream();
      assertArrayEquals(new byte[] {1, 2, 3}, bytes);
      assertArrayEquals(new short[] {-2, 300}, shorts);
      assertArrayEquals(new int[] {70000}, ints);
      Store.openTableStream();
      // Once record 2 has been read, asking for record 0 on the same open stream prints Error 77
      // instead of reading it.
      Store.readRecordInts(ints, 2);
      assertTrue(console(() -> Store.readRecordBytes(bytes, 0)).contains("Error 77"));
      Store.closeTableStream();
   }

   static byte[] load(String name) throws Exception {
      DataInputStream in = Store.readRecordStream(name);
      byte[] data = new byte[in.available()];
      in.readFully(data);
      return data;
   }

   /**
    * The timeout makes the test fail instead of hanging if a store operation blocks.
    */
   @Test(timeout = 10000)
   public void savesAreReplacedAndDeleted() throws Exception {
      Store.saveRecord("save", new byte[] {1, 2, 3});
      assertTrue(Store.storeExists("save"));
      assertArrayEquals(new byte[] {1, 2, 3}, load("save"));
      // A second save replaces the record: only the single byte 4 remains.
      Store.saveRecord("save", new byte[] {4});
      assertArrayEquals(new byte[] {4}, load("save"));
      Store.deleteStore("save");
      assertFalse(Store.storeExists("save"));
      // clearStore on a name that does not exist still leaves an empty store under it.
      Store.clearStore("empty");
      assertTrue(Store.storeExists("empty"));
      Store.deleteStore("empty");
      RecordStore open = Store.openStore("open", true);
      // A store that is still open is not deleted and Error 81 is printed; after closeStore the
      // delete succeeds.
      assertTrue(console(() -> Store.deleteStore("open")).contains("Error 81"));
      Store.closeStore(open);
      Store.deleteStore("open");
      assertFalse(Store.storeExists("open"));
   }

   @Test
   public void failedSaveShowsTheErrorAtOnce() {
      int steps = GameState.loadingSteps;
      try {
         // A null name prints Error 83, moves the loading bar one step and puts the formatted
         // error on screen. The finally block clears the arguments and the message so that later
         // tests start clean.
         assertTrue(console(() -> Store.saveRecord(null, new byte[1])).contains("Error 83"));
         assertEquals(steps + 1, GameState.loadingSteps);
         assertEquals("Cannot save. Error 83", message(GameState.messageSection, GameState.messageId));
      } finally {
         TextBuffer.resetArgs();
         GameState.setMessage((short)0, (short)0);
         GameState.screen.serviceRepaints();
      }
   }
}
