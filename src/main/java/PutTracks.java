/*
 * Sends CD tracks instead of a file tree, reusing PutFiles' traversal with putFile replaced, names
 * left unchanged and checksums turned off. Each track is streamed as putTrack commands of up to 64
 * KB, the first tagged with its mode and the rest with "continue", each followed by a wait for the
 * result. Server-side tracks are linked instead. For non-image tracks, a sibling .inf file with
 * the same base name is sent afterwards in the same way.
 */
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class PutTracks extends PutFiles
{
	public PutTracks(CDNode cdImageNode, int session_size)
	{
		super(cdImageNode, getSessionSizeKB(cdImageNode, session_size));
		MD5Sum = null;
	}
	
	protected void editFileName (DirTreeNode node, int i) {}
	
	/**
	 * Static because it runs inside the super call; in audio mode the size is the sum of the track
	 * lengths in whole KB, truncated per file.
	 */
	private static int getSessionSizeKB(CDNode cdImageNode, int session_size)
	{
		int n = session_size;
		if (Mode.audioCD())
		{
			n = 0;
			for (int i = 0; i < cdImageNode.getChildCount(); i++)
			{
				File file = ((CDNode) cdImageNode.getChildAt(i)).getFile();
				n += file.length() / 1024;
			}
		}
		return n;
	}
	
	// write one File (maybe larger than maxCommandDataSize)
	protected void putFile(String dir, DirTreeNode node)
		throws IOException, CommandError, Exception
	{
		File file = node.getFile();
		String fileName = dir + "/" + node.toString();
		Version.debug("PutTracks", "putFile: " + fileName + " " + file);
		view.setMessage(fileName);
		
		String mode = "image";
		if (file.getName().toLowerCase().endsWith(".wav"))
			mode = "wav";
		else if (file.getName().toLowerCase().endsWith(".mp3"))
			mode = "mp3";
		else if (file.getName().toLowerCase().endsWith(".ogg"))
			mode = "ogg";

		if (file instanceof ServerFile)
		{
			outStream.writeBytes("linkTrack " + spaceToEsc(file.getPath()) +
				" " + spaceToEsc(mode) + "\n");
			readResult();
			if (! lastResultOK())
				throw new CommandError();
			
			// Rounds up to whole KB, so 1025 bytes count as 2.
			if (file.length() > 0)
				transmittedKB += 1 + (file.length() - 1) / 1024;
			view.setProgress (transmittedKB);
			return;
		}
			
		// we do not know if the file is a wav file.
		FileInputStream in;
		String subMode;

		// test if WAV file
		try
		{
			// If the file parses as a Wave, it is sent as wav whatever its extension.
			new Wave(file);
			mode = "wav";
		}
		catch (Exception ex)
		{}

		in = open(file);
		if (in == null)
			return;
		subMode = mode;

		try
		{
			do
			{
				if (cancel)
					break;
				
				int chunk = 16 * 4096;
				byte[] data = new byte[chunk];
				chunk = in.read(data);
				// end of file
				if (chunk == -1)
					break;

				outStream.writeBytes("putTrack " + subMode + " " + chunk + "\n");
				outStream.write(data, 0, chunk);
				// Truncates per chunk, so a full 65536-byte chunk counts as 64.
				transmittedKB += chunk / 1024;
			
				view.setProgress (transmittedKB);
				readResult();
				if (! lastResultOK())
					throw new CommandError();

				subMode = "continue";
			}
			while (true);
		}
		finally
		{
			in.close();
		}

		// send the matching .inf file, if any
		if (mode.equals("image"))
			return;
		String name = file.getName();
		if (name.length() <= 3)
			return;
			
		String infMode = "inf";
		String infName = name.substring(0, name.length() - 4) + ".inf";
		File infFile = new File(file.getParent(), infName);
		if (! infFile.exists())
			return;
		in = open(infFile);
		if (in == null)
			return;

		try
		{
			do
			{
				int chunk = 16 * 4096;
				byte[] data = new byte[chunk];
				chunk = in.read(data);
				// end of file
				if (chunk == -1)
					break;

				outStream.writeBytes("putTrack " + infMode + " " + chunk + "\n");
				outStream.write(data, 0, chunk);

				readResult();

				infMode = "continue";
			}
			while (true);
		}
		finally
		{
			in.close();
		}

	}
}
