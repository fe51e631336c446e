package apps.camera;

import danger.ui.ImageCodec;
import danger.util.DEBUG;
import danger.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;

/**
 * A shared FilenameFilter that accepts only regular files that either end in ".JPG" in any case or
 * whose header ImageCodec recognises as JPEG; FolderController lists folders with it.
 */
class FilterJPEGs implements FilenameFilter {

    static final synchronized FilterJPEGs	getInstance() {
		if (sInstance == null)
			sInstance = new FilterJPEGs();

		return sInstance;
	}


	public boolean	accept(File directory, String name) {
		FileInputStream 	fs = null;
		try {

			File file = new File(directory.getAbsolutePath() + '/' + name);
			if (!file.isFile())
				return false;

            // First, accept based on the filename.

			if (StringUtils.endsWithIgnoreCase(name, ".JPG")) {
				// A matching name is accepted without opening the file, and only other names have
				// their header read.
				return(true);

            } else {

                // Now accept by its header.

                fs = new FileInputStream(file);

                if (ImageCodec.isJPEG(fs))
                    return true;
            }
		} catch (Exception e) {
            // Any exception, such as an unreadable file, counts as a rejection.
            DEBUG.p("FilterJPEGs.accept() caught exception: " + e.toString());
            e.printStackTrace();
		} finally {
            // The stream exists only on the header path and is closed whether or not the check
            // succeeds.
            try {
                if (null != fs) {
                    fs.close();
                    fs = null;
                }
            } catch (Exception e2) {}
		}

		return(false);
	}


    static private FilterJPEGs		sInstance;

    private FilterJPEGs() {}
}
