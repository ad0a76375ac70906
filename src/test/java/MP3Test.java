/*
 * Writes temporary files that begin with chosen header bytes and checks what MP3 reads from them:
 * version, layer, bitrate, sample rate, channels, where the first header starts and the playing
 * time. It also checks that a file without a frame throws, that repeated opening does not pile up
 * open files, and that main prints the fields.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Test;

public class MP3Test {
  /**
   * The file is length bytes, zero after the given start bytes, so the playing time follows from
   * length alone; start must not be longer than length.
   */
  static File mp3(int length, int... start) throws Exception {
    byte[] data = new byte[length];
    for (int i = 0; i < start.length; i++) data[i] = (byte) start[i];
    File file = File.createTempFile("test", ".mp3");
    Files.write(file.toPath(), data);
    return file;
  }

  @Test
  public void mpeg1LayerThreeAfterJunk() throws Exception {
    // junk, a false sync, then 128 kbps at 44100 Hz, joint stereo
    MP3 mp3 = new MP3(mp3(160000, 0x00, 0xff, 0x11, 0xff, 0xfb, 0x90, 0x40));
    assertEquals(1, mp3.MPEGVersion);
    assertEquals(3, mp3.layer);
    assertEquals(128, mp3.bitrate);
    assertEquals(44100, mp3.frequency);
    assertEquals(2, mp3.channels);
    // The 0x00 and the false sync 0xff 0x11 take bytes 0 to 2, so the real header starts at byte
    // 3.
    assertEquals(3, mp3.firstHeaderStart);
    // 160000 bytes * 8 / 128000 bits per second gives 10 seconds.
    assertEquals(10, mp3.getSeconds());
  }

  @Test
  public void mpeg2LayerTwoMono() throws Exception {
    // an invalid bitrate index (1111) is skipped; then 64 kbps at 22050 Hz, single channel
    MP3 mp3 = new MP3(mp3(80000, 0xff, 0xf5, 0xf0, 0xff, 0xf5, 0x80, 0xc0));
    assertEquals(2, mp3.MPEGVersion);
    assertEquals(2, mp3.layer);
    assertEquals(64, mp3.bitrate);
    assertEquals(22050, mp3.frequency);
    assertEquals(1, mp3.channels);
    // 80000 bytes * 8 / 64000 bits per second gives 10 seconds.
    assertEquals(10, mp3.getSeconds());
  }

  @Test
  public void fileWithoutFrameIsNoMP3() throws Exception {
    try {
      new MP3(mp3(1000, 0x12, 0x34));
      fail();
    } catch (Exception e) {
      assertTrue(e.getMessage().endsWith("is not a MP3"));
    }
  }

  @Test
  public void reservedLayerIsSkippedAndTheFileClosed() throws Exception {
    // a false sync with the reserved layer bits 00, then MPEG 1 Layer III
    File file = mp3(16000, 0xff, 0xf9, 0x90, 0xff, 0xfb, 0x90, 0x40);
    MP3 mp3 = new MP3(file);
    assertEquals(3, mp3.layer);
    assertEquals(3, mp3.firstHeaderStart);
    File noMP3 = mp3(100);
    int files = Gui.openFiles();
    for (int i = 0; i < 50; i++) {
      new MP3(file);
      try {
        new MP3(noMP3);
      } catch (Exception e) {
      }
    }
    // One hundred constructions, half of them throwing, may raise the Gui.openFiles count by fewer
    // than ten.
    assertTrue(Gui.openFiles() < files + 10);
  }

  @Test
  public void mainPrintsTheFields() throws Exception {
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed));
    try {
      MP3.main(new String[] {mp3(32000, 0xff, 0xfb, 0x90, 0x00).getPath()});
    } finally {
      System.setOut(out);
    }
    assertTrue(printed.toString().contains("bitrate = 128"));
    // 32000 bytes * 8 / 128000 bits per second gives 2 seconds.
    assertTrue(printed.toString().contains("seconds = 2"));
  }
}
