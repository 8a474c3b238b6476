/*
 * Carries a Bitmap through Java serialization. The bitmap field is transient, so writeObject
 * appends it after the default fields as a PNG byte array, or null. readObject reads that array
 * back in the same order and decodes it.
 */
package garlavel.snowplayerhd.customwidget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Holds a Bitmap inside Serializable objects such as Channel. The bitmap is written as PNG bytes
 * and decoded again when read.
 */
public class SerializableBitmap implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Bitmap is not Serializable, so it stays out of the default field data and only writeObject
     * and readObject handle it.
     */
    private transient Bitmap bitmap;

    public SerializableBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        byte[] bytes = null;
        if (bitmap != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            bytes = stream.toByteArray();
        }
        // A null array is still written, so readObject finds exactly one object to read; on null
        // it leaves bitmap null.
        out.writeObject(bytes);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        byte[] bytes = (byte[]) in.readObject();
        if (bytes != null) {
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
    }
}
