/*
 * A music file whose title comes from the track name metadata tag, read once through
 * Format.getMetaInfo at construction. Load failures are ignored and leave the tags null, so
 * title() then returns the file name.
 */
package apps.mediaplayer;

import danger.audio.Format;
import danger.audio.Metatag;
import danger.util.StringUtils;

import java.io.File;

public class GenericPlayableFile extends MusicFile
{
    private Metatag mTags;			

    protected void loadFromFile() throws Exception
    {
        if (mTags == null) {
            mTags = Format.getMetaInfo(mFile);
        }
    }

    public String title()
    {
        String s = null;
        if (mTags != null) {
            s = mTags.get("track name");
        }
        // fall back to the file name when there is no track name tag
        if (StringUtils.isEmpty(s)) {
            return mFile.getName();
        }
        return s;
    }

    public GenericPlayableFile(File file)
    {
        mFile = file;
        try { loadFromFile(); } catch (Exception e) { }
    }

}
