/*
 * Static entry points for loading fonts through a font provider. queryFonts asks FontQuery for the
 * family that matches a FontRequest and returns a FontFamilyResult, whose status code and FontInfo
 * list describe the outcome. requestFont fetches and caches a Typeface through FontRequestWorker,
 * either blocking or asynchronously, and reports to a FontResultCallback through a
 * FontResultReceiver.
 */
package app.font;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.Handler;

import app.util.Checks;

public abstract class FontProvider {
  /**
   * Builds a Typeface directly from fonts that were already queried, bypassing the worker's cache.
   */
  public static Typeface buildTypefaceFromFonts(Context context, CancellationSignal cancellationSignal, FontProvider.FontInfo[] fonts) {
    return androidx.core.graphics.h_2.b(context, cancellationSignal, fonts, 0);
  }

  public static FontProvider.FontFamilyResult queryFonts(Context context, CancellationSignal cancellationSignal, FontRequest request)
          throws PackageManager.NameNotFoundException
  {
    return FontQuery.query(context, request, cancellationSignal);
  }

  /**
   * The callback and handler are wrapped once in a FontResultReceiver. Blocking mode waits up to
   * timeout, or fetches on the calling thread when timeout is -1, and returns the typeface or
   * null. Otherwise the method returns a cached typeface at once or null, and the result reaches
   * the callback later.
   */
  public static Typeface requestFont(Context context, FontRequest request, int style, boolean isBlocking, int timeout, Handler handler, FontProvider.FontResultCallback callback)
  {
    FontResultReceiver receiver = new FontResultReceiver(callback, handler);
    if (isBlocking)
      return FontRequestWorker.getFontSync(context, request, receiver, style, timeout);
    return FontRequestWorker.getFontAsync(context, request, style, null, receiver);
  }

    public static class FontFamilyResult
    {
        private final FontProvider.FontInfo[] fonts;
        /**
         * 0 means the query succeeded. FontRequestWorker maps 1 to -2 and any other nonzero value
         * to -3.
         */
        private final int statusCode;

        public FontFamilyResult(int statusCode, FontProvider.FontInfo[] fonts)
        {
            this.statusCode = statusCode;
            this.fonts = fonts;
        }

        static FontProvider.FontFamilyResult create(int statusCode, FontProvider.FontInfo[] fonts)
        {
            return new FontProvider.FontFamilyResult(statusCode, fonts);
        }

        public FontProvider.FontInfo[] getFonts()
        {
            return this.fonts;
        }

        public int getStatusCode()
        {
            return this.statusCode;
        }
    }

  public static class FontInfo
  {
    private final Uri uri;
    private final int ttcIndex;
    private final int weight;
    private final boolean italic;
    /**
     * Per-font outcome. FontRequestWorker treats any nonzero value as a failure of the whole
     * family.
     */
    private final int resultCode;

    public FontInfo(Uri uri, int ttcIndex, int weight, boolean italic, int resultCode)
    {
      this.uri = ((Uri) Checks.requireNonNull(uri));
      this.ttcIndex = ttcIndex;
      this.weight = weight;
      this.italic = italic;
      this.resultCode = resultCode;
    }

    static FontInfo create(Uri uri, int ttcIndex, int weight, boolean italic, int resultCode)
    {
      return new FontInfo(uri, ttcIndex, weight, italic, resultCode);
    }

    public int getResultCode()
    {
      return this.resultCode;
    }

    public int getTtcIndex()
    {
      return this.ttcIndex;
    }

    public Uri getUri()
    {
      return this.uri;
    }

    public int getWeight()
    {
      return this.weight;
    }

    public boolean isItalic()
    {
      return this.italic;
    }
  }

  public static abstract class FontResultCallback
  {
    public abstract void onFailed(int reason);

    public abstract void onFontRetrieved(Typeface typeface);
  }
}
