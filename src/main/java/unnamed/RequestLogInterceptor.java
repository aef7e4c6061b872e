/*
 * Logs a line before and after each request under the XCConnect tag and times the round trip with
 * the monotonic clock; kind is stored but never read.
 */
package unnamed;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The HTTP client's request interceptor (kind 4): logs each request as it leaves, with the
 * user agent set before it, and the status and time of its response.
 */
public final class RequestLogInterceptor implements Interceptor {
   public final byte kind;

   public RequestLogInterceptor(byte kind) {
      this.kind = kind;
   }

   @Override
   public final Response intercept(Interceptor.Chain chain) throws IOException {
      Request request = chain.request();
      long started = System.nanoTime();
      Log.d("XCConnect", "--> " + request.method() + " " + request.url().encodedPath() + " (" + request.header("User-Agent") + ")");
      // If the request throws, the exception propagates and no response line is logged.
      Response response = chain.proceed(request);
      // Truncated to whole milliseconds, so 2,500,000 ns logs 2 ms.
      long tookMs = (System.nanoTime() - started) / 1000000L;
      Log.d("XCConnect", "<-- " + response.code() + " " + request.url().encodedPath() + " (" + tookMs + " ms)");
      return response;
   }
}
