// Stand-in for the host platform: importing images into the photo store. A record is made from
// JPEG data as it is, and from other images (PNG) re-encoded as JPEG, named as the caller names
// it; the platform's dialog that confirms the import is not shown: the images are added to the
// store at once.
package danger.ui;

import danger.app.PhotoGallery;
import danger.app.PhotoRecord;

import java.util.Vector;

public class ImageImport {
    public ImageImport() {
    }

    /** A photo record of the image, or null when the data is no image. */
    public PhotoRecord createImportRecord(byte[] data, String name) {
        if (data == null) {
            return null;
        }
        Bitmap b = ImageCodec.decodeImage(data);
        if (b == null) {
            return null;
        }
        boolean jpeg = data.length > 2 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8;
        byte[] jpegData = data;
        if (!jpeg) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            try {
                if (ImageCodec.encodeJPEG(b, null, null, out, 90) == 0) {
                    return null;
                }
            } catch (java.io.IOException e) {
                return null;
            }
            jpegData = out.toByteArray();
        }
        PhotoRecord r = new PhotoRecord(jpegData, jpegData.length, 2, b.getWidth(), b.getHeight());
        if (name != null) {
            r.renamePhoto(name);
        }
        return r;
    }

    /** Adds the records to the photo store. */
    public void addImagesDialog(Vector records) {
        for (int i = 0; i < records.size(); i++) {
            PhotoGallery.instance().addRecord((PhotoRecord) records.elementAt(i), true);
        }
    }
}
