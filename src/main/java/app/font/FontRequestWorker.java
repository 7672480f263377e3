/*
 * Loads Typefaces for FontRequests and memoizes them in typefaceCache, under a key made of the
 * request identifier and the style. fetchFontSync does the actual query and build. getFontSync
 * runs it on the calling thread or on fontExecutor with a timeout. getFontAsync runs it on an
 * executor, while pendingRequests, guarded by lock, groups callers asking for the same key so one
 * fetch answers all of them. Outcomes are wrapped in a FontResult and sent to each caller's
 * FontResultReceiver.
 */
package app.font;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

import app.util.ResultCallback;

abstract class FontRequestWorker {
  static final androidx.collection.f_2 typefaceCache = new androidx.collection.f_2(16);
  private static final ExecutorService fontExecutor = FontExecutors.createExecutor("fonts-androidx", 10, 10000);
  static final Object lock = new Object();
  /**
   * Maps a cache key to the list of reply callbacks waiting for its fetch. An entry exists only
   * while a fetch for that key is running.
   */
  static final androidx.collection.h_2 pendingRequests = new androidx.collection.h_2();

  /**
   * For example, identifier abc with style 1 gives abc-1.
   */
  private static String createCacheKey(FontRequest request, int style) {
    StringBuilder builder = new StringBuilder();
    builder.append(request.getIdentifier());
    builder.append("-");
    builder.append(style);
    return builder.toString();
  }

  /**
   * Collapses the family result into one status. A nonzero family status of 1 gives -2, and any
   * other nonzero status gives -3. With status 0, no fonts gives 1 and all font codes 0 give 0.
   * Otherwise the first nonzero font code is returned as is if positive or as -3 if negative, so
   * codes 0 and 2 yield 2.
   */
  private static int toStatusCode(FontProvider.FontFamilyResult familyResult) {
    int statusCode = familyResult.getStatusCode();
    int failed = -3;
    int code = 1;
    if (statusCode != 0) {
      if (familyResult.getStatusCode() != 1)
        return -3;
      return -2;
    }
    FontProvider.FontInfo[] fonts = familyResult.getFonts();
    if ((fonts != null) && (fonts.length != 0))
    {
      code = 0;
      for (FontProvider.FontInfo font : fonts)
      {
        int resultCode = font.getResultCode();
        if (resultCode != 0)
        {
          if (resultCode < 0)
            resultCode = failed;
          return resultCode;
        }
      }
    }
    return code;
  }

  /**
   * Failures are not cached, so a later call retries the query.
   */
  static FontResult fetchFontSync(String cacheKey, Context context, FontRequest request, int style) {
    Typeface cached = (Typeface)typefaceCache.get(cacheKey);
    if (cached != null)
      return new FontResult(cached);
    FontProvider.FontFamilyResult familyResult;
    try
    {
      familyResult = FontQuery.query(context, request, null);
    }
    catch (PackageManager.NameNotFoundException exception)
    {
      // A missing provider package reports -1.
      return new FontResult(-1);
    }
    int statusCode = toStatusCode(familyResult);
    if (statusCode != 0)
      return new FontResult(statusCode);
    Typeface typeface = androidx.core.graphics.h_2.b(context, null, familyResult.getFonts(), style);
    if (typeface != null)
    {
      typefaceCache.put(cacheKey, typeface);
      return new FontResult(typeface);
    }
    return new FontResult(-3);
  }

  static Typeface getFontAsync(final Context context, final FontRequest request, final int style, Executor executor, final FontResultReceiver receiver) {
    final String cacheKey = createCacheKey(request, style);
    Typeface cached = (Typeface)typefaceCache.get(cacheKey);
    if (cached != null)
    {
      FontResult result = new FontResult(cached);
      receiver.send(result);
      return cached;
    }
    ResultCallback<FontResult> replyCallback = new ResultCallback<FontResult>()
    {
      @Override
      public void accept(FontRequestWorker.FontResult result) {
          // A null result coming back through this path is reported as -3.
          if (result == null) {
              result = new FontRequestWorker.FontResult(-3);
          }
          receiver.send(result);
      }
    };
    // Requests for the same key wait on the one already running
    synchronized (lock)
    {
      ArrayList replies = (ArrayList)pendingRequests.get(cacheKey);
      if (replies != null)
      {
        replies.add(replyCallback);
        // Later callers return null at once, and their receiver is answered when the first fetch
        // completes.
        return null;
      }
      replies = new ArrayList();
      replies.add(replyCallback);
      pendingRequests.put(cacheKey, replies);
    }
    Callable fetchTask = new Callable()
    {
      @Override
      public FontRequestWorker.FontResult call() {
          try {
              return fetchFontSync(cacheKey, context, request, style);
          } catch (Throwable throwable) {
              // Any failure inside the fetch still completes with -3, so waiting callers get a
              // result instead of an exception.
              return new FontRequestWorker.FontResult(-3);
          }
      }
    };
    if (executor == null)
      executor = fontExecutor;
    FontExecutors.execute(executor, fetchTask, new ResultCallback<FontResult>()
    {
      @Override
      public void accept(FontRequestWorker.FontResult result)
      {
        ArrayList replies;
        synchronized (lock)
        {
          // The list is removed under the lock and the callbacks run outside it. A new request for
          // the key arriving at this point starts a fresh fetch.
          replies = (ArrayList)pendingRequests.get(cacheKey);
          if (replies == null) {
              return;
          }
          pendingRequests.remove(cacheKey);
        }
        for (int i = 0; i < replies.size(); i++) {
          ((ResultCallback)replies.get(i)).accept(result);
        }
      }
    });
    // Returns null whenever the typeface was not already cached.
    return null;
  }

  static Typeface getFontSync(final Context context, final FontRequest request, FontResultReceiver receiver, final int style, int timeout) {
    final String cacheKey = createCacheKey(request, style);
    Typeface cached = (Typeface)typefaceCache.get(cacheKey);
    if (cached != null)
    {
      FontResult result = new FontResult(cached);
      receiver.send(result);
      return cached;
    }
    // -1 means no timeout, so the fetch runs directly on the calling thread.
    if (timeout == -1)
    {
      FontResult result = fetchFontSync(cacheKey, context, request, style);
      receiver.send(result);
      return result.typeface;
    }
    Callable fetchTask = new Callable()
    {
      @Override
      public FontRequestWorker.FontResult call() {
          return fetchFontSync(cacheKey, context, request, style);
      }
    };
    try
    {
      // This path does not join pendingRequests, so it can fetch in parallel with an async request
      // for the same key.
      FontResult result = (FontResult)FontExecutors.executeSync(fontExecutor, fetchTask, timeout);
      receiver.send(result);
      return result.typeface;
    }
    catch (InterruptedException exception)
    {
      receiver.send(new FontResult(-3));
    }
    return null;
  }

  static final class FontResult
  {
    final Typeface typeface;
    final int statusCode;

    FontResult(int statusCode)
    {
      this.typeface = null;
      this.statusCode = statusCode;
    }

    /**
     * True only for a result built from a typeface or with an explicit status of 0.
     */
    boolean isSuccessful()
    {
      return this.statusCode == 0;
    }

    FontResult(Typeface typeface)
    {
      this.typeface = typeface;
      this.statusCode = 0;
    }
  }
}
