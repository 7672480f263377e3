/*
 * Stands in for PdfDocument's native side under Robolectric, so that code which builds a PDF runs
 * and produces a real file. Each started page becomes a white ARGB bitmap, and the canvas handed
 * back draws into it. Each finished page is stored in this document's list and also published in
 * the static lastPage for tests to inspect. The static openPage links the start and finish of a
 * page, so pages must be started and finished one at a time. writeTo then builds a minimal PDF by
 * hand, placing each page's pixels as one uncompressed-to-deflate RGB image that fills the page.
 */
package br.kms.plantaofacil;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DeflaterOutputStream;

/**
 * Robolectric's native runtime has no PDF backend: PdfDocument's natives answer 0, so startPage
 * throws "document is closed!" in both graphics modes. With native graphics this shadow gives each
 * page a raster canvas of the page size and writes the pages as a PDF of one image each.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {

    /** The last page finished by any document, as drawn. */
    public static Bitmap lastPage;
    /**
     * Shared by every document, because nativeStartPage is static; it holds the page between its
     * start and its finish.
     */
    private static Bitmap openPage;
    private final List<Bitmap> pages = new ArrayList<>();

    @Implementation
    protected long nativeCreateDocument() {
        // Any nonzero handle will do; a handle of 0 is what makes PdfDocument report the document
        // as closed.
        return 1;
    }

    @Implementation
    protected static long nativeStartPage(long document, int width, int height, int left, int top, int right, int bottom) {
        // The bitmap takes the page's full width and height, and is filled with white first so
        // undrawn areas are not transparent.
        openPage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        openPage.eraseColor(Color.WHITE);
        // Returns the native handle of a raster canvas over the bitmap, so whatever the page's
        // Canvas draws lands in openPage.
        return ReflectionHelpers.callStaticMethod(Canvas.class, "nInitRaster",
                ClassParameter.from(long.class, openPage.getNativeInstance()));
    }

    @Implementation
    protected void nativeFinishPage(long document) {
        // Keeps the bitmap as drawn. Nothing is encoded until writeTo runs.
        pages.add(openPage);
        lastPage = openPage;
    }

    @Implementation
    protected void nativeClose(long document) {
    }

    @Implementation
    protected void nativeWriteTo(long document, OutputStream out, byte[] chunk) throws Exception {
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages.size(); i++) {
            kids.append(3 + 3 * i).append(" 0 R ");
        }
        write(pdf, "%PDF-1.4\n");
        object(pdf, offsets, "<</Type/Catalog/Pages 2 0 R>>");
        object(pdf, offsets, "<</Type/Pages/Kids[" + kids + "]/Count " + pages.size() + ">>");
        for (int i = 0; i < pages.size(); i++) {
            Bitmap page = pages.get(i);
            int w = page.getWidth(), h = page.getHeight();
            object(pdf, offsets, "<</Type/Page/Parent 2 0 R/MediaBox [0 0 " + w + " " + h + "]/Resources<</XObject<</Im "
                    + (4 + 3 * i) + " 0 R>>>>/Contents " + (5 + 3 * i) + " 0 R>>");
            // Writes the pixels row by row from the top as three bytes each, red, green and blue,
            // dropping alpha, and deflates them to match /FlateDecode.
            ByteArrayOutputStream rgb = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(rgb)) {
                for (int y = 0; y < h; y++) {
                    for (int x = 0; x < w; x++) {
                        int p = page.getPixel(x, y);
                        z.write(Color.red(p));
                        z.write(Color.green(p));
                        z.write(Color.blue(p));
                    }
                }
            }
            stream(pdf, offsets, "/Type/XObject/Subtype/Image/Width " + w + "/Height " + h
                    + "/ColorSpace/DeviceRGB/BitsPerComponent 8/Filter/FlateDecode", rgb.toByteArray());
            // The content stream scales the image's unit square up to w by h points, so the image
            // covers the whole MediaBox.
            stream(pdf, offsets, "", ("q " + w + " 0 0 " + h + " 0 0 cm /Im Do Q").getBytes(StandardCharsets.ISO_8859_1));
        }
        // This byte offset is where the xref table starts, and startxref must point to it.
        int xref = pdf.size();
        // The table has one more entry than there are objects, because entry 0 is the free head.
        // Each entry is formatted to exactly 20 bytes, as PDF readers expect.
        StringBuilder table = new StringBuilder("xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) {
            table.append(String.format("%010d 00000 n \n", offset));
        }
        write(pdf, table + "trailer\n<</Size " + (offsets.size() + 1) + "/Root 1 0 R>>\nstartxref\n" + xref + "\n%%EOF\n");
        pdf.writeTo(out);
    }

    private static void object(ByteArrayOutputStream pdf, List<Integer> offsets, String body) {
        // The offset is recorded before the object is written. Its index plus one becomes the
        // object number, which keeps the xref table in step with the numbering.
        offsets.add(pdf.size());
        write(pdf, offsets.size() + " 0 obj\n" + body + "\nendobj\n");
    }

    private static void stream(ByteArrayOutputStream pdf, List<Integer> offsets, String dict, byte[] data) {
        offsets.add(pdf.size());
        write(pdf, offsets.size() + " 0 obj\n<<" + dict + "/Length " + data.length + ">>\nstream\n");
        pdf.write(data, 0, data.length);
        write(pdf, "\nendstream\nendobj\n");
    }

    private static void write(ByteArrayOutputStream pdf, String text) {
        // ISO-8859-1 maps each character to one byte, so pdf.size() stays a true byte offset for
        // the xref table.
        byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
        pdf.write(bytes, 0, bytes.length);
    }
}
