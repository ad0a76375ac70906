/*
 * Uploads a tree of DirTreeNodes to the server over CDcreator's output stream as a series of text
 * commands, while updating a progress dialog. run starts putTree at the root; putTree recurses
 * into directories, links server-side directories whole, and hands each leaf to putFile. putFile
 * either links a server file, announces a placeholder, sends the data in one command, or splits it
 * into start, continue and end commands. Each execute call writes one command line, optionally
 * followed by exactly the announced number of data bytes, then waits for the result. When MD5Sum
 * is set, one checksum line per file is collected in MD5Sums and uploaded as a .md5 file at the
 * end.
 */
import java.awt.Container;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import netscape.security.PrivilegeManager;

public class PutFiles extends Command
{
	/**
	 * Progress dialog; its ignoreAllUnreadableBox and shortenAllBox also hold the "for all files"
	 * answers that ignoreFile, open and to64Characters read.
	 */
	PutDialog view = new PutDialog();
	/**
	 * Taken from CDcreator.outStream at construction; every command line and data byte goes
	 * through it.
	 */
	protected DataOutputStream outStream;
	DirTreeNode CDRootNode;
	
	/**
	 * A MessageDigest when checksums are enabled, otherwise null; every MD5 step tests this field
	 * for null first and casts it at use.
	 */
	Object MD5Sum;
	/**
	 * Accumulates UTF-8 checksum lines, from putFile and from 710 responses, until run uploads
	 * them.
	 */
	ByteArrayOutputStream MD5Sums;
	
	// grows with the measured transfer rate (see execute)
	long maxCommandDataSize = 65536;
	
    // progress display
	int sessionSizeKB, transmittedKB;
	// true, if no more question if filename too long
	boolean doNotShorten = false;
	// true, if unreadable files are simply ignored
	boolean ignoreUnreadable;
	
	/**
	 * Answer to the current too-long-name dialog; shorten and doNotShorten both true means cancel.
	 */
	boolean shorten;
	
	/**
	 * When true, putFile appends the local path to putFileStart and never uses the single putFile
	 * command for non-empty files.
	 */
	boolean localServer = false;
	
	public PutFiles(DirTreeNode rootNode, int session_size)
	{
		outStream = CDcreator.outStream;
		CDRootNode = rootNode;
		
		// We don't calculate MD5 sums under Netscape for the moment.
		try
		{
		// Checksums are computed only when the option is on and the VM is not Netscape's; a
		// missing MD5 provider also leaves MD5Sum null.
		if (Options.calculateMD5s() && ! CDcreator.isNetscapeVM())
		{
			MD5Sum = MessageDigest.getInstance("MD5");
			MD5Sums = new ByteArrayOutputStream();
		}
		else
			MD5Sum = null;
		}
		catch (NoSuchAlgorithmException ex)
		{
			MD5Sum = null;
		}
		
		sessionSizeKB = session_size;
		transmittedKB = 0;
		
		// Without a socket, localServer stays false.
		if (CDcreator.socket != null)
		{
			String s = CDcreator.serverName;
			localServer = s.equals("127.0.0.1") || s.equals("localhost");
		}
	}
	
	/**
	 * Lower-case hex, two characters per byte: nibbles 0-9 get 0x30 added ('0'-'9'), and 10-15 get
	 * 0x57, so 10 becomes 0x61 ('a'); byte 0xAB gives "ab".
	 */
	static String bytesToHex(byte[] data)
    {
        String result = "";
        
        int p;
        
        for (int i = 0; i < data.length; i++)
        {
            p = (data[i] & 0xF0) >> 4;
            p += (p < 10) ? 0x30 : 0x57;
            result += (char) p;
            
            p = data[i] & 0x0F;
            p += (p < 10) ? 0x30 : 0x57;
            result += (char) p;
        }
        
        return result;
    }
    
