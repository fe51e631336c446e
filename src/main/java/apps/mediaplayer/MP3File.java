/*
 * Scans a file for the first MPEG audio frame header and decodes from it the version and layer,
 * bitrate, sample rate, channel mode and frame size. It then estimates the playing length, either
 * from a Xing header inside that frame or from the file size at a constant bitrate. sniffMP3File
 * does the scan and fills a new or existing MP3File; newForStream runs it from byte 0, and
 * loadFromFile runs it on mFile opened again. printInfo logs a tab-separated summary of the
 * decoded fields. The static sniff buffer is used only on the library worker thread; other threads
 * allocate their own.
 */
package apps.mediaplayer;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

class MP3File extends MusicFile {
    
  /**********************************************************************
   *
   * static constants
   *
   **********************************************************************/

  static final int MPG1_LAYER1        = 1;
  static final int MPG1_LAYER2        = 2;
  static final int MPG1_LAYER3        = 3;
  static final int MPG2_LAYER1        = 4;
  static final int MPG2_LAYER2        = 5;
  static final int MPG2_LAYER3        = 6;
  static final int MPG2_5_LAYER1      = 7;
  static final int MPG2_5_LAYER2      = 8;
  static final int MPG2_5_LAYER3      = 9;
  /**
   * Indexed by the version constants above, with index 0 for unknown; also used by printInfo.
   */
  static final String[] sMpgVersionStrings = { "<unknown>",
                                               "MPG1_LAYER1",
                                               "MPG1_LAYER2",
                                               "MPG1_LAYER3",
                                               "MPG2_LAYER1",
                                               "MPG2_LAYER2",
                                               "MPG2_LAYER3",
                                               "MPG2_5_LAYER1",
                                               "MPG2_5_LAYER2",
                                               "MPG2_5_LAYER3"
                                             };

  static final int MODE_STEREO        = 0;
  static final int MODE_JOINT         = 1;
  static final int MODE_DUAL_CHANNEL  = 2;
  static final int MODE_MONO          = 3;
  static final String[] sModeStrings = { "Stereo",
                                         "Joint Stereo",
                                         "Dual Channel",
                                         "Mono"
                                       };

  /**
   * Bitrate index 0 means free format. Its frame size is unknown, so no length is derived from the
   * file size.
   */
  static final int BITRATE_FREE       = -1;

  /**
   * Each table holds kbit/s values indexed by the 4-bit bitrate field. With only 15 entries, index
   * 15 throws, and sniffMP3File rejects that header.
   */
  static final int[] sBitrates_MPG1_LAYER1 =
          { BITRATE_FREE,
            32,  64,  96, 128, 160, 192, 224,
            256, 288, 320, 352, 384, 416, 448
          };
  static final int[] sBitrates_MPG1_LAYER2 =
          { BITRATE_FREE,
            32,  48,  56,  64,  80,  96, 112,
            128, 160, 192, 224, 256, 320, 384
          };
  static final int[] sBitrates_MPG1_LAYER3 =
          { BITRATE_FREE,
            32,  40,  48,  56,  64,  80,  96,
            112, 128, 160, 192, 224, 256, 320
          };
  static final int[] sBitrates_MPG2_25_LAYER1 =
          { BITRATE_FREE,
            32,  48,  56,  64,  80,  96, 112,
            128, 144, 160, 176, 192, 224, 256
          };
  static final int[] sBitrates_MPG2_25_LAYER2 =
          { BITRATE_FREE,
            8,  16,  24,  32,  40,  48,  56,
            64,  80,  96, 112, 128, 144, 160
          };
  static final int[] sBitrates_MPG2_25_LAYER3 =
          { BITRATE_FREE,
            8,  16,  24,  32,  40,  48,  56,
            64,  80,  96, 112, 128, 144, 160
          };
  /**
   * Indexed by the 2-bit sample-rate field. Value 3 is out of bounds, so that header is rejected.
   */
  static final int[] sOrigFreqsHz_MPG1 =  { 44100, 48000, 32000 };
  static final int[] sOrigFreqsHz_MPG2 =  { 22050, 24000, 16000 };
  static final int[] sOrigFreqsHz_MPG25 = { 11025, 12000,  8000 };
                                                   
