/**
 * Turns the shared Options, Mode and CDcreator settings into a series of text commands for
 * execCommand, one for each enabled option, and supplies "burnSession" as the burn command. String
 * values are passed through Command.spaceToEsc before they are appended.
 */
public class BurnSession extends Burn {
protected void execBurnCommand() {
  execCommand("burnSession");
}

/**
 * These commands are sent only when execOptions sees that an ISO image is being made; an empty
 * volume ID or a null boot image sends nothing.
 */
protected void execFileSystemOptions() {
  if (Options.volumeID.length() > 0)
    execCommand("setVolumeID " + Command.spaceToEsc(Options.volumeID));
  if (Options.joliet)
    execCommand("setJoliet");
  if (Options.rockRidge)
    execCommand("setRockRidge");
  if (Options.HFS)
    execCommand("setHFS");
  if (Options.bootImage != null)
    execCommand("setBootImage " + Command.spaceToEsc(Options.bootImage));
}

/**
 * Apart from the file-system group, "setMedium" and execSetProjectInfo are the only steps that run
 * on every call.
 */
protected void execOptions() {
  if (Mode.makeISOImage())
    execFileSystemOptions();
  if (Options.simulate)
    execCommand("setLaserOff");
  if (Options.acceptKey.length() > 0)
    execCommand("setAcceptKey " + Command.spaceToEsc(Options.acceptKey));
  if (Options.blankTOC)
    execCommand("setBlankTOC");
  if (Options.closeCD)
    execCommand("setCloseCD");
  // A copy count of one or less sends nothing.
  if (Options.copies > 1)
    execCommand("setCopies " + Options.copies);
  if (Options.DAO)
    execCommand("setDAO");
  if (Options.DVDVideo)
    execCommand("setDVDVideo");
  if (Options.hideContents)
    execCommand("setHideContents");
  execCommand("setMedium " + Command.spaceToEsc(Mode.medium));
  if (Options.overburn)
    execCommand("setOverburn");
  execSetProjectInfo();
  // Empty-CD and user-ID rejection are requested only when CDcreator.writeProtection is on as well
  // as the matching option.
  if (CDcreator.writeProtection && Options.rejectEmptyCD)
    execCommand("setRejectEmptyCD");
  if (CDcreator.writeProtection && Options.rejectWithoutUserID)
    execCommand("setRejectWithoutUserID");
  // Verification is never requested for an audio CD, even when doVerify() is true.
  if (Options.doVerify() && !Mode.audioCD())
    execCommand("setVerify");
  if (Options.waitForEmptyCD)
    execCommand("setWaitForEmptyCD");
  if (Options.writeProtection.length() > 0)
    execCommand("setWriteProtection " + Command.spaceToEsc(Options.writeProtection));
  if (Options.writer.length() > 0)
    execCommand("setWriter " + Command.spaceToEsc(Options.writer));
  if (Mode.saveImage)
    execCommand("setSaveImageAs " + Command.spaceToEsc(Mode.saveImageAs));
}


}