    /**
     * Reads size bytes only to feed the digest, for files the server received as putDummy;
     * progress advances as if the bytes were sent, and reading stops early at end of stream.
     */
    private void calculateMD5(InputStream in, long size) throws IOException
	{
		while (size > 0)
		{
			int chunkSize = 65536;
			if (chunkSize > size)
				chunkSize = (int)size;
			byte[] chunk = new byte[chunkSize];

			int n = in.read(chunk);
			if (n == -1)
				break;

			((MessageDigest) MD5Sum).update(chunk, 0, n);
			
			size -= n;
			// Rounds each chunk up to whole KB, so a 1500-byte read counts as 2.
			transmittedKB += (n + 1023) / 1024;
			view.setProgress(transmittedKB);
		}
	}

	/**
	 * Streams exactly size bytes after a command line, in chunks of at most 64 KB, updating the
	 * digest and progress per chunk.
	 */
	private void copy(InputStream in, long size) throws IOException
	{
		try
		{
			while (size > 0)
			{
				int chunkSize = 65536;
				if (chunkSize > size)
					chunkSize = (int)size;
				byte[] chunk = new byte[chunkSize];

				int n = in.read(chunk);
				if (n == -1)
					break;

				outStream.write(chunk, 0, n);
				
				if (MD5Sum != null)
					((MessageDigest)MD5Sum).update(chunk, 0, n);

				size -= n;
				transmittedKB += (n + 1023) / 1024;
				view.setProgress(transmittedKB);
			}
		}
		finally
		{
			// If the file ended early or a read failed, pads with zero bytes up to the announced
			// size (100 announced and 60 read sends 40 zeros), so the server's byte count stays
			// aligned with the command stream.
			while (size-- > 0)
				// to remain in synchronization with written data
				outStream.write(0);
		}
	}
	
	/**
	 * Hook called before each child is sent; here it enforces the 64-byte name limit.
	 */
	protected void editFileName (DirTreeNode node, int i) throws Exception
	{
		to64Characters(node, i);
	}

	// Write the command to Server and wait for result
	protected void execute(String command)
		throws IOException, CommandError, Exception
	{
		outStream.writeBytes(command + "\n");
		readResult();
		// Any non-OK result aborts with CommandError; callers decide whether to ignore it.
		if (!lastResultOK())
			throw new CommandError();
	}
	
	// Write the command to Server and wait for result
	protected void execute(String command, InputStream dataIn, long dataSize)
		throws IOException, CommandError, Exception
	{
		// Times the whole round trip, data plus result, so the chunk size can adapt to it.
		long startTime = new Date().getTime();
		outStream.writeBytes(command + "\n");
		copy(dataIn, dataSize);
		readResult();
		if (!lastResultOK())
			throw new CommandError();
		
		long dt = new Date().getTime() - startTime;
		// A dt of 0 skips the update and avoids dividing by zero.
		if (dt > 0)
		{
			long bytesPerSecond = (dataSize * 1000) / dt;
			// maxCommandDataSize only grows, to twice the measured rate rounded up to a KB
			// multiple: 200000 bytes in 500 ms gives 400000 B/s, which is doubled to 800000 and
			// rounded up to 800768.
			if (2 * bytesPerSecond > maxCommandDataSize)
			{
				maxCommandDataSize = 2 * bytesPerSecond;
				// wenigstens Mulitplum von 1KB
				maxCommandDataSize = 1024 * ((maxCommandDataSize + 1023) / 1024);
				Version.debug("bytesPerSecond", "" + bytesPerSecond);
			}
		}
	}
	
