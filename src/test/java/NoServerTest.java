/*
 * Starts the client with no server running, expects the no-connection error, then a zero exit
 * status and no frame.
 */
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class NoServerTest extends Gui {
  @Test
  public void unreachableServerIsReportedAndEndsTheProgram() throws Exception {
    startClient();
    expect(i18n("error"), i18n("noConnection"), "OK");
    waitFor("the end", () -> exitStatus == 0);
    assertNull(CDcreator.frame);
  }
}