  /**
   * The scan stops 156 bytes before the data read, so the Xing fields after a candidate stay
   * inside the buffer.
   */
  private static final int SNIFF_BUFFER_SIZE_BYTES = 2048;
  private static final int SNIFF_BUFFER_HEADROOM_BYTES = 156;   // 4bytes frame hdr + 152 Xing hdr
  private static byte[] sSniffBuffer;

  // These are found as bit-field flags at the head of the Xing data.
  //
  static final int XING_VBR_FLAG_FRAMES = 0x00000001;
  static final int XING_VBR_FLAG_BYTES  = 0x00000002;
  static final int XING_VBR_FLAG_TOC    = 0x00000004;
  static final int XING_VBR_FLAG_SCALE  = 0x00000008;

  /**********************************************************************
   *
   * static members
   *
   **********************************************************************/

  static {
    // Allocated once for all worker-thread sniffs.
    sSniffBuffer = new byte[SNIFF_BUFFER_SIZE_BYTES];
  }


  /**********************************************************************
   *
   * static methods
   *
   **********************************************************************/

  static MusicFile newForStream(RandomAccessFile s, File f) {
    // Rewinds so the scan starts at the first byte; returns null if seeking fails.
    try {
      s.seek(0);
    }
    catch (IOException ex) {
      Monitor.print(Monitor.kDebugType_MusicFile, "IO exception loading file", ex);
      return null;
    }
    return sniffMP3File(null, s, f);
  }

  /*
   * TODO:  need better states for handling file-not-found, lack-of-perms, etc
   */

