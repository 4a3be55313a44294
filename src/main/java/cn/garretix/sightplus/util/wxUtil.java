/*
 * Turns a bitmap into PNG bytes held in memory.
 */
package cn.garretix.sightplus.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * WeChat share helpers.
 */
public class wxUtil {
    /** The bitmap as PNG bytes (a share thumbnail), recycled afterwards when asked. */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean recycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        // Recycling happens only after compress has written every byte; the caller must not touch
        // bmp after asking for it.
        if (recycle) {
            bmp.recycle();
        }
        return out.toByteArray();
    }
}
