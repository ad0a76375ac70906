/*
 * Checks the RIFF and WAVE tags, then walks the chunks, each a four-character id and a
 * little-endian size. It keeps the byte rate from "fmt " and stops at "data", keeping that chunk's
 * length.
 */
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads the header of a RIFF/WAVE file.
 */
class Wave {
  long byteRate;
  long dataLength;

  Wave(File file) throws IOException {
    DataInputStream in = new DataInputStream(new FileInputStream(file));
    try {
      byte[] id = new byte[4];
      in.readFully(id);
      if (!new String(id, "ISO-8859-1").equals("RIFF")) throw new IOException(file + " is no WAV");
      readInt(in);
      in.readFully(id);
      if (!new String(id, "ISO-8859-1").equals("WAVE")) throw new IOException(file + " is no WAV");
      while (true) {
        in.readFully(id);
        long size = readInt(in);
        String chunk = new String(id, "ISO-8859-1");
        if (chunk.equals("data")) {
          dataLength = size;
          break;
        }
        if (chunk.equals("fmt ")) {
          in.readFully(new byte[8]);
          byteRate = readInt(in);
          // After its 12 bytes are read, a standard 16-byte fmt chunk has 4 bytes left to skip.
          size -= 12;
        }
        // Chunks are padded to an even length, so a size of 3 skips 4 bytes.
        in.readFully(new byte[(int) (size + (size & 1))]);
      }
    } finally {
      in.close();
    }
  }

  // little-endian unsigned 32 bits
  static long readInt(DataInputStream in) throws IOException {
    long value = 0;
    for (int i = 0; i < 4; i++)
      value |= (long) in.readUnsignedByte() << (8 * i);
    return value;
  }

  long getSeconds() {
    // Truncating division: 5292000 data bytes at 176400 per second give 30. If no fmt chunk came
    // before data, the result is 0.
    return byteRate > 0 ? dataLength / byteRate : 0;
  }
}