	// return true, if file is to be ignored
	private boolean ignoreFile(final String name)
	{
		// Asks once per unreadable name on the Swing thread and blocks until answered. "Ignore"
		// skips just this one, and "ignore all" ticks the box so later calls return true without
		// asking. Cancel, closing the dialog or a failed invokeAndWait yields false.
		if (view.ignoreAllUnreadableBox.isSelected())
			return true;

		try
		{
			// Reset before asking, since the field keeps the answer from the previous call.
			ignoreUnreadable = false;
			SwingUtilities.invokeAndWait(new Runnable()
			{
				public void run()
				{
					String[] options = {
						i18n("PutFiles.ignore"),
						i18n("PutFiles.ignoreAll"),
						i18n("cancel")
					};
	
					Container panel = new JPanel();
					panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
	
					JComponent label = new JLabel(i18n("PutFiles.cannotRead"));
					label.setAlignmentX(JLabel.LEFT_ALIGNMENT);
					panel.add(label);
	
					JTextArea file = new JTextArea(name);
					file.setAlignmentX(JLabel.LEFT_ALIGNMENT);
					file.setEditable(false);
					panel.add(file);
	
					int n = JOptionPane.showOptionDialog(CDcreator.mainWin,
						panel,
						i18n("error"),
						JOptionPane.DEFAULT_OPTION,
						JOptionPane.ERROR_MESSAGE,
						null, options, options[0]);
	
					// -1 from a closed dialog and 2 for cancel leave both flags unset.
					if (n == 0)
						ignoreUnreadable = true;
					else if (n == 1)
						view.ignoreAllUnreadableBox.setSelected(true);
				}
			});
		}
		catch (Exception e) {}

		if (ignoreUnreadable || view.ignoreAllUnreadableBox.isSelected())
			return true;
		return false;
	}
	
	/**
	 * Returns null when the user chose to skip an unreadable file, which callers treat as "send
	 * nothing"; cancelling throws to abort the whole run.
	 */
	FileInputStream open(File file) throws Exception
	{
		try
		{
			return new FileInputStream(file);
		}
		catch (IOException ex)
		{
			if (view.ignoreAllUnreadableBox.isSelected())
				return null;

			ignoreFile(file.getPath());
			if (ignoreUnreadable || view.ignoreAllUnreadableBox.isSelected())
				return null;

			throw new Exception("open cancelled");
		}
	}
	
	/**
	 * Adds the leading number of a 711 response (the text up to the first space, e.g. "512 ...")
	 * to the progress count; unparsable text is ignored.
	 */
	protected void process(int code, String data)
	{
		switch (code)
		{
			case 711:
			try
			{
				String sKB = data.substring(0, data.indexOf(' '));
				int KB = Integer.parseInt(sKB);
				transmittedKB += KB;
				view.setProgress(transmittedKB);
			}
			catch (Exception ex) {}
			break;
		}
	}

	/**
	 * Returns true only for code 710, whose text, with escapes removed, is appended as a line to
	 * MD5Sums when checksums are enabled; other codes return false.
	 */
	protected boolean processInternal(int code, String data)
	{
		switch (code)
		{
			case 710:
			try
			{
				if (MD5Sum != null)
				{
					data = removeEscChars(data);
					byte[] dataInBytes = (data + "\n").getBytes("UTF-8");
					MD5Sums.write(dataInBytes);
				}
			}
			catch (IOException ex) {}
			return true;
		}
		return false;
	}
	
