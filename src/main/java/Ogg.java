import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads the playing time of an Ogg Vorbis file: the sample rate from the identification header
 * and the granule position of the last page.
 */
class Ogg {
  long sampleRate;
  long samples;

  Ogg(File file) throws IOException {
    RandomAccessFile in = new RandomAccessFile(file, "r");
    try {
      byte[] page = new byte[(int) Math.min(in.length(), 65536)];
      in.readFully(page);
      // the identification header follows the first page's 27 byte header and its segment table
      int header = 27 + (page.length > 26 ? page[26] & 0xff : 0);
      if (page.length < header + 16 || !new String(page, 0, 4, "ISO-8859-1").equals("OggS")
          || page[header] != 1 || !new String(page, header + 1, 6, "ISO-8859-1").equals("vorbis"))
        throw new IOException(file + " is no Ogg Vorbis file");
      sampleRate = littleEndian(page, header + 12, 4);
      // the last page: search backwards for its capture pattern
      long start = Math.max(0, in.length() - 65536);
      byte[] tail = new byte[(int) (in.length() - start)];
      in.seek(start);
      in.readFully(tail);
      for (int i = tail.length - 14; i >= 0; i--)
        if (tail[i] == 'O' && tail[i + 1] == 'g' && tail[i + 2] == 'g' && tail[i + 3] == 'S') {
          samples = littleEndian(tail, i + 6, 8);
          break;
        }
    } finally {
      in.close();
    }
  }

  private static long littleEndian(byte[] data, int offset, int length) {
    long value = 0;
    for (int i = length - 1; i >= 0; i--)
      value = (value << 8) | (data[offset + i] & 0xff);
    return value;
  }

  long getSeconds() {
    return sampleRate > 0 ? samples / sampleRate : 0;
  }
}
