/*
 * Prints the content behind a Uri through the Android print framework. printUri asks PrintManager
 * to start a job driven by UriPrintAdapter, which the framework then calls. Its onLayout reports a
 * document of unknown page count, and its onWrite copies the Uri's bytes unchanged into the file
 * the framework supplies. An error while starting the job is only logged.
 */
package app.core;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;

import com.fennotro.shreerecharge.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class PrintHelper {

    public static void printUri(Context context, Uri uri) {
        try {
            PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
            // The job name is the app_name resource followed by " Document", and default print
            // attributes are used.
            printManager.print(
                    context.getString(R.string.app_name) + " Document",
                    new UriPrintAdapter(context, uri),
                    new PrintAttributes.Builder().build()
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final class UriPrintAdapter extends PrintDocumentAdapter {
        public Context context;
        public Uri uri;

        public UriPrintAdapter(Context context, Uri uri) {
            this.context = context;
            this.uri = uri;
        }

        @Override
        public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, LayoutResultCallback layoutResultCallback, Bundle metadata) {
            if(cancellationSignal.isCanceled()) {
                // A cancelled layout is reported through onLayoutCancelled so the framework stops
                // waiting for a result.
                layoutResultCallback.onLayoutCancelled();
            } else {
                PrintDocumentInfo.Builder builder = new PrintDocumentInfo.Builder(context.getResources().getString(R.string.app_name) + " Document");
                builder.setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).setPageCount(PrintDocumentInfo.PAGE_COUNT_UNKNOWN).build();
                // The second argument reports a changed layout whenever the new attributes differ
                // from the old ones.
                layoutResultCallback.onLayoutFinished(builder.build(), !newAttributes.equals(oldAttributes));
            }
        }

        @Override
        public void onWrite(PageRange[] pageRanges, ParcelFileDescriptor destination, CancellationSignal cancellationSignal, WriteResultCallback writeResultCallback) {
            InputStream input = null;
            OutputStream output = null;

            try {
                input = context.getContentResolver().openInputStream(uri);
                output = new FileOutputStream(destination.getFileDescriptor());
                byte[] buf = new byte[16384];
                int bytesRead;

                // Copies in 16 KB chunks until read returns -1 or the job is cancelled.
                // Cancellation is checked after each read, so a chunk read after cancelling is not
                // written.
                while ((bytesRead = input.read(buf)) >= 0 && !cancellationSignal.isCanceled()) {
                    output.write(buf, 0, bytesRead);
                }

                if(cancellationSignal.isCanceled()) {
                    writeResultCallback.onWriteCancelled();
                } else {
                    // Reports all pages as written, whatever ranges were asked for, since the
                    // bytes are copied whole.
                    writeResultCallback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
                }
            } catch (Exception e) {
                // Any failure, including a Uri that can't be opened, is reported with the
                // exception's message.
                writeResultCallback.onWriteFailed(e.getMessage());
                e.printStackTrace();
            } finally {
                // Runs on every path and closes the input before the output.
                try {
                    if (input != null) {
                        input.close();
                    }
                    if (output != null) {
                        output.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
