/*
 * Builds a 30-second WAV file and a 5-second Ogg Vorbis file in memory and adds them to an audio
 * CD project. It checks the shown lengths, a reorder and the order in which tracks reach the
 * server, with DAO set. A second test burns an ISO file on an image CD and checks that no info
 * file is sent and that mkisofs is not run.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JCheckBox;
import javax.swing.JTextArea;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AudioTest extends Gui {
  @BeforeClass
  public static void start() throws Exception {
    startMainWindow();
  }

  // 16 bit stereo PCM at 44100 Hz
  static byte[] wav(int seconds) {
    // 44100 samples × 2 channels × 2 bytes = 176400 bytes per second, so 30 seconds gives 5292000
    // data bytes.
    int data = seconds * 176400;
    // The 44-byte header is the 12-byte RIFF header, the 24-byte fmt chunk and the 8-byte data
    // header. The RIFF size field 36 + data is the file length minus 8.
    ByteBuffer b = ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN);
    b.put("RIFF".getBytes()).putInt(36 + data).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
        .putShort((short) 2).putInt(44100).putInt(176400).putShort((short) 4).putShort((short) 16)
        .put("data".getBytes()).putInt(data);
    return b.array();
  }

  // an Ogg page holding one packet
  static byte[] oggPage(int type, long granule, int sequence, byte[] packet) {
    // A 27-byte page header plus a one-entry segment table, so the packet must be at most 255
    // bytes to fit its single length byte.
    ByteBuffer b = ByteBuffer.allocate(28 + packet.length).order(ByteOrder.LITTLE_ENDIAN);
    // Version 0, then the header type, granule position, stream serial 1, page sequence and a zero
    // checksum.
    b.put("OggS".getBytes()).put((byte) 0).put((byte) type).putLong(granule).putInt(1).putInt(sequence).putInt(0)
        .put((byte) 1).put((byte) packet.length).put(packet);
    return b.array();
  }

  // the Vorbis identification header, then a last page at the given granule position
  static byte[] ogg(int seconds) {
    ByteBuffer id = ByteBuffer.allocate(30).order(ByteOrder.LITTLE_ENDIAN);
    id.put((byte) 1).put("vorbis".getBytes()).putInt(0).put((byte) 2).putInt(44100).putInt(0).putInt(128000)
        .putInt(0).put((byte) 0xb8).put((byte) 1);
    ByteArrayOutputStream file = new ByteArrayOutputStream();
    file.writeBytes(oggPage(2, 0, 0, id.array()));
    // Header type 4 marks the last page. Its granule position, 5 × 44100 = 220500 samples, is what
    // the test later expects to show as 0:05.
    file.writeBytes(oggPage(4, seconds * 44100L, 1, new byte[200]));
    return file.toByteArray();
  }

  @Test
  public void a_audioTracksKeepTheirLengthsAndOrder() throws Exception {
    menu("newProjectCmd");
    wizard(".audioCD", "CD-R", "80/700 MB");
    File dir = tempDir();
    File tone = new File(dir, "tone.wav"), song = new File(dir, "song.ogg");
    Files.write(tone.toPath(), wav(30));
    // A track info file next to tone.wav; it is not chosen in the file dialog.
    Files.write(new File(dir, "tone.inf").toPath(), "Tracktitle='Tone'\n".getBytes());
    Files.write(song.toPath(), ogg(5));
    addFiles(tone, song);
    // Only the two chosen files are counted.
    counted(2);
    assertEquals("0:30", CDcreator.view.theCDView.getValueAt(row("tone.wav"), 1));
    assertEquals("0:05", CDcreator.view.theCDView.getValueAt(row("song.ogg"), 1));
    // Tracks start in the order they were added, with song right after tone.
    assertEquals(1, row("song.ogg") - row("tone.wav"));
    select("tone.wav");
    menu("downCmd");
    // downCmd moves the selected tone below song.
    waitFor("the new order", () -> row("tone.wav") - row("song.ogg") == 1);
    // The project's size is the sum of the two lengths, 30 + 5.
    assertEquals("35 sec", Project.size + " sec");

    menu("burnCmd");
    Window options = window(i18n("titleOptions"));
    JCheckBox dao = find(options, JCheckBox.class, c -> c.getText().equals(i18n("optionDAO")));
    // An audio CD offers no verify option.
    assertTrue(findAll(options, JCheckBox.class, c -> c.getText().equals(i18n("verifyOption"))).isEmpty());
    onEdt(() -> dao.setSelected(true));
    click(button(options, i18n("MainWin.continue")));
    expect(i18n("titleBurnResult"), "MB used", "OK");

    // The track type is the second word of each putTrack request, leaving out continuations. After
    // the reorder, song's ogg comes first, then tone's wav followed by its info file.
    List<String> tracks = requests().stream().filter(r -> r.startsWith("putTrack") && !r.startsWith("putTrack continue"))
        .map(r -> r.split(" ")[1]).collect(Collectors.toList());
    assertEquals(List.of("ogg", "wav", "inf"), tracks);
    requested("setDAO");
  }

  @Test
  public void b_imageFileIsBurnedAsItIs() throws Exception {
    menu("newProjectCmd");
    wizard(".imageCD", "CD-RW", "74/650 MB", i18n("NewProjectDialog.overwrite"));
    File iso = new File(tempDir(), "disc.iso");
    // 300 KB of zeros stands in for the disc image.
    Files.write(iso.toPath(), new byte[300 * 1024]);
    // an image track takes no info file
    Files.write(new File(iso.getParentFile(), "disc.inf").toPath(), "Tracktitle='Disc'\n".getBytes());
    addFiles(iso);
    counted(1);
    int before = requests().size();
    burn();
    // The disc in the drive carries no user ID, so the program asks before writing.
    expect(i18n("warning"), i18n("MainWin.unexpectedWithoutUserID"), "Yes");
    expect(i18n("titleBurnResult"), "MB used", "OK");
    List<String> requests = requests().subList(before, requests().size());
    assertTrue(requests.contains("putTrack image 65536"));
    // disc.inf lies beside the image, but no info track is sent for an image.
    assertTrue(requests.stream().noneMatch(r -> r.startsWith("putTrack inf")));
    assertTrue(requests.contains("burnSession"));
    // The log shows that the image went to cdrecord without an mkisofs run.
    String log = find((java.awt.Container) Log.getView(), JTextArea.class, t -> true).getText();
    assertFalse(log.contains("mkisofs started"));
    assertTrue(log.contains("cdrecord started"));
  }
}
