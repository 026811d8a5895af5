/*
 * Static helpers for putting font data on disk or in memory: create a fresh file in the app cache,
 * copy a raw resource or any stream into a file, and memory-map the content behind a Uri.
 * copyRawResource opens the resource and hands the stream to copyStreamToFile, then closes the
 * input itself, while copyStreamToFile opens and closes only the output. IOExceptions are not
 * thrown to callers; they come back as null or false.
 */
package font;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.StrictMode;
import android.util.Log;


import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import app.util.InputUtils;

public final class FontFileUtils {

    public static File createTempFile(Context context) {
        final File cacheDir = context.getCacheDir();
        // Without a cache directory there is nowhere to create the file, so null is returned at
        // once.
        if (cacheDir == null) {
            return null;
        }

        // Process and thread IDs in the prefix keep callers in other processes or threads from
        // using the same names, and each candidate name adds the loop index to this prefix.
        final String additionPrefix = ".font" + android.os.Process.myPid() + "-" + android.os.Process.myTid() + "-";
        // Try up to 100 file names until one can be created.
        for (int i = 0; i < 100; ++i) {
            final File file = new File(cacheDir, InputUtils.concatInt(additionPrefix, i));
            try {
                // createNewFile creates the file atomically and returns false when the name
                // already exists, so a taken name falls through to the next index; after 100
                // misses the method returns null.
                if (file.createNewFile()) {
                    return file;
                }
            } catch (final IOException e) {
                // failed to create file, try next.
            }
        }
        return null;
    }

    public static void closeQuietly(final Closeable closeable) {
        // Accepting null lets the finally blocks below close a stream that may never have been
        // opened.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (final IOException e) {
                // ignore.
            }
        }
    }

    public static boolean copyRawResource(final File destFile, final Resources resources, final int resId) {
        InputStream is = null;
        try {
            is = resources.openRawResource(resId);
            // The input stream is closed here, not in copyStreamToFile, which closes only the
            // stream it opens.
            return copyStreamToFile(destFile, is);
        } finally {
            closeQuietly(is);
        }
    }

    public static boolean copyStreamToFile(final File destFile, final InputStream is) {
        // Allow disk writes on this thread while copying.
        final StrictMode.ThreadPolicy originalPolicy = StrictMode.allowThreadDiskWrites();
        FileOutputStream os = null;
        try {
            // Passing false truncates any existing content, so the file ends up holding only this
            // stream's bytes.
            os = new FileOutputStream(destFile, false);
            final byte[] buffer = new byte[1024];
            int readLen;
            // read returns -1 at end of stream, and only readLen bytes of each 1024-byte buffer
            // are written, so a final partial read of 300 bytes writes exactly 300.
            while ((readLen = is.read(buffer)) != -1) {
                os.write(buffer, 0, readLen);
            }
            return true;
        } catch (final IOException e) {
            Log.e("TypefaceCompatUtil", "Error copying resource contents to temp file: " + e.getMessage());
            return false;
        } finally {
            closeQuietly(os);
            // The saved policy is restored on both the success and the error path, so the relaxed
            // disk-write permission lasts only as long as the copy.
            StrictMode.setThreadPolicy(originalPolicy);
        }
    }

    public static ByteBuffer mapUriToBuffer(final Context context, final Uri uri) {
        // Try-with-resources closes the descriptor and the stream, and the mapped buffer stays
        // usable after its channel is closed.
        try (ParcelFileDescriptor fd = context.getContentResolver().openFileDescriptor(uri, "r", null)) {
            if (fd == null) {
                return null;
            }

            try (FileInputStream fis = new FileInputStream(fd.getFileDescriptor())) {
                final FileChannel channel = fis.getChannel();
                final long size = channel.size();
                // Maps the whole content read-only, from offset 0 to the channel's current size.
                return channel.map(FileChannel.MapMode.READ_ONLY, 0, size);
            }
        } catch (final IOException e) {
            return null;
        }
    }
}
