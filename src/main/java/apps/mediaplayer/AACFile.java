package apps.mediaplayer;

import danger.util.DEBUG;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * AACFile represents an aac file contained in the media index
 */
class AACFile extends MusicFile {
    
    /**
     * Each atom constant is the four ASCII type bytes read as one big-endian int, which is the
     * form bigEndianInt() gives for a header.
     */
    private static final int MP4_FTYP_ATOM      = 0x66747970;   // "ftyp"
    private static final int MP4_M4A_ATOM       = 0x4D344120;   // "M4A "
    private static final int MP4_MP41_ATOM      = 0x6D703431;   // "mp41"
    private static final int MP4_MP42_ATOM      = 0x6D703432;   // "mp42"
    private static final int MP4_MOOV_ATOM      = 0x6D6F6F76;   // "moov"
    private static final int MP4_TRAK_ATOM      = 0x7472616B;   // "trak"
    private static final int MP4_MDIA_ATOM      = 0x6D646961;   // "mdia"
    private static final int MP4_MDHD_ATOM      = 0x6D646864;   // "mdhd"
    private static final int MP4_MINF_ATOM      = 0x6D696E66;   // "minf"
    private static final int MP4_STBL_ATOM      = 0x7374626C;   // "stbl"
    private static final int MP4_STSD_ATOM      = 0x73747364;   // "stsd"
    private static final int MP4_MP4A_ATOM      = 0x6D703461;   // "mp4a"
    private static final int MP4_ESDS_ATOM      = 0x65736473;   // "esds"
    private static final int MP4_UDTA_ATOM      = 0x75647461;   // "udta"
    private static final int MP4_META_ATOM      = 0x6D657461;   // "meta"
    private static final int MP4_ILST_ATOM      = 0x696C7374;   // "ilst"
    private static final int MP4_DATA_ATOM      = 0x64617461;   // "data"
    private static final int MP4_FFORM_ATOM     = 0x2D2D2D2D;   // "----"
    private static final int MP4_MEAN_ATOM      = 0x6D65616E;   // "mean"
    private static final int MP4_NAME_ATOM      = 0x6D65616E;   // "mean" (same value as MP4_MEAN_ATOM)
    private static final int MP4_NAM_ATOM       = 0xA96E616D;   // <copyright> + "nam"
    private static final int MP4_ART_ATOM       = 0xA9415254;   // <copyright> + "ART"
    private static final int MP4_WRT_ATOM       = 0xA9777274;   // <copyright> + "wrt"
    private static final int MP4_ALB_ATOM       = 0xA9616C62;   // <copyright> + "alb"
    private static final int MP4_DAY_ATOM       = 0xA9646179;   // <copyright> + "day"
    private static final int MP4_CMT_ATOM       = 0xA9636D74;   // <copyright> + "cmt"
    private static final int MP4_GEN_ATOM       = 0xA967656E;   // <copyright> + "gen"
    private static final int MP4_GRP_ATOM       = 0xA9677270;   // <copyright> + "grp"
    private static final int MP4_TRKN_ATOM      = 0x74726B6E;   // "trkn"
    private static final int MP4_DISK_ATOM      = 0x6469736B;   // "disk"
    private static final int MP4_GNRE_ATOM      = 0x676E7265;   // "gnre"
    private static final int MP4_CPIL_ATOM      = 0x6370696C;   // "cpil"
    
    /**
     * Eight bytes hold exactly one atom header: a 4-byte big-endian size followed by a 4-byte
     * type.
     */
    private static final int SNIFF_BUFFER_SIZE_BYTES    = 8;    // we need just 8 bytes at a time
    
    // if this is the library thread, use a shared sniff buffer
    // and don't allocate anything
    private static byte sSniffBuffer[] = new byte[SNIFF_BUFFER_SIZE_BYTES];
       
    private int mBitrate;
    private int mFrequencyHz;
    boolean aacInfoLoaded;
    
    // Sniff a file to see it contains AAC - returns an AACFile if so, or null 
    static MusicFile newForStream(RandomAccessFile file, File fileObject){
        try 
        {
            file.seek(0);
        } 
        catch (java.io.IOException ioe) 
        {
            Monitor.print(Monitor.kDebugType_MusicFile, "IO exception loading file", ioe);
            return null;
        } 
        return AACFile.sniffAACFile(null, file, fileObject);
    }
    