  protected static MP3File sniffMP3File(MP3File existing, RandomAccessFile s, File f) {
    byte[] header;
    int sniffOffset = 0;
    long headerFilePointer = 0;
    boolean syncFound = false;
    int bytesRead;

    try {
      // Use static buffer if possible, but only on the LibWorker thread in case this
      // method is called from multiple threads.
      //
      if (LibraryWorker.sMe != null && Thread.currentThread() == LibraryWorker.sMe.mThread) {
        header = sSniffBuffer;
      } else {
        header = new byte[SNIFF_BUFFER_SIZE_BYTES];
      }
      headerFilePointer = s.getFilePointer();
      bytesRead = s.read(header);
  
      // Up to two refills, so at most three buffers' worth is searched before giving up with null.
      int numExtraReadsDesired = 2;
      int numExtraReadsCompleted = 0;
  
      do {
        // A sync is 0xFF followed by a byte with its top three bits set, eleven set bits in all.
        for (; sniffOffset < (bytesRead - SNIFF_BUFFER_HEADROOM_BYTES); sniffOffset++) {
          if (((header[sniffOffset] & 0x000000ff) == 0x000000ff) &&
              ((header[sniffOffset+1] & 0x000000e0) == 0x000000e0)) {
              // sync found
              syncFound = true;
              break;
          }
        }
        if (!syncFound) {
          if (numExtraReadsCompleted == numExtraReadsDesired) {
            return null;
          }
          // read another buffer
          for (int i = sniffOffset; i < bytesRead; i++) {
            header[i - sniffOffset] = header[i];
          }
          int offset = bytesRead - sniffOffset;
          bytesRead = offset + s.read(header, offset, SNIFF_BUFFER_SIZE_BYTES - offset);
          
          headerFilePointer += (long) sniffOffset;
          sniffOffset = 0;
          ++numExtraReadsCompleted;
          continue;
        }

        // File position of the candidate frame header.
        long frameFilePointer = headerFilePointer + sniffOffset;

        int mpgVersion;
        int[] bitrateTable;
        int[] freqTable;

        // On any invalid header field, skip this sync and keep searching.
        switch (((int) header[sniffOffset+1] >> 1) & 0x0000000f) {
        case 15: mpgVersion = MPG1_LAYER1;
                 bitrateTable = sBitrates_MPG1_LAYER1;
                 freqTable = sOrigFreqsHz_MPG1;
                 break;

        case 14: mpgVersion = MPG1_LAYER2;
                 bitrateTable = sBitrates_MPG1_LAYER2;
                 freqTable = sOrigFreqsHz_MPG1;
                 break;

        case 13: mpgVersion = MPG1_LAYER3;
                 bitrateTable = sBitrates_MPG1_LAYER3;
                 freqTable = sOrigFreqsHz_MPG1;
                 break;

        case 11: mpgVersion = MPG2_LAYER1;
                 bitrateTable = sBitrates_MPG2_25_LAYER1;
                 freqTable = sOrigFreqsHz_MPG2;
                 break;

        case 10: mpgVersion = MPG2_LAYER2;
                 bitrateTable = sBitrates_MPG2_25_LAYER2;
                 freqTable = sOrigFreqsHz_MPG2;
                 break;

        case 9: mpgVersion = MPG2_LAYER3;
                bitrateTable = sBitrates_MPG2_25_LAYER3;
                freqTable = sOrigFreqsHz_MPG2;
                break;

        case 3: mpgVersion = MPG2_5_LAYER1;
                bitrateTable = sBitrates_MPG2_25_LAYER1;
                freqTable = sOrigFreqsHz_MPG25;
                break;

        case 2: mpgVersion = MPG2_5_LAYER2;
                bitrateTable = sBitrates_MPG2_25_LAYER2;
                freqTable = sOrigFreqsHz_MPG25;
                break;

        case 1: mpgVersion = MPG2_5_LAYER3;
                bitrateTable = sBitrates_MPG2_25_LAYER3;
                freqTable = sOrigFreqsHz_MPG25;
                break;

        default:
            sniffOffset++;
            syncFound = false;
            continue;
        }

        int bitrate;
        int freq;
        boolean hasPadding;
        try {
          // The third byte carries the bitrate index in its top four bits, the rate index in bits
          // 3-2 and padding in bit 1. E.g. 0x90 with MPEG-1 Layer III gives 128 kbit/s, 44100 Hz
          // and no padding.
          bitrate = bitrateTable
                      [((int) header[sniffOffset+2] >> 4) & 0x0000000f];

          freq = freqTable
                      [((int) header[sniffOffset+2] >> 2) & 0x00000003];

          hasPadding = (header[sniffOffset+2] & 0x00000002) != 0;
        }
        catch (ArrayIndexOutOfBoundsException ex) {
          sniffOffset++;
          syncFound = false;
          continue;
        }

        // The top two bits of the fourth byte select one of the four MODE_ values.
        int mode = ((int) header[sniffOffset+3] >> 6) & 0x00000003;

        int frameSize;
        
        // A frame size of 0 makes the next-frame check test this same header, which passes.
        if (bitrate == BITRATE_FREE) {
            frameSize = 0;
        }
        else {
            switch (mpgVersion) {
            case MPG1_LAYER1: // fall through
            case MPG2_LAYER1: // fall through
            case MPG2_5_LAYER1:
                frameSize = 4 * ((12 * bitrate * 1000) / freq + (hasPadding ? 1 : 0));
                break;

            case MPG1_LAYER2: // fall through
            case MPG2_LAYER2: // fall through
            case MPG2_5_LAYER2:
                frameSize = (144 * bitrate * 1000) / freq + (hasPadding ? 1 : 0);
                break;

            case MPG1_LAYER3:
                // E.g. 128 kbit/s at 44100 Hz gives 18432000 / 44100 = 417 bytes, or 418 with
                // padding.
                frameSize = (144 * bitrate * 1000) / freq + (hasPadding ? 1 : 0);
                break;

            // MPEG-2 and 2.5 Layer III frames hold 576 samples, half of MPEG-1's 1152.
            case MPG2_LAYER3: // fall through
            case MPG2_5_LAYER3:
                // E.g. 64 kbit/s at 22050 Hz gives 4608000 / 22050 = 208 bytes.
                frameSize = (72 * bitrate * 1000) / freq + (hasPadding ? 1 : 0);
                break;

            default:
                sniffOffset++;
                syncFound = false;
                continue;
            }
        }

        /* Paranoia: make sure byte after frame is another frame header.
         */
        int nextSyncPos = sniffOffset + frameSize;
        // When the next frame's position lies beyond the bytes read, the candidate is accepted
        // unchecked.
        if ((nextSyncPos + 2 <= bytesRead) &&
            (((header[nextSyncPos] & 0x000000ff) != 0x000000ff) ||
             ((header[nextSyncPos+1] & 0x000000e0) != 0x000000e0))) {
          sniffOffset++;
          syncFound = false;
          continue;
        }

        // Populate objects and return byte count.
        if (existing == null) {
          // Passing this in lets loadFromFile refill its own fields instead of getting a new
          // object.
          existing = new MP3File();
        }
        existing.mMpgVersion = mpgVersion;
        existing.mBitrate = bitrate;
        existing.mFrequencyHz = freq;
        existing.mMode = mode;
        // The absolute file offset of the accepted header; bytes before it are left out of
        // size-based lengths.
        existing.mHeaderFilePointer = frameFilePointer;
        existing.mFrameSize = frameSize;
        existing.mp3InfoLoaded = true;
        // The VBR check reads the file's length; newForFile sets the file only afterwards.
        existing.mFile = f;
        
        if (!existing.checkForVBRHeader(header, sniffOffset)) {
            //
            // We're not a VBR-encoded file.  Calculate the length of the
            // file, based on the file size, this bitrate, and assuming
            // that these frames have a constant bitrate and have
            // no header or other fluff.
            //
            if (bitrate != BITRATE_FREE) {
                long bytesAudio = f.length() - frameFilePointer;
                // Bits divided by kbit/s gives milliseconds, e.g. 4,000,000 bytes at 128 gives
                // 32,000,000 / 128 = 250000 ms.
                existing.setLengthMsec((int) (bytesAudio * 8L / bitrate)); 
            }
        }
        
        Monitor.print(Monitor.kDebugType_MusicFile, " mpg version: " + sMpgVersionStrings[mpgVersion] +
                      " bitrate: " + bitrate +
                      " freq: " + freq +
                      " mode:" + sModeStrings[mode]);
        
        return existing;
      } while (true);
    }
    catch (Throwable ex) {
      // Any exception, including an index error while decoding, ends the sniff with null.
      Monitor.print(Monitor.kDebugType_MusicFile, "caught exception parsing file", ex);
      return null;
    }
  }

