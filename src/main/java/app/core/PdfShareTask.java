/*
 * Renders a view into a one-page A4 PDF and sends it out with an ACTION_SEND intent. Constructing
 * the task starts a new thread at once. That thread draws the view to a bitmap, scales it centered
 * onto the page, writes the document to a fixed file in the app's files directory and starts the
 * share activity. Each run overwrites the same file.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.print.PrintAttributes;
import android.print.pdf.PrintedPdfDocument;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class PdfShareTask implements Runnable {

    private OutputStream outputStream;
    private Context context;
    private Intent shareIntent;
    private View view;

    public PdfShareTask(Context context, @NonNull View view) {
        this.context = context;
        this.view = view;
        // Work starts in the constructor, so the view must already be laid out with a non-zero
        // size, because Bitmap.createBitmap rejects a zero width or height.
        this.start();
    }

    private void shareFile(Uri uri) {
        shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("application/pdf");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        context.startActivity(shareIntent);
    }

    public void start() {
        Thread thread = new Thread(this);
        thread.start();
    }


    @Override
    public void run() {
        // Margins are given in mils, thousandths of an inch.
        PrintAttributes printAttrs =
                new PrintAttributes.Builder()
                        .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                        .setMinMargins(new PrintAttributes.Margins(20, 15, 20, 15)).build();

        PrintedPdfDocument document = new PrintedPdfDocument(context, printAttrs);
        PdfDocument.Page page = document.startPage(0);

        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        Rect srcRect = new Rect(0, 0, view.getWidth(), view.getHeight());

        // Scale the source rectangle to fit within the page's area, preserving aspect ratio
        float scaleWidth, scaleHeight, scale;
        Canvas pageCanvas = page.getCanvas();
        scaleWidth = pageCanvas.getWidth();
        scaleHeight = pageCanvas.getHeight();
        // The smaller ratio makes the whole view fit: for a 600×800 page canvas and a 1200×1200
        // view, scale = min(0.5, 0.667) = 0.5.
        scale = Math.min(scaleWidth / srcRect.width(), scaleHeight / srcRect.height());

        // Center the scaled rectangle in the page
        float left = scaleWidth / 2f - srcRect.width() * scale / 2;
        // In that example the scaled 600×600 image is centered at left 0, top 100, right 600,
        // bottom 700.
        float top = scaleHeight / 2f - srcRect.height() * scale / 2;
        float right = scaleWidth / 2f + srcRect.width() * scale / 2;
        float bottom = scaleHeight / 2f + srcRect.height() * scale / 2;
        RectF dstRect = new RectF(left, top, right, bottom);

        pageCanvas.drawBitmap(bitmap, srcRect, dstRect, null);

        document.finishPage(page);

        File file = null;
        Uri uri = null;
        try {
            file = FileStorage.getFile(context, "filename.pdf");

            // The authority must match a FileProvider declared for the app, or getUriForFile
            // throws IllegalArgumentException.
            uri = FileProvider.getUriForFile(context,
                    "br.kms.plantaofacil.fileprovider",
                    file);

            outputStream = new FileOutputStream(file);

            document.writeTo(outputStream);
            document.close();
            outputStream.close();

            shareFile(uri);

        } catch (IOException e) {
            // The IOException is rethrown unchecked on the worker thread, where nothing here
            // catches it.
            throw new RuntimeException("Error generating file", e);
        }
    }
}
