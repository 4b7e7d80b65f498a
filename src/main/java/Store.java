/*
 * Reads game data from bundled resources and keeps save data in MIDP record stores. Every binary
 * read goes through one shared 10240-byte buffer: readChunk fills it from a stream and resets
 * bufferpos, then the read methods decode little-endian values from it and advance the cursor. A
 * chunk must therefore be fully decoded before the next read or writeInt overwrites it.
 * /tables.bin starts with 17 record end offsets, which loadSeekTable loads; openTableStream,
 * seekRecord or the readRecord methods, and closeTableStream then walk that file strictly forward.
 * saveRecord replaces a store with a single record, readRecordStream reads it back, and failures
 * are reported through App.reportError.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class Store {
   public static int header = 1;
   /**
    * Read cursor into buffer; readChunk sets it to 0 and each read method advances it by the bytes
    * it decodes.
    */
   public static int bufferpos = 0;
   /**
    * Shared scratch space for all reads and for writeInt; its size caps each chunk at 10240 bytes,
    * 5120 shorts or 2560 ints.
    */
   public static final byte[] buffer = new byte[10240];
   /**
    * End offset of each of the 17 records in /tables.bin, counted from just after the 68-byte
    * offset table; record 0 starts at 0 and record i at recordpositions[i - 1].
    */
   private static int[] recordpositions = new int[17];
   /**
    * Position in tablefile, measured from the same origin; seekRecord and the readRecord methods
    * keep it in step.
    */
   private static int filepos;
   private static InputStream tablefile;
   /**
    * Set by openStore: 0 none, 1 store full, 2 invalid record ID, 3 any other failure.
    */
   public static int errorcode = 0;

   public static final void readBytes(InputStream stream, byte[] data, int offset, int length) throws IOException {
      // Loops because read may return fewer bytes than asked; each call fills the next part,
      // starting at offset + length - remaining.
      for(int remaining = length; remaining > 0; remaining -= stream.read(data, offset + length - remaining, remaining)) {
         ;
      }

   }

   public static final void readUnsignedBytesAsShorts(InputStream stream, short[] values, int offset, int count) throws IOException {
      while(count > 0) {
         // Reads at most one buffer at a time; e.g. 25000 values take chunks of 10240, 10240 and
         // 4520.
         int chunk = 10240 > count?count:10240;
         count -= chunk;
         readChunk(stream, chunk);

         while(--chunk >= 0) {
            values[offset++] = readUnsignedByte();
         }
      }

   }

   public static final void readScaledBytesAsShorts(InputStream stream, short[] values, int offset, int count) throws IOException {
      while(count > 0) {
         int chunk = 10240 > count?count:10240;
         count -= chunk;
         readChunk(stream, chunk);

         while(--chunk >= 0) {
            values[offset++] = readScaledByte();
         }
      }

   }

   public static final void readLeShorts(InputStream stream, short[] values, int offset, int count) throws IOException {
      while(count > 0) {
         // Each short takes two bytes, so a chunk holds at most 5120 values.
         int chunk = 5120 > count?count:5120;
         count -= chunk;
         readChunk(stream, chunk * 2);

         while(--chunk >= 0) {
            values[offset++] = readLeShort();
         }
      }

   }

   public static final void readLeShortsAsInts(InputStream stream, int[] values, int offset, int count) throws IOException {
      while(count > 0) {
         int chunk = 5120 > count?count:5120;
         count -= chunk;
         readChunk(stream, chunk * 2);

         while(--chunk >= 0) {
            // Same layout as readLeShorts but zero-extended, giving 0 to 65535 instead of negative
            // values.
            values[offset++] = readLeUnsignedShort();
         }
      }

   }

   public static final void readLeInts(InputStream stream, int[] values, int offset, int count) throws IOException {
      while(count > 0) {
         // Four bytes per int, so at most 2560 values per chunk.
         int chunk = 2560 > count?count:2560;
         count -= chunk;
         readChunk(stream, chunk * 4);

         while(--chunk >= 0) {
            values[offset++] = readLeInt();
         }
      }

   }

   public static final void skipChunk(InputStream stream, int expected) throws IOException {
      // Reads and discards four bytes; expected is not compared with them.
      readChunk(stream, 4);
   }

   public static final void readHeader(InputStream stream) throws IOException {
      // Consumes the four-byte value that writeHeader emits.
      skipChunk(stream, 0xcafebabe);
   }

   public static final void writeInt(OutputStream stream, int value) throws IOException {
      // Writes the least significant byte first, matching readLeInt; the bytes pass through
      // buffer, so any undecoded chunk there is lost.
      buffer[0] = (byte)(value & 255);
      buffer[1] = (byte)(value >> 8 & 255);
      buffer[2] = (byte)(value >> 16 & 255);
      buffer[3] = (byte)(value >> 24 & 255);
      stream.write(buffer, 0, 4);
   }

   public static final void writeHeader(OutputStream stream) throws IOException {
      writeInt(stream, 0xcafebabe);
   }

   public static final void readChunk(InputStream stream, int length) throws IOException {
      // Filling always starts at buffer[0], so length must not exceed 10240.
      bufferpos = 0;
      readBytes(stream, buffer, 0, length);
   }

   // Reads past the given number of bytes, one buffer at a time
   public static final void readChunked(InputStream stream, int length, boolean updateLoading) throws IOException {
      for(int position = 0; position < length; position += 10240) {
         // The last chunk is cut to what remains: 12000 bytes are skipped as 10240 and 1760, with
         // GameState.setLoading(false) called after each chunk when updateLoading is set.
         readChunk(stream, position + 10240 > length ? length - position : 10240);
         if(updateLoading) {
            GameState.setLoading(false);
         }
      }

   }

   public static final byte readByte() {
      byte value = buffer[bufferpos];
      ++bufferpos;
      return value;
   }

   public static final short readUnsignedByte() {
      // Masking with 255 undoes sign extension, so bytes read as 0 to 255.
      short value = (short)(buffer[bufferpos] & 255);
      ++bufferpos;
      return value;
   }

   public static final short readShortAt(int position) {
      // Reads at an absolute position and leaves bufferpos unchanged.
      return (short)((buffer[position] & 255) + (buffer[position + 1] << 8 & 0xff00));
   }

   public static final short readLeShort() {
      // Little-endian: bytes 0x34 and 0x12 give 0x1234; the cast to short makes values above 32767
      // negative.
      short value = (short)((buffer[bufferpos] & 255) + (buffer[bufferpos + 1] << 8 & 0xff00));
      bufferpos += 2;
      return value;
   }

   public static final int readLeUnsignedShort() {
      int value = (buffer[bufferpos] & 255) + (buffer[bufferpos + 1] << 8 & 0xff00);
      bufferpos += 2;
      return value;
   }

   public static final int readLeInt() {
      // Each byte is masked after shifting, so sign extension from a negative byte cannot spill
      // into the higher bits.
      int value = buffer[bufferpos + 3] << 24 & 0xff000000 | buffer[bufferpos + 2] << 16 & 0xff0000 | buffer[bufferpos + 1] << 8 & 0xff00 | buffer[bufferpos] & 255;
      bufferpos += 4;
      return value;
   }

   public static final short readScaledByte() {
      // The unsigned byte is multiplied by 8, e.g. 255 becomes 2040.
      short value = (short)((buffer[bufferpos] & 255) << 3);
      ++bufferpos;
      return value;
   }

   // Returns (id, offset, length) triples; each length comes from the offset of the following entry
   public static final int[] loadTable(String name) throws IOException {
      InputStream stream = App.openResource(name);
      // The resource starts with a 2-byte little-endian count of entries to store, then 5-byte
      // entries of a 1-byte id and a 4-byte offset, then one closing entry.
      readChunk(stream, 2);
      short count = readLeShort();
      int[] table = new int[count * 3];
      int index = 0;

      do {
         // Sized by the entries still to store, capped at 10240 bytes or 2048 entries; entries
         // with id -1 do not count, so extra chunks may be read.
         int remaining = (count - index) * 5;
         int chunk = remaining > 10240 ? 10240 : remaining;
         readChunk(stream, chunk);

         for(int position = 0; position < chunk; position += 5) {
            byte id = readByte();
            int offset = readLeInt();
            // Each offset closes the previous stored entry, whose length becomes this offset minus
            // its own; the first entry must have offset 0, since otherwise index * 3 - 1 is -1.
            if(offset != 0) {
               table[index * 3 - 1] = offset - table[index * 3 - 2];
            }

            // An id of -1 is not stored, but its offset above still ended the previous entry's
            // length.
            if(id != -1) {
               table[index * 3 + 0] = id;
               table[index * 3 + 1] = offset;
               ++index;
            }
         }
      } while(index != count);

      // Reads the closing entry: its id is ignored and its offset ends the last length. Example:
      // count 2, entries (3, 0) and (7, 120) and a closing offset of 300 give 3, 0, 120, 7, 120,
      // 180.
      readChunk(stream, 5);
      readByte();
      table[index * 3 - 1] = readLeInt() - table[index * 3 - 2];
      stream.close();
      return table;
   }

   public static final void loadSeekTable() {
      InputStream stream = App.openResource("/tables.bin");

      try {
         // 68 bytes are the 17 four-byte little-endian end offsets.
         readChunk(stream, 68);

         for(int i = 0; i < recordpositions.length; ++i) {
            recordpositions[i] = readLeInt();
         }

         stream.close();
         System.gc();
      } catch (IOException e) {
         App.reportError(e, 77);
      }
   }

   public static final void openTableStream() throws IOException {
      InputStream stream = App.openResource("/tables.bin");
      // Skips the offset table so that filepos 0 matches the origin of recordpositions; the stream
      // stays open in tablefile until closeTableStream.
      readChunked(stream, 68, false);
      filepos = 0;
      tablefile = stream;
   }

   public static final void seekRecord(int record) throws IOException {
      int position;
      // Record 0 starts at 0, and every other record at the previous record's end.
      if(record > 0) {
         position = recordpositions[record - 1];
      } else {
         position = 0;
      }

      // The stream only moves forward, so after each openTableStream records must be read in
      // increasing order.
      if(position < filepos) {
         throw new IOException("seekTable seeking backwards");
      } else {
         // Reads and discards the gap; the readRecord methods then advance filepos past the data
         // they consume.
         readChunked(tablefile, position - filepos, false);
         filepos = position;
      }
   }

   public static final void closeTableStream() throws IOException {
      // Must follow openTableStream; tablefile is null afterwards.
      tablefile.close();
      tablefile = null;
      System.gc();
   }

   public static final int recordByteLength(int record) {
      // Subtracts the 4-byte count stored ahead of each record's data. Example: end offsets 104
      // and 304 give record 0 100 bytes and record 1 196 bytes, which recordShortCount reports as
      // 98 shorts and recordIntCount as 49 ints.
      int length = recordpositions[record] - 4;
      if(record == 0) {
         return length;
      } else {
         length -= recordpositions[record - 1];
         return length;
      }
   }

   public static final int recordShortCount(int record) {
      int length = recordpositions[record] - 4;
      if(record == 0) {
         return length / 2;
      } else {
         length = (length - recordpositions[record - 1]) / 2;
         return length;
      }
   }

   public static final int recordIntCount(int record) {
      int length = recordpositions[record] - 4;
      if(record == 0) {
         return length / 4;
      } else {
         length = (length - recordpositions[record - 1]) / 4;
         return length;
      }
   }

   public static final void readRecordBytes(byte[] data, int record) {
      try {
         seekRecord(record);
         // Each record begins with a 4-byte little-endian element count; for bytes it is the byte
         // length, and data must hold that many.
         readChunk(tablefile, 4);
         int length = readLeInt();
         readBytes(tablefile, data, 0, length);
         // Keeps filepos equal to the stream position, so the next seekRecord skips the right
         // distance.
         filepos += 4 + length;
      } catch (Exception e) {
         // Failures are reported with code 77 rather than thrown.
         App.reportError(e, 77);
      }

   }

   public static final void readRecordShorts(short[] values, int record) {
      try {
         seekRecord(record);
         readChunk(tablefile, 4);
         // The count is in shorts, so the byte length is twice it; 10240 is even, so no short
         // straddles two chunks.
         int length = readLeInt() * 2;
         int index = 0;

         for(int position = 0; position < length; position += 10240) {
            int chunk = position + 10240 > length ? length - position : 10240;
            readChunk(tablefile, chunk);

            for(int offset = 0; offset < chunk; offset += 2) {
               values[index++] = readLeShort();
            }
         }

         filepos += 4 + length;
      } catch (Exception e) {
         App.reportError(e, 77);
      }

   }

   public static final void readRecordInts(int[] values, int record) {
      try {
         seekRecord(record);
         readChunk(tablefile, 4);
         // The count is in ints; 10240 is a multiple of 4, so every chunk ends on a whole int.
         int length = readLeInt() * 4;
         int index = 0;

         for(int position = 0; position < length; position += 10240) {
            int chunk = position + 10240 > length ? length - position : 10240;
            readChunk(tablefile, chunk);

            for(int offset = 0; offset < chunk; offset += 4) {
               values[index++] = readLeInt();
            }
         }

         filepos += 4 + length;
      } catch (Exception e) {
         App.reportError(e, 77);
      }

   }

   public static final DataInputStream readRecordStream(String name) throws Exception {
      // create is false, so a missing store throws RecordStoreNotFoundException to the caller.
      RecordStore store = RecordStore.openRecordStore(name, false);

      ByteArrayInputStream stream;
      try {
         // Reads whichever record the unfiltered, unsorted enumeration yields first; a successful
         // saveRecord leaves exactly one record in the store.
         stream = new ByteArrayInputStream(store.getRecord(store.enumerateRecords(null, null, false).nextRecordId()));
      } finally {
         // The store is closed even if reading fails; the returned stream reads from the bytes
         // getRecord copied, so it still works after the close.
         store.closeRecordStore();
         System.gc();

         try {
            Thread.sleep(10L);
         } catch (InterruptedException interrupted) {
            ;
         }

      }

      return new DataInputStream(stream);
   }

   public static final RecordStore openStoreOrFail(String name) {
      errorcode = 0;

      RecordStore store;
      // The loop ends as soon as a store is returned or errorcode is set, and openStore sets
      // errorcode whenever it returns null.
      for(store = null; store == null && errorcode == 0; store = openStore(name, true)) {
         ;
      }

      // Each error code is reported as its matching exception with code 83, and null is returned.
      if(errorcode != 0) {
         if(errorcode == 1) {
            App.reportError(new RecordStoreFullException("File System Full."), 83);
         } else if(errorcode == 2) {
            App.reportError(new InvalidRecordIDException("Invalid Record ID."), 83);
         } else {
            App.reportError(new RecordStoreException("File System Error."), 83);
         }
      }

      return store;
   }

   public static final RecordStore openStore(String name, boolean create) {
      RecordStore store = null;

      try {
         // With create true a missing store is created; with false, a missing store falls to the
         // last catch and sets 3.
         store = RecordStore.openRecordStore(name, create);
      } catch (RecordStoreFullException e) {
         errorcode = 1;
         return null;
      } catch (InvalidRecordIDException e) {
         errorcode = 2;
         return null;
      } catch (Exception e) {
         errorcode = 3;
         return null;
      }

      return store;
   }

   public static final void closeStore(RecordStore store) {
      try {
         // Both exceptions and errors from closing are reported with code 82 instead of
         // propagating.
         store.closeRecordStore();
      } catch (Exception e) {
         App.reportError(e, 82);
      } catch (Error e) {
         App.reportError(82);
      }
   }

   public static final void saveRecord(String name, byte[] data) {
      // Deleting first means the new store holds only the record added below.
      deleteStore(name);
      RecordStore store = openStoreOrFail(name);
      if(store != null) {
         try {
            // Any Throwable from the add is reported with code 83, and finally still closes the
            // store.
            store.addRecord(data, 0, data.length);
         } catch (Throwable e) {
            App.reportError(e, 83);
         } finally {
            closeStore(store);
            System.gc();

            try {
               Thread.sleep(10L);
            } catch (InterruptedException interrupted) {
               ;
            }

         }

      } else {
         // Reached only when openStoreOrFail returned null after reporting the cause; this path
         // also shows a message and reports a second error.
         TextBuffer.addIntArg(83);
         GameState.setMessage((short)1, (short)36);
         GameState.setLoading(true);
         App.reportError(new RecordStoreFullException("Cannot add RecordStore."), 83);
      }

      System.gc();
   }

   public static final boolean storeExists(String name) {
      // listRecordStores returns null when the MIDlet owns no stores, which is treated as not
      // found.
      String[] names = RecordStore.listRecordStores();
      if(names != null) {
         for(int i = 0; i < names.length; ++i) {
            if(names[i].equals(name)) {
               return true;
            }
         }
      }

      return false;
   }

   public static final void deleteStore(String name) {
      // Repeats until the name is no longer listed. A not-found exception is ignored and the check
      // rerun; any other RecordStoreException, such as the store still being open, is reported
      // with code 81 and ends the attempt.
      while(storeExists(name)) {
         try {
            RecordStore.deleteRecordStore(name);
         } catch (RecordStoreNotFoundException e) {
            ;
         } catch (RecordStoreException e) {
            App.reportError(e, 81);
            return;
         }
      }

   }

   public static final void clearStore(String name) throws RecordStoreException {
      // Opens with create true, so the store exists afterwards, empty if it was just made, and
      // then closes it at once.
      RecordStore store = openStore(name, true);
      if(store != null) {
         closeStore(store);
         System.gc();

         try {
            Thread.sleep(10L);
         } catch (InterruptedException interrupted) {
            ;
         }

      }
   }
}