	// write one File (maybe larger than maxCommandDataSize)
	protected void putFile(String dir, DirTreeNode node)
		throws IOException, CommandError, Exception
	{
		File file = node.getFile();
		// At the root, dir is "", so fileName starts with '/', e.g. "/a.txt"; the checksum line
		// later drops that slash.
		String fileName = dir + "/" + node.toString();
		Version.showDebugInfo(1,
			fileName + " " + file);
		view.setMessage(fileName);
		
		// Files already on the server are linked rather than uploaded, with "md5" appended when
		// checksums are on; a failure can be skipped through the unreadable-file dialog.
		if (file instanceof ServerFile)
        {
            try
            {
            execute("linkFile " + spaceToEsc(file.getPath()) + " " +
        	    spaceToEsc(fileName) + (MD5Sum != null ? " md5" : ""));
			}
			catch (CommandError ex)
			{
				if (! ignoreFile(fileName))
					throw ex;
			}
        }
        else
        {
			InputStream in = null;
			long fileSize = file.length();
			String cmdPart = ""; // only for servers running on the local machine
			
			// Empty files open no stream; in stays null and the single putFile below announces
			// zero data bytes, so copy never reads it.
			if (fileSize > 0)
			{
				in = open(file);
				if (in == null)
					return;
				
				if (localServer)
					cmdPart = " " + spaceToEsc(file.getPath());
			}
			
			try
			{
				// Reset per file so each digest covers one file only.
				if (MD5Sum != null)
					((MessageDigest)MD5Sum).reset();
				
				int attr;

				// attributes: r--r--r-- = 444; executable: r-xr-xr-x = 555
				attr = 0x124;
				if (node.isExecutable())
					attr |= 0x49;

				// In image-saving mode, files over 2048 bytes are only announced with their local
				// path; their content is read here just to checksum it.
				if (Mode.saveImage && fileSize > 2048)
				{
					execute("putDummy " + spaceToEsc(fileName) + " " + fileSize +
						" " + Integer.toOctalString(attr) + " " +
						// correct milliseconds
						file.lastModified() / 1000 + " " + spaceToEsc(file.getPath()));
					
					if (MD5Sum != null)
						calculateMD5(in, fileSize);
				}
				else if (fileSize <= maxCommandDataSize && cmdPart.length() == 0)
				{
					execute("putFile " + spaceToEsc(fileName) + " " + fileSize +
						" " + Integer.toOctalString(attr) + " " +
						// correct milliseconds
						file.lastModified() / 1000, in, fileSize);
				}
				else
				{
					execute("putFileStart "
						+ spaceToEsc(fileName) + cmdPart);

					// Each execute re-measures, so maxCommandDataSize can grow inside this loop;
					// at 65536, a 150000-byte file goes as 65536, 65536 and 18928. Cancel stops
					// the chunks, but putFileEnd is still sent.
					while (!cancel && fileSize > 0)
					{
						long chunk = maxCommandDataSize;
						if (maxCommandDataSize > fileSize)
							chunk = fileSize;

						execute("putFileContinue " + chunk, in, chunk);

						fileSize -= chunk;
					}

					execute("putFileEnd " + Integer.toOctalString(attr)
						// correct milliseconds
						+ " " + file.lastModified() / 1000);
				}
			
				if (MD5Sum != null)
				{
					// Line layout: hex digest, two spaces, then the path without its leading
					// slash.
					byte[] dataInBytes = (bytesToHex(((MessageDigest)MD5Sum).digest()) +
						"  " + fileName.substring(1) + "\n").getBytes("UTF-8");
					MD5Sums.write(dataInBytes);
				}
			}
			finally
			{
				if (in != null)
					in.close();
			}
		}

		view.setProgress (transmittedKB);
		State.numOfFiles++;
		
		// Records the boot image path under its final, possibly shortened name.
		if (node == MainWin.bootImageNode)
			Options.bootImage = fileName;
	}
	
