package cn.ixnoro.job.util;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import cn.ixnoro.job.JobApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

public class BitmapUtil {

    /**
     * RGB_565 uses two bytes per pixel, half the memory of ARGB_8888, but it has no alpha.
     */
    public static Bitmap loadBitmap(String uri, int reqSize) {
        return decodeSampledBitmap(uri, reqSize, Bitmap.Config.RGB_565);
    }

    /**
     * reqSize limits both width and height, but the result can still be larger because the sample
     * size is a rounded whole ratio.
     */
    public static Bitmap decodeSampledBitmap(String url, int reqSize, Bitmap.Config config) {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(url)) {
            String realUrl = url;
            if (url.startsWith("file://")) {
                realUrl = url.substring(6, url.length());
            } else if (url.startsWith("content://")) {
                Cursor cursor = null;
                try {
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    Uri uri = Uri.parse(url);
                    cursor = JobApplication.getInstance().getContentResolver().query(uri,
                            filePathColumn, null, null, null);
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    realUrl = cursor.getString(columnIndex);
                } catch (Exception ex) {

                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            int orientation = 0;
            try {
                ExifInterface exif = new ExifInterface(realUrl);
                if (exif != null) {
                    int orientationValue = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_NORMAL);
                    // Only the three plain rotations are applied; flipped or other orientations
                    // leave the angle at 0.
                    switch (orientationValue) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            orientation = 90;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            orientation = 180;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            orientation = 270;
                            break;
                    }
                }
            } catch (IOException ex) {

            }

            Bitmap result;
            FileInputStream fis = null;
            BitmapFactory.Options option = new BitmapFactory.Options();
            option.inDither = false;
            option.inPurgeable = true;
            option.inInputShareable = true;
            option.inTempStorage = new byte[32 * 1024];
            option.inPreferredConfig = config;

            try {
                fis = new FileInputStream(new File(realUrl));
                FileDescriptor fd = fis.getFD();
                // The first pass fills only outWidth and outHeight and allocates no pixels.
                option.inJustDecodeBounds = true;
                BitmapFactory.decodeFileDescriptor(fd, null, option);
                option.inSampleSize = calculateInSampleSize(option, reqSize, reqSize);
                option.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeFileDescriptor(fd, null, option);

                // Rotating about the centre with filtering gives a new bitmap whose sides are
                // swapped for 90 and 270 degrees.
                if (orientation > 0 && bitmap != null) {
                    Matrix matrix = new Matrix();
                    matrix.setRotate(orientation, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
                    result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    // createBitmap can return the source itself, so the source is recycled only
                    // when a new bitmap was made.
                    if (result != bitmap) {
                        bitmap.recycle();
                    }
                    bitmap = result;
                }
            } catch (IOException ex) {

            } finally {
                IOUtil.closeQuietly(fis);
            }
        }
        return bitmap;
    }

    /**
     * Takes the smaller of the rounded height and width ratios: 4000x3000 with 800x800 gives
     * round(3.75)=4 and round(5.0)=5, so 4. Images already within bounds keep 1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options option, int rw, int rh) {
        int inSampleSize = 1;
        int ow = option.outWidth;
        int oh = option.outHeight;

        if (ow > rw || oh > rh) {
            int hr = Math.round((float) oh / (float) rh);
            int wr = Math.round((float) ow / (float) rw);
            inSampleSize = hr < wr ? hr : wr;
        }

        return inSampleSize;
    }

    public static byte[] compressToBytes(Bitmap bm, int quality) {
        byte[] data = null;
        // Returns null for a null or recycled bitmap and when encoding throws, including when it
        // runs out of memory.
        if (null != bm && !bm.isRecycled()) {
            ByteArrayOutputStream baos = null;
            try {
                baos = new ByteArrayOutputStream();
                bm.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                data = baos.toByteArray();
            } catch (Exception ex) {
                LogUtil.log("BitmapUtil", ex.toString(), ex);
            } catch (OutOfMemoryError error) {
                LogUtil.log("BitmapUtil", error.toString(), error);
            } finally {
                IOUtil.closeQuietly(baos);
            }
        }
        return data;
    }
}
