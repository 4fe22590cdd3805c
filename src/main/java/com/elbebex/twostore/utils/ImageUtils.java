package com.elbebex.twostore.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Image helpers: a quick blur, and a bitmap saved as a file and found again by its Uri.
 */
public class ImageUtils {

    /**
     * Scales the image by scale, then blurs it with a box blur of the given radius, one pass across
     * and one down.
     */
    public Bitmap fastblur(Bitmap sentBitmap, float scale, int radius) {
        int width = Math.max(1, Math.round(sentBitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(sentBitmap.getHeight() * scale));
        Bitmap bitmap = Bitmap.createScaledBitmap(sentBitmap, width, height, false).copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return bitmap;
        }
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] across = new int[pixels.length];
        blur(pixels, across, width, height, radius, 1, width);
        blur(across, pixels, height, width, radius, width, 1);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Averages each pixel with its neighbours up to radius along one direction; step is the
     * distance between neighbours, line the distance between lines.
     */
    private void blur(int[] in, int[] out, int length, int lines, int radius, int step, int line) {
        for (int l = 0; l < lines; l++) {
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int p = in[l * line + k * step];
                    a += p >>> 24;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    count++;
                }
                out[l * line + i * step] = (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | (b / count);
            }
        }
    }

    /**
     * The image as a JPEG file in the app's cache, by its file Uri.
     */
    public Uri getImageUri(Context context, Bitmap image) throws IOException {
        File file = new File(context.getCacheDir(), "profile.jpg");
        FileOutputStream out = new FileOutputStream(file);
        image.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return Uri.fromFile(file);
    }

    /**
     * The file behind a Uri: a file Uri's own path, or the path the media store keeps for it.
     */
    public String getRealPathFromURI(Context context, Uri uri) {
        Cursor cursor = "file".equals(uri.getScheme()) ? null : context.getContentResolver().query(uri, null, null, null, null);
        if (cursor == null) {
            return uri.getPath();
        }
        cursor.moveToFirst();
        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
        cursor.close();
        return path;
    }
}