	// write whole tree of DirTreeNodes
	void putTree(String dir, DirTreeNode node)
		throws IOException, CommandError, Exception
	{
		String dirName = node.toString();
		String currentDirName;

		// The root contributes no name, so its children get paths like "/name" and subdirectories
		// get "/name/sub".
		if (dir.equals("/"))
			currentDirName = "";
		else
			currentDirName = dir + '/' + dirName;

		File currentDir = node.getFile();
		
        // Special case: isolinux and boot directories on the server
        if (currentDir instanceof ServerFile &&
			(dirName.equals("isolinux") || dirName.equals("boot")))
        {
            // The file is read again after a dummy child is inserted and removed, so the
            // ServerFile test below sees whatever getFile returns afterwards.
            CDNode dummy = new CDNode("dummy");
            node.insert(dummy);
            node.remove(dummy);
            currentDir = node.getFile();
        }

        // A server directory is linked as a whole; its children are not visited and no mkdir is
        // sent.
        if (currentDir instanceof ServerFile)
        {
            try
            {
                execute("linkFile " + spaceToEsc(currentDir.getPath()) + " " +
                    spaceToEsc(currentDirName) + (MD5Sum != null ? " md5" : ""));
            }
            catch (CommandError ex)
            {
                if (! ignoreFile(currentDirName))
                    throw ex;
            }
            return;
        }

		for (int i = 0; i < node.getChildCount(); i++)
		{
			if (cancel)
				return;

			// maybe other file name
			editFileName(node, i);

			// The child is fetched after editFileName, so putFile and putTree use the possibly
			// shortened name.
			DirTreeNode child = (DirTreeNode) node.getChildAt(i);

			if (child.isLeaf())
				putFile(currentDirName, child);
			else
				putTree(currentDirName, child);
		}

		// mkdir comes after the children; the root (empty name) and nodes without a file get none.
		if (currentDir != null && currentDirName.length() != 0)
			execCommand("mkdir " + spaceToEsc(currentDirName) +
				// attr: directories = r-xr-xr-x = 555
				" " + "555" + " " +
				// correct milliseconds
				currentDir.lastModified() / 1000);
	}
	
	public void run()
	{
		view.setTitle(i18n("titlePutFiles"));
		// The progress range is the session size in KB, which matches the units of transmittedKB.
		view.setRange(0, sessionSizeKB);
		showDialog(view);
		
		if (CDcreator.isNetscapeVM())
		{
			try
			{
				PrivilegeManager.enablePrivilege
					("UniversalFileRead");
			}
			catch (Exception e) {}
		}

		boolean error = false;
		// Per-run answers are cleared so choices from an earlier run don't carry over.
		doNotShorten = false;
		view.ignoreAllUnreadableBox.setSelected(false);
		view.shortenAllBox.setSelected(false);
		try
		{
			putTree("/", CDRootNode);
			if (MD5Sum != null)
			{
				GregorianCalendar gc = new GregorianCalendar();
				// MONTH is zero-based, hence the +1; the name is year, month, day, '_', hour and
				// minute, each zero-padded, so 9:05 becomes "0905".
				String month =
					Format.right(gc.get(GregorianCalendar.MONTH) + 1, 2, '0');
				String day = Format.right(gc.get(GregorianCalendar.DAY_OF_MONTH), 2, '0');
				String year = Format.right(gc.get(GregorianCalendar.YEAR), 4, '0');
				String hour = Format.right(gc.get(GregorianCalendar.HOUR_OF_DAY), 2, '0');
				String min = Format.right(gc.get(GregorianCalendar.MINUTE), 2, '0');
				String MD5File = year + month + day + "_" + hour + min + ".md5";
				
				// attributes: r--r--r-- = 444
				int attr = 0x124;
				// The collected lines are sent as one putFile under /MD5Sums, then a checker jar
				// is linked at the root.
				execute("putFile /MD5Sums/" + spaceToEsc(MD5File) + " " +
					MD5Sums.size() + " " + Integer.toOctalString(attr) + " " +
					// correct milliseconds
					(new Date().getTime() / 1000),
					new ByteArrayInputStream(MD5Sums.toByteArray()),
					MD5Sums.size());
					
				execute("linkFile " + spaceToEsc("/Server/tools/MD5Verify.jar") +
   					" " + spaceToEsc("/MD5Verify.jar"));
			}
		}
		catch (IOException ex)
		{
			status = ERROR;
			System.out.println("PutFiles: " + ex);
		}
		catch (CommandError ex)
		{
			status = ERROR;
			error = true;
		}
		catch (Exception ex)
		{
			status = ERROR;
		}

		hideDialog();

		// Only a command failure shows the server's last result to the user; other errors just set
		// ERROR.
		if (error)
		{
			JDialog err = new JOptionPane(lastResult, JOptionPane.INFORMATION_MESSAGE,
				JOptionPane.DEFAULT_OPTION, null, okButton)
				.createDialog(CDcreator.mainWin, i18n("error"));
			showInfoWin(err);
		}
		
		super.run();
	}
	