    /**
     * When aac is non-null (loadFromFile passes this), that object is filled in; otherwise a new
     * one is created. Returns null if the first atom is not "ftyp", if the major brand is not
     * accepted, or if anything is thrown while parsing.
     */
    protected static AACFile sniffAACFile(AACFile aac, 
                                        RandomAccessFile file, 
                                        File fileObject)
    {
        try 
        {         
            byte sniffBuffer[];
            
            // The static buffer is used only on the library worker thread. Every other thread gets
            // its own buffer, so concurrent sniffs never overwrite each other's bytes.
            if ((LibraryWorker.sMe != null) && 
                (Thread.currentThread() == LibraryWorker.sMe.mThread))
            {
                sniffBuffer = sSniffBuffer; 
            } 
            else 
            {
                sniffBuffer = new byte[SNIFF_BUFFER_SIZE_BYTES];
            }

            // get the atom length and see if this is a ftyp atom
            file.read(sniffBuffer);
            // The file is expected to start with a full atom header: size, then type.
            int atomLen = bigEndianInt(sniffBuffer, 0);
            int atomId = bigEndianInt(sniffBuffer, 4);
        
            if (atomId != MP4_FTYP_ATOM) 
            {
                return null;
            }
        
            // get the major brand
            file.read(sniffBuffer, 0, 4);
            // The major brand is the 4 bytes that follow the ftyp header.
            int majorBrand = bigEndianInt(sniffBuffer, 0);
        
            if ((majorBrand != MP4_M4A_ATOM) && 
                (majorBrand != MP4_MP41_ATOM) && 
                (majorBrand != MP4_MP42_ATOM))
            {
                DEBUG.p("Unrecognized majorBrand " +
                    new String(sniffBuffer, 0, 4));
                return null;
            }
        
            // this looks promising; if we have an aac object, use it;
            // otherwise, allocate an aac object.        
            AACFile returnedAAC;
            if (aac != null)
            {
                returnedAAC = aac;
            } 
            else 
            {
                returnedAAC = new AACFile();
            }
        
            // OK, now walk through the atoms until we are done
            file.seek(atomLen);
            returnedAAC.loadNextAtom(sniffBuffer, 
                                     file, 
                                     atomLen, 
                                     fileObject.length());
            return returnedAAC;
        } 
        catch (Throwable t) 
        {
            Monitor.print(Monitor.kDebugType_MusicFile, 
                "exception caught while sniffing file", t);
            return null;
        }
    }
    
    void printInfo()
    {
        // be sure that the file is loaded
        loadFromFileIfNecessary();
        
        Monitor.print(Monitor.kDebugType_MusicFile, 
            "AAC: " + mFile.getName() + '\t' + mBitrate + '\t' + mFrequencyHz);
    }
        