  /**********************************************************************
   *
   * MP3File methods
   *
   **********************************************************************/

  boolean mp3InfoLoaded;
  /**
   * One of the MPG version constants, which also indexes sMpgVersionStrings.
   */
  private int mMpgVersion;
  private int mBitrate;
  private int mFrequencyHz;
  private int mMode;
  /**
   * Set to frameFilePointer, the file offset where the first accepted frame begins.
   */
  private long mHeaderFilePointer;

    //
    // These members, except mFrameSize, are only set for VBR files.
    //
    private int mVBRBitrate;
    private int mFrameSize;
    /**
     * printInfo chooses its VBR output when this is nonzero.
     */
    private int mXingFlags;
    private int mXingFrames;
    private int mXingBytes;
    private int mXingScale;

  /**
   * Loads the header first if needed. Samples per frame are mad_NSBSamples × 32: 384 for Layer I,
   * 1152 for most others and 576 for MPEG-2 and 2.5 Layer III. E.g. 1152 / 44100 gives a frame
   * time of about 0.0261 s. Unlisted versions fall through to 36.
   */
  void printInfo() {
    loadFromFileIfNecessary();

    int mad_NSBSamples;
    switch (mMpgVersion) 
    {
      case MPG1_LAYER1: // fall through
      case MPG2_LAYER1: // fall through
      case MPG2_5_LAYER1:
        mad_NSBSamples = 12;
        break;

      default:
        // fall through
      case MPG1_LAYER2: // fall through
      case MPG1_LAYER3: // fall through
      case MPG2_LAYER2:
        mad_NSBSamples = 36;
        break;

      case MPG2_LAYER3: // fall through
      case MPG2_5_LAYER3:
        mad_NSBSamples = 18;
        break;
    }

    int bytesAudio = (int) (mFile.length() - mHeaderFilePointer);
    double frameDurationSec = ((double) (mad_NSBSamples * 32)) /
                                mFrequencyHz;

    if (mXingFlags != 0) {
        double vbrBitrate;
        // Average frame bytes × rate / 144, in bits per second, e.g. 400-byte frames at 44100 Hz
        // give 122500.
        vbrBitrate = ((double)mXingBytes/(double)mXingFrames) * mFrequencyHz / 144D;
        Monitor.print(Monitor.kDebugType_MusicFile, "VBR:" +
                      mFile.getName() + '\t' +
                      sMpgVersionStrings[mMpgVersion] + '\t' +
                      mFrequencyHz + '\t' +
                      sModeStrings[mMode] + '\t' +
                      bytesAudio + '\t' +
                      Integer.toHexString(mXingFlags) + '\t' +
                      mXingFrames + '\t' +
                      mXingBytes + '\t' +
                      mXingScale + '\t' +
                      vbrBitrate + '\t' +
                      mVBRBitrate + '\t' +
                      (((double)bytesAudio*1000D) / (vbrBitrate/8D)) + '\t' +
                      (8000L * mXingFrames * 144L / (long) mFrequencyHz));

    }
    else {
        Monitor.print(Monitor.kDebugType_MusicFile, "MP3:" +
                      mFile.getName() + '\t' +
                      sMpgVersionStrings[mMpgVersion] + '\t' +
                      mBitrate + '\t' +
                      mFrequencyHz + '\t' +
                      sModeStrings[mMode] + '\t' +
                      bytesAudio + '\t' +
                      frameDurationSec + '\t' +
                      mFrameSize + '\t' +
                      (mBitrate != 0 ? bytesAudio * 8 / mBitrate : 0) + '\t' +
                      (mFrameSize != 0 ? ((bytesAudio/mFrameSize)*frameDurationSec) : 0D));
    }
  }

