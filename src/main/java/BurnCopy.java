/**
 * Copies a medium: after Burn.run's common setup, execOptions sends simulation, TOC, close, copy
 * count, project info and verification settings, and execBurnCommand sends burnCopy.
 */
public class BurnCopy extends Burn {
    protected void execBurnCommand() { execCommand("burnCopy"); }

    protected void execOptions() {

        if (Options.simulate)
            execCommand("setLaserOff");

        if (Options.blankTOC)
            execCommand("setBlankTOC");

        if (Options.closeCD)
            execCommand("setCloseCD");

        if (Options.copies > 1)
            execCommand("setCopies " + Options.copies);

        execSetProjectInfo();

        // verification is not requested for audio CDs
        if (Options.doVerify() && !Mode.audioCD())
            execCommand("setVerify");
    }
}