    // load AAC atoms starting at a given file position until the 
    // fileOffsetLimit is reached.  
    private final void loadNextAtom(byte sniffBuffer[], 
                            RandomAccessFile file, 
                            long fileOffset, 
                            long fileOffsetLimit)
        throws IOException
    {
        int atomLen, atomId; 

        // while we have room for another atom header (size + atom id = 8 bytes)
        while ((fileOffset + 8) <= fileOffsetLimit) 
        {
            // read the next atom header
            file.read(sniffBuffer);
            atomLen = bigEndianInt(sniffBuffer, 0);
            atomId = bigEndianInt(sniffBuffer, 4);
            int atomHeaderLen = 8;
        
            // if the atom length is 1, read the length from the next 8 bytes
            if (atomLen == 1)
            {
                file.read(sniffBuffer);
                atomLen = bigEndianInt(sniffBuffer, 4);
                atomHeaderLen += 8;
            }
        
            // if the atom length is zero, use the remaining length up to the limit
            if (atomLen == 0)
            {
                atomLen = (int)(fileOffsetLimit - fileOffset);
            }
        
            // the atom must at least hold its own header and must not
            // extend past the end of its container
            if ((atomLen < atomHeaderLen) || 
                ((fileOffset + atomLen) > fileOffsetLimit))
            {
                DEBUG.p("atom is wrong size or extends past its container");
                return;
            }
        
            // now we know where the atom ends, and the atom data starts
            // so scoot ahead to the next atom data
            fileOffset += atomHeaderLen;
            atomLen -= atomHeaderLen;
            // From here on, fileOffset is the start of the atom data, atomLen is the data length,
            // and nextAtomOffset + atomLen is where the atom ends.
            long nextAtomOffset = fileOffset;
            long atomDataOffsetLimit = fileOffset + atomLen;
            boolean alreadyHandled = false;
            
            // now parse the atom data of all the atoms we know about
            switch (atomId) 
            {                
            // these are all container atoms... just use them without modification
            case MP4_MOOV_ATOM:
                // songs "moov" container above "mvhd"
            case MP4_TRAK_ATOM:
                // iTunes "trak" container above "tkhd" 
            case MP4_MDIA_ATOM:
                // Songs "mdia" container above "hdlr"
            case MP4_MINF_ATOM:
                // container of "stbl"
            case MP4_UDTA_ATOM:
                // container of "meta"
            case MP4_STBL_ATOM:
                // container containing "stsd"
            case MP4_ILST_ATOM:
                // Children are walked over this atom's data range. The seek after the switch then
                // realigns to this atom's end.
                loadNextAtom(sniffBuffer, 
                             file, fileOffset, atomDataOffsetLimit);
                break;
            
            case MP4_META_ATOM:
                // iTunes "meta" container above "ilst"
                file.read(sniffBuffer, 0, 4);
                loadNextAtom(sniffBuffer, 
                             file, fileOffset + 4, atomDataOffsetLimit);
                break;
                                                    
            case MP4_MDHD_ATOM:
                // contains length and duration
                file.read(sniffBuffer, 0, 4);
            
                // The version is the first byte of the 4-byte version/flags field. The sizes
                // checked below count those 4 bytes plus the rest of the data: 4 + 32 = 36, and 4
                // + 20 = 24.
                if (sniffBuffer[0] == 1) 
                {
                    // this is version 1
                    if ((atomLen != 36) || 
                        ((fileOffset + atomLen) > fileOffsetLimit)) 
                    {
                        DEBUG.p("MDHD v1 is wrong size or extends past eof");
                        break;
                    }
                
                    // copy the remainder of the atom data
                    byte mdhdBuffer [] = new byte[32];
                    file.read(mdhdBuffer);
                
                    // get the time scale and duration
                    int timeScale = bigEndianInt(mdhdBuffer, 16);
                    long duration = 
                        ((long)bigEndianInt(mdhdBuffer, 20)) << 32 | 
                            (((long)bigEndianInt(mdhdBuffer, 24)) & 
                                0xFFFFFFFFL);
                    mFrequencyHz = timeScale;
                    // For example, a time scale of 44100 and a duration of 441000 give 10000 ms.
                    setLengthMsec((int)(duration * 1000 / timeScale));
                    // The reads consumed the whole atom data, so no seek is needed. When a size
                    // check fails, this stays false and the atom is skipped by a seek instead.
                    alreadyHandled = true;
                } 
                else 
                {
                    // this is version 0
                    if ((atomLen != 24) || 
                        ((fileOffset + atomLen) > fileOffsetLimit)) 
                    {
                        DEBUG.p("MDHD v0 is wrong size or extends past eof");
                        break;
                    }
                
                    // copy the remainder of the atom data
                    byte mdhdBuffer[] = new byte[20];
                    file.read(mdhdBuffer);
                
                    // get the time scale and duration
                    int timeScale = bigEndianInt(mdhdBuffer, 8);
                    int duration = bigEndianInt(mdhdBuffer, 12);
                    mFrequencyHz = timeScale;
                    // Widened to long before multiplying. For example, 26460000 units * 1000
                    // overflows an int.
                    setLengthMsec((int)(((long)duration) * 1000 / timeScale));
                    alreadyHandled = true;
                }
            
                break;
            
            // The entry type is at data offset 12, the esds type at 12 + 4 + 32 = 48, and the
            // bitrate at 78.
            case MP4_STSD_ATOM:
                // skip to the type of the first entry
                file.seek(fileOffset + 12); 
            
                // get type of first entry
                file.read(sniffBuffer, 0, 4);
                int typeOfFirstEntry = bigEndianInt(sniffBuffer, 0);
            
                if (typeOfFirstEntry != MP4_MP4A_ATOM) 
                {
                    DEBUG.p("STSD atom doesn't contain expected MP4A atom");
                    break;
                }
            
                // skip 32 bytes of MP4A information
                file.seek(fileOffset + 12 + 4 + 32);
            
                // read the esds subatom type
                file.read(sniffBuffer, 0, 4);
                int esdsAtomType = bigEndianInt(sniffBuffer, 0);
            
                if (esdsAtomType != MP4_ESDS_ATOM) 
                {
                    DEBUG.p("MP4A atom doesn't contain expected ESDS atom");
                    break;
                }
            
                // if this is the esds, skip to where we read the bitrate.
                file.seek(fileOffset + 12 + 4 + 32 + 4 + 26);
                file.read(sniffBuffer, 0, 4);
                // Rounded to the nearest kbps: 127600 gives (127600 + 500) / 1000 = 128.
                mBitrate = ((bigEndianInt(sniffBuffer, 0) + 500) / 1000);
                break;
            
            // Text atoms hold a child "data" atom. Its first 16 bytes are skipped, and the payload
            // length is checked against the parent's data length. The bytes are decoded with the
            // platform default charset.
            case MP4_CMT_ATOM:
                // comments
                file.read(sniffBuffer, 0, 8);
            
                // ensure that it is a data atom
                if (bigEndianInt(sniffBuffer, 4) != MP4_DATA_ATOM) 
                {
                    DEBUG.p("CMT atom doesn't contain DATA atom");
                    break;
                }
            
                file.seek(fileOffset + 16);           
                int cmtLen = dataPayloadLength(sniffBuffer, atomLen);
                if (cmtLen < 0) 
                {
                    DEBUG.p("CMT atom is wrong size");
                    break;
                }
                byte[] cmtBuffer = new byte[cmtLen];
                file.read(cmtBuffer);
                setComment(new String(cmtBuffer));
                break;
            
            case MP4_TRKN_ATOM:
                // track number
                file.read(sniffBuffer, 0, 8);
            
                // ensure that it is a data atom
                if (bigEndianInt(sniffBuffer, 4) != MP4_DATA_ATOM) 
                {
                    DEBUG.p("TRKN atom doesn't contain DATA atom");
                    break;
                }
            
                file.seek(fileOffset + 16);           
                // The payload must be exactly 8 bytes, with the track number in bytes 2-3 and the
                // total in bytes 4-5. For example, 00 00 00 05 00 0C 00 00 becomes "5/12".
                int trknLen = bigEndianInt(sniffBuffer, 0) - 16;
            
                // the track number and the total track count are
                // read from the payload
                if (trknLen != 8) 
                {
                    DEBUG.p("TRKN atom is wrong size");
                    break;
                }
                byte[] trknBuffer = new byte[trknLen];
                file.read(trknBuffer);
                int trkIdx = (((trknBuffer[2] & 0xff) << 8) | 
                    (trknBuffer[3] & 0xff)) ;
                int trkCt = (((trknBuffer[4] & 0xff) << 8) | 
                    (trknBuffer[5] & 0xff)) ;
                setTrack(String.valueOf(trkIdx) + '/' + String.valueOf(trkCt));
                alreadyHandled = true;
                break;
                    
            case MP4_GNRE_ATOM:
                // genre (terminology)
                file.read(sniffBuffer, 0, 8);
            
                // ensure that it is a data atom
                if (bigEndianInt(sniffBuffer, 4) != MP4_DATA_ATOM) 
                {
                    DEBUG.p("GNRE atom doesn't contain DATA atom");
                    break;
                }
            
                file.seek(fileOffset + 16);           
                int gnreLen = bigEndianInt(sniffBuffer, 0) - 16;
            
                // there are one short for the genre index
                if (gnreLen != 2) 
                {
                    DEBUG.p("GNRE atom is wrong size");
                    break;
                }
                byte[] gnreBuffer = new byte[gnreLen];
                file.read(gnreBuffer);
                int genreIndex =
                (((gnreBuffer[0] & 0xff) << 8) | 
                    (gnreBuffer[1] & 0xff)) ;
            
                // unlike MP3, the genre index is not zero-based
                genreIndex--;
                setGenre(ID3v1File.getGenreForID(genreIndex));
                alreadyHandled = true;
                break;
                
            case MP4_CPIL_ATOM:
                // iTunes compilation
                file.read(sniffBuffer, 0, 8);
            
                // ensure that it is a data atom
                if (bigEndianInt(sniffBuffer, 4) != MP4_DATA_ATOM) 
                {
                    DEBUG.p("CPIL atom doesn't contain DATA atom");
                    break;
                }
            
                file.seek(fileOffset + 16);           
                int cpilLen = bigEndianInt(sniffBuffer, 0) - 16;
            
                // there is one byte which is a boolean
                if (cpilLen != 1) 
                {
                    DEBUG.p("CPIL atom is wrong size");
                    break;
                }
                byte[] cpilBuffer = new byte[cpilLen];
                file.read(cpilBuffer);
                // Any nonzero byte means the track is part of a compilation.
                boolean isCompilation =(cpilBuffer[0] != (byte) 0);
                setIsCompilation(isCompilation);
                alreadyHandled = true;
                break;
                
            case MP4_ART_ATOM:
                // artist
                file.read(sniffBuffer, 0, 8);
            
                // ensure that it is a data atom
                if (bigEndianInt(sniffBuffer, 4) != MP4_DATA_ATOM) 
                {
                    DEBUG.p("ART atom doesn't contain DATA atom");
                    break;
                }
            
                file.seek(fileOffset + 16);           
                int artistLen = dataPayloadLength(sniffBuffer, atomLen);
                if (artistLen < 0) 
                {
                    DEBUG.p("ART atom is wrong size");
                    break;
                }
                byte[] artistBuffer = new byte[artistLen];
                file.read(artistBuffer);
                setArtist(new String(artistBuffer));
                break;
            
            case MP4_NAM_ATOM:
                // name
                file.read(sniffBuffer, 0, 8);
            
                // ensure that it is a data atom
                if (bigEndianInt(sniffBuffer, 4) != MP4_DATA_ATOM) 
                {
                    DEBUG.p("NAM atom doesn't contain DATA atom");
                    break;
                }
            
                file.seek(fileOffset + 16);           
                int nameLen = dataPayloadLength(sniffBuffer, atomLen);
                if (nameLen < 0) 
                {
                    DEBUG.p("NAM atom is wrong size");
                    break;
                }
                byte[] nameBuffer = new byte[nameLen];
                file.read(nameBuffer);
                setTitle(new String(nameBuffer));
                break;
            
            case MP4_ALB_ATOM:
                // album
                file.read(sniffBuffer, 0, 8);
            
                // ensure that it is a data atom
                if (bigEndianInt(sniffBuffer, 4) != MP4_DATA_ATOM) 
                {
                    DEBUG.p("ALB atom doesn't contain DATA atom");
                    break;
                }
            
                file.seek(fileOffset + 16);           
                int albLen = dataPayloadLength(sniffBuffer, atomLen);
                if (albLen < 0) 
                {
                    DEBUG.p("ALB atom is wrong size");
                    break;
                }
                byte[] albBuffer = new byte[albLen];
                file.read(albBuffer);
                setAlbum(new String(albBuffer));
                break;
            
            case MP4_DAY_ATOM:
                // year
                file.read(sniffBuffer, 0, 8);
            
                // ensure that it is a data atom
                if (bigEndianInt(sniffBuffer, 4) != MP4_DATA_ATOM) 
                {
                    DEBUG.p("DAY atom doesn't contain DATA atom");
                    break;
                }
            
                file.seek(fileOffset + 16);           
                int yearLen = dataPayloadLength(sniffBuffer, atomLen);
                if (yearLen < 0) 
                {
                    DEBUG.p("DAY atom is wrong size");
                    break;
                }
                byte[] yearBuffer = new byte[yearLen];
                file.read(yearBuffer);
                setYear(new String(yearBuffer));
                break;
            
            case MP4_GRP_ATOM:
                // grouping
                file.read(sniffBuffer, 0, 8);
            
                // ensure that it is a data atom
                if (bigEndianInt(sniffBuffer, 4) != MP4_DATA_ATOM) 
                {
                    DEBUG.p("GRP atom doesn't contain DATA atom");
                    break;
                }
            
                file.seek(fileOffset + 16);           
                int grpLen = dataPayloadLength(sniffBuffer, atomLen);
                if (grpLen < 0) 
                {
                    DEBUG.p("GRP atom is wrong size");
                    break;
                }
                byte[] grpBuffer = new byte[grpLen];
                file.read(grpBuffer);
                setGrouping(new String(grpBuffer));
                break;
            
            case MP4_GEN_ATOM:
                // iTunes genre (text)
                file.read(sniffBuffer, 0, 8);
            
                // ensure that it is a data atom
                if (bigEndianInt(sniffBuffer, 4) != MP4_DATA_ATOM) 
                {
                    DEBUG.p("GEN atom doesn't contain DATA atom");
                    break;
                }
            
                file.seek(fileOffset + 16);           
                int genLen = dataPayloadLength(sniffBuffer, atomLen);
                if (genLen < 0) 
                {
                    DEBUG.p("GEN atom is wrong size");
                    break;
                }
                byte[] genBuffer = new byte[genLen];
                file.read(genBuffer);
                setGenre(new String(genBuffer));
                break;
            
            case MP4_WRT_ATOM:
                // composer
                file.read(sniffBuffer, 0, 8);
            
                // ensure that it is a data atom
                if (bigEndianInt(sniffBuffer, 4) != MP4_DATA_ATOM) 
                {
                    DEBUG.p("WRT atom doesn't contain DATA atom");
                    break;
                }
            
                file.seek(fileOffset + 16);           
                int wrtLen = dataPayloadLength(sniffBuffer, atomLen);
                if (wrtLen < 0) 
                {
                    DEBUG.p("WRT atom is wrong size");
                    break;
                }
                byte[] wrtBuffer = new byte[wrtLen];
                file.read(wrtBuffer);
                setComposer(new String(wrtBuffer));
                break;
            } // switch
                
            // if the atom wasn't read to its end, skip to the end of it
            if (!alreadyHandled)
            {
                // Unknown atoms, atoms that failed a check, and text atoms all land here, so the
                // next header is read at the right place.
                file.seek(nextAtomOffset + atomLen);
            }
                
            // and go ahead and look at the next atom
            fileOffset = nextAtomOffset + atomLen; 
        } // while we have more
    } // loadNextAtom
    
