// Stand-in for the host platform: a view showing a bitmap. It keeps the bitmap; the host prints
// its resource id. It takes no focus unless made focusable.
package danger.ui;

public class ImageView extends View {
    Bitmap mImage;

    {
        mFocusable = false;
    }

    public ImageView() {
    }

    public ImageView(Bitmap image) {
        mImage = image;
    }

    public void setImage(Bitmap image) {
        mImage = image;
    }

    public void setResourceAttribute(String name, String value, danger.app.ResourceDatabase db) {
        if (name.equals("bitmap")) {
            mImage = db.getBitmap(Integer.parseInt(value.trim()));
        } else {
            super.setResourceAttribute(name, value, db);
        }
    }

    public Bitmap getImage() {
        return mImage;
    }

    public String dumpValue() {
        return mImage == null ? null : "bitmap " + mImage.mResourceId;
    }

    public void setHasFrame(boolean frame) {
    }

    public void setMargin(int margin) {
    }
}