	/**
	 * Limits a child's name to 64 UTF-8 bytes: max is 64 minus the extra bytes of multi-byte
	 * characters, so a 70-character name with two 2-byte characters gets max 62.
	 */
	private void to64Characters (final DirTreeNode node, int i)
		throws Exception
	{
		final String name = node.getChildAt(i).toString();
		int length = name.length();
		int max;
		
		// UTF-8 shortens filename to 64 bytes...
		try
		{
			max = 64 - (name.getBytes("UTF-8").length - length);
		}
		catch (Exception ex)
		{
			max = 64;
		}
		
		if (length <= max)
			return;
				
		// Asks unless "ignore always" or "shorten all" was chosen earlier. The options are 0
		// shorten this one, 1 shorten all, 2 ignore this one, 3 never shorten, and 4 cancel.
		if (!doNotShorten && !view.shortenAllBox.isSelected())
		{
			try
			{
				shorten = false;
				SwingUtilities.invokeAndWait(new Runnable()
				{
					public void run()
					{
						String[] options = {
							i18n("PutFiles.shorten"),
							i18n("PutFiles.shortenAll"),
							i18n("PutFiles.ignore"),
							i18n("PutFiles.ignoreAlways"),
							i18n("cancel")
						};
		
						JPanel panel = new JPanel();
						panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		
						JLabel label =
							new JLabel(i18n("PutFiles.above64characters"));
						label.setAlignmentX(JLabel.LEFT_ALIGNMENT);
						panel.add(label);
		
						JTextArea file = new JTextArea(name);
						file.setAlignmentX(JLabel.LEFT_ALIGNMENT);
						file.setEditable(false);
						panel.add(file);
						
		                panel.add(new JLabel(i18n("PutFiles.problem")));
		
						int n = JOptionPane.showOptionDialog(CDcreator.mainWin,
							panel,
							i18n("warning"),
							JOptionPane.DEFAULT_OPTION,
							JOptionPane.WARNING_MESSAGE,
							null, options, options[0]);
		
						if (n == 0)
							shorten = true;
						else if (n == 1)
							view.shortenAllBox.setSelected(true);
						else if (n == 3)
							doNotShorten = true;
						else if (n == 4)
							shorten = doNotShorten = true;
					}
				});
			}
			catch (Exception e) {}
		}

		// Cancel sets both flags, which aborts the run.
		if (shorten && doNotShorten)
			throw new Exception("shorten cancelled");

		if (shorten || view.shortenAllBox.isSelected())
		{
			int extLength;
			// An extension is kept only if its dot lies within the last five characters;
			// otherwise, or with no dot (-1), extLength is 0.
			int extStart = name.lastIndexOf('.');
			if (extStart < length - 5)
				extStart = length;
			extLength = length - extStart;
			
			// Tries suffixes ~1..~9, then ~10..~99 and so on, cutting the stem so the total stays
			// exactly max; with max 62 and ".mp3", the first try is 56 characters + "~1" + ".mp3".
			// The first name no sibling uses is taken.
			for (int n = 2, p = 1; n <= max; p *= 10, n++)
				for (int num = p; num < 10 * p; num++)
				{
					String newName =
						name.substring(0, max - n - extLength) + "~" + num +
						name.substring(length - extLength);
					int j;
					for (j = 0; j < node.getChildCount(); j++)
						if (node.getChildAt(j).toString().equals(newName))
							break;
						
					if (j == node.getChildCount())
					{
						// shorten...
						((DirTreeNode)node.getChildAt(i)).setUserObject(newName);
						return;
					}
				}
		}
	}
}