  //----------------------------------------------------------------
  // MusicFile common methods.
  //----------------------------------------------------------------
  int fileTypeForIndexFile() {
    // Always reports the untagged MP3 type.
    return FILE_TYPE_MP3_NO_TAG;
  }

  /**
   * The sniff's return value is ignored. If no valid frame is found, the fields and mp3InfoLoaded
   * keep their previous values. The stream is closed in every case.
   */
  protected void loadFromFile() throws Exception {
    RandomAccessFile s = null;
    try {
      s = new RandomAccessFile(mFile, "r");
      sniffMP3File(this, s, mFile);
    }
    catch (RuntimeException ex) {
       Monitor.print(Monitor.kDebugType_MusicFile, "runtime exception loading file", ex);
       throw new Exception("exception while loading file info");
    }
    finally {
      if (s != null) {
        s.close();
      }
    }
  }
  
    /**
     * Works out where a Xing header would start from the version and mode, and returns false for
     * MPEG-2.5. After the tag come the flags word and then the frames, bytes, 100-byte TOC and
     * scale fields, each present only when its flag is set and read in that order. In the worst
     * case, 36 + 4 + 4 + 4 + 4 + 100 + 4 = 156, which is exactly the sniff headroom.
     */
    private final boolean checkForVBRHeader(byte[] header, int sniffBufferOffset) {

        int xingHeaderStart;
            //
            // Offset of the Xing header from the start of the frame header.
            //

            if ((mMpgVersion == MPG1_LAYER1) ||
                (mMpgVersion == MPG1_LAYER2) ||
                (mMpgVersion == MPG1_LAYER3)) {
                if (mMode == MODE_MONO) {
                    // MPEG1, Mono:  21 bytes
                    xingHeaderStart = 21;
                    }
                else {
                    // MPEG1, Other-Modes:  36 bytes
                    xingHeaderStart = 36;
                }
            } else if ((mMpgVersion == MPG2_LAYER1) ||
                       (mMpgVersion == MPG2_LAYER2) ||
                       (mMpgVersion == MPG2_LAYER3)) {
                if (mMode == MODE_MONO) {
                    // MPEG2, Mono:  13 bytes
                    xingHeaderStart = 13;
                } else {
                    // MPEG2, Other-Modes:  21 bytes
                    xingHeaderStart = 21;
                }
            } else {
                return false;
            }
            if ((header[xingHeaderStart+sniffBufferOffset] == 'X') &&
                (header[xingHeaderStart+sniffBufferOffset+1] == 'i') &&
                (header[xingHeaderStart+sniffBufferOffset+2] == 'n') &&
                (header[xingHeaderStart+sniffBufferOffset+3] == 'g')) {

                    int offset = 4;
                    
                    // The flags word follows the 4-byte tag. Every later field's offset depends on
                    // which flags are set.
                    mXingFlags =
                        bigEndianInt(header, xingHeaderStart+sniffBufferOffset+offset);
                    offset += 4;
                    
                    if ((mXingFlags & XING_VBR_FLAG_FRAMES) != 0) {
                        mXingFrames =
                            bigEndianInt(header, xingHeaderStart+sniffBufferOffset+offset);
                        offset += 4;
                    }
                    if ((mXingFlags & XING_VBR_FLAG_BYTES) != 0) {
                        mXingBytes = 
                            bigEndianInt(header, xingHeaderStart+sniffBufferOffset+offset);
                        offset += 4;
                    }
                    if ((mXingFlags & XING_VBR_FLAG_TOC) != 0) {
                        offset += 100;
                    }
                    if ((mXingFlags & XING_VBR_FLAG_SCALE) != 0) {
                            mXingScale = 
                            bigEndianInt(header, xingHeaderStart+sniffBufferOffset+offset);
                        offset += 4;
                    }
                    
                    // Try to compute the duration: TOC would be even better. An MPEG-2 Layer
                    // III frame holds 576 samples, the others here 1152.
                    long samplesPerFrame = (mMpgVersion == MPG2_LAYER3) ? 576L : 1152L;
                    
                    boolean hasFrames = ((mXingFlags & XING_VBR_FLAG_FRAMES) != 0);
                    boolean hasBytes = ((mXingFlags & XING_VBR_FLAG_BYTES) != 0);
                    
                    if (hasFrames && hasBytes && (mXingBytes != 0) && (mXingFrames != 0)) {
                        // length = frames × samples per frame / freq seconds. E.g. 10000 MPEG-1
                        // frames at 44100 gives 261224 ms. The bitrate here is bits per second:
                        // 4,000,000/10000 = 400, × 8 × 44100/1152 = 122500.
                        mVBRBitrate = (int) ((long)mXingBytes/(long)mXingFrames * 8L * mFrequencyHz / samplesPerFrame);
                        setLengthMsec((int) (1000L * mXingFrames * samplesPerFrame / (long) mFrequencyHz));
                    }
                    else if (hasFrames && (mXingFrames != 0)) {
                        // Without a byte count, the bytes after the frame header stand in for it;
                        // the length still comes from the frame count.
                        long bytesAudio = mFile.length() - mHeaderFilePointer;
                        mVBRBitrate = (int) (bytesAudio/(long)mXingFrames * 8L * mFrequencyHz / samplesPerFrame);
                        setLengthMsec((int) (1000L * mXingFrames * samplesPerFrame / (long) mFrequencyHz));
                        }
                    else {
                        //
                        // Hoo boy...try to guess.
                        //
                        long bytesAudio = mFile.length() - mHeaderFilePointer;
                        // Assumes 128 kbit/s and truncates to whole seconds before × 1000, e.g.
                        // 4,000,000 bytes gives 250 s, or 250000 ms.
                        setLengthMsec((int) (((bytesAudio)*8L/128000L)*1000L));
                        }
                    
                    // True even for the guessed length, so the caller skips its constant-bitrate
                    // estimate.
                    return true;
                }
            else {
                return false;
            }
        }


  /**********************************************************************
   *
   * MP3File construction
   *
   **********************************************************************/

  private final void initFields() {
    // Marks the header as not yet decoded; sniffMP3File sets it to true once it fills the fields.
    mp3InfoLoaded = false;
  }

  protected MP3File() {
    initFields();
  }
}
