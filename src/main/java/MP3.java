/*
 * Reads just enough of an MP3 file to estimate its playing time. The constructor scans byte by
 * byte for a frame header and decodes MPEG version, layer, bitrate, sample rate and channel count
 * from it. It also records the file size. getSeconds divides that size by the bitrate in bytes per
 * second. main and showInfo print the decoded fields for one file named on the command line.
 */
import java.io.File;
import java.io.FileInputStream;

/**
   Diese Klasse liest MP3-Dateien von Festplatte ein.
*/
class MP3
{
    int format;
    int channels; //Anzahl Kanäle
    long frequency;
    long bytesPerSecond;
    int bytesPerSample;
    long dataLength;
    long firstHeaderStart;

    int MPEGVersion;
       
    /** MPEG-Layer (1 = Layer I, 2 = Layer II, 3 = Layer III, 0 = reserviert) */
    int layer;
    int bitrate;

    /**
     * Indexed as kbps[MPEGVersion - 1][layer - 1][bitrate index], where the index is the upper
     * four bits of the third header byte.
     */
    public static final int kbps[][][] = {
        {{1, 32, 64,  96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448}, // Layer I
         {1, 32, 48,  56,  64,  80,  96, 112, 128, 160, 192, 224, 256, 320, 384}, // Layer II
         {1, 32, 40,  48,  56,  64,  80,  96, 112, 128, 160, 192, 224, 256, 320}}, // Layer III
        {{1, 32, 48,  56,  64,  80,  96, 112, 128, 144, 160, 176, 192, 224, 256}, // Layer I
         {1,  8, 16,  24,  32,  40,  48,  56,  64,  80,  96, 112, 128, 144, 160}, // Layer II
         {1,  8, 16,  24,  32,  40,  48,  56,  64,  80,  96, 112, 128, 144, 160}} // Layer III
    };

    /**
       Liest MP3-Dateien ein
    */
    public MP3(File file)
        throws Exception
    {
        this(file.getPath());
    }

    /**
       Liest MP3-Dateien ein
    */
    public MP3(String filename)
        throws Exception
    {
        FileInputStream in = new FileInputStream(filename);
               
        firstHeaderStart = 0;
        int c = 0;
               
        // Each pass needs 0xFF, then a byte of at least 0xF0 (the 12-bit sync) whose layer bits are
        // not the reserved 0, then a third byte whose upper four bits are not all set. Reaching end
        // of file first throws an Exception naming the file.
        while (true)
        {
            // skip to 0xff
            c = in.read();
            if (c == -1)
            {
                // file does not contain a frame start
                in.close();
                throw new Exception(filename + 
                                    " is not a MP3");
            }
            if (c != 0xff)
            {
                // not sync word.
                ++firstHeaderStart;
                continue;
            }
            c = in.read();
            // 12 bit sync word?
            if (c < 0xf0)
            {
                // not sync code continue search
                firstHeaderStart += 2;
                continue;
            }

            // 12 bit sync word has been found
            switch (c & 0x08)
            {
            case 0:
                MPEGVersion = 2;
                break; //MPEGVersion 2
            case 8:
                MPEGVersion = 1;
                break; //MPEGVersion 1
            }
                   
            // Bit 0x08 of the second byte chose version 1 when set and 2 when clear; bits 0x06
            // give the layer in reverse order, 2 meaning Layer III and 6 Layer I.
            switch (c & 0x06)
            {
            case 0: layer = 0; break; // Layer ist reserviert
            case 2: layer = 3; break;
            case 4: layer = 2; break;
            case 6: layer = 1; break;
            }
                   
            c = in.read();
            // Bitraten-Index gueltig (nicht 1111), Layer nicht reserviert, Datei nicht zu Ende?
            if (c >= 0 && c < 0xf0 && layer != 0)
                break;

            // Nein: weitersuchen
            firstHeaderStart += 3;
        }

        // BitRate
        bitrate = kbps[MPEGVersion - 1][layer - 1][(c & 0xf0) >> 4];
               
        // Frequenz
        if (MPEGVersion == 1)
        {
            // Bits 0x0c of the third byte pick the sample rate from a table that depends on the
            // version; the value 12 is stored as -1.
            switch (c & 0x0c)
            {
            case 0: frequency = 44100; break;
            case 4: frequency = 48000; break;
            case 8: frequency = 32000; break;
            case 12: frequency = -1; break; // reserviert
            }
        }
        else if (MPEGVersion == 2)
        {
            switch (c & 0x0c)
            {
            case 0: frequency = 22050; break;
            case 4: frequency = 24000; break;
            case 8: frequency = 16000; break;
            case 12: frequency = -1; break; // reserviert
            }
        }
               
        // Channel Mode
        c = in.read();
        in.close();
        // The channel mode is the top two bits of the fourth byte; every mode except 3 << 6 counts
        // as two channels.
        int channelMode = c & 0xc0;
        switch (channelMode)
        {
        case 0: channels = 2;break; // Stereo
        case 1 << 6: channels = 2;break; // Joint Stereo
        case 2 << 6: channels = 2;break; // Dual Channel
        case 3 << 6: channels = 1;break; // Single Channel
        }

        dataLength = new File(filename).length();
        // Uses the whole file length with the first frame's bitrate, so the result assumes that
        // rate throughout; e.g. 128 kbps gives 16000 bytes per second, and a 4,000,000-byte file
        // gives 250 seconds.
        bytesPerSecond = 1000*(long)bitrate/8;
    }

    /**
     * Returns whole seconds, truncated, and returns 0 when no rate was decoded, which avoids
     * division by zero.
     */
    long getSeconds() {
        if (bytesPerSecond > 0) {
            return dataLength / bytesPerSecond;
        } else return 0;
    }

    public static void main(String[] args)
        throws Exception
    {
        MP3 mp3 = new MP3(args[0]);
        mp3.showInfo();
    }

    public void showInfo()
    {
        System.out.println("channels = " + channels);
        System.out.println("frequency = " + frequency);
        System.out.println("bytesPerSecond = " + bytesPerSecond);
        System.out.println("dataLength = " + dataLength);
        System.out.println("seconds = " + getSeconds());
        
        System.out.println("firstHeaderStart = " + firstHeaderStart);
        System.out.println("MPEGVersion = " + MPEGVersion);
        System.out.println("layer = " + layer);
        System.out.println("bitrate = " + bitrate);
    }
}