    // payload length of the data atom whose header is in sniffBuffer,
    // or -1 if it does not fit inside the enclosing atom data
    private static int dataPayloadLength(byte sniffBuffer[], int atomLen)
    {
        int len = bigEndianInt(sniffBuffer, 0) - 16;
        if ((len < 0) || (len > atomLen - 16))
        {
            return -1;
        }
        return len;
    }
    
    int fileTypeForIndexFile()
    {
        return FILE_TYPE_AAC;
    }
      
    /**
     * Fills this object in place, and the return value of sniffAACFile is not needed. Parsing
     * failures inside sniffAACFile are caught there and do not reach this method. The file is
     * always closed in finally.
     */
    protected void loadFromFile() throws Exception
    {
        RandomAccessFile file = null;
        try 
        {
            file = new RandomAccessFile(mFile, "r");
            sniffAACFile(this, file, mFile);
        } 
        catch (RuntimeException e) 
        {
            Monitor.print(Monitor.kDebugType_MusicFile, "runtime exception loading file", e);
            throw new Exception("exception while loading file info");
        } 
        finally 
        {
            if (file != null) 
            {
                file.close();
            }
        }
    }
    
    private final void clearAacInfo() 
    {
        aacInfoLoaded = false;
    }
    
    /**
     * Instances are made by sniffAACFile or by subclasses, never directly from outside the package
     * hierarchy.
     */
    protected AACFile()
    {
        clearAacInfo();
    }
}
