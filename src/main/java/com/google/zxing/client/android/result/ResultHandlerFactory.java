/*
 * Parses a raw zxing Result into its typed ParsedResult and wraps it, with the activity, in a
 * ResultHandler; the factory holds no state and cannot be instantiated.
 */
package com.google.zxing.client.android.result;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ResultParser;

/**
 * Makes the handler for a decoded result from the type that zxing parses it to.
 */
public final class ResultHandlerFactory {

  private ResultHandlerFactory() {
  }

  public static ResultHandler makeResultHandler(Activity activity, Result rawResult) {
    return new ResultHandler(activity, ResultParser.parseResult(rawResult));
  }
}
