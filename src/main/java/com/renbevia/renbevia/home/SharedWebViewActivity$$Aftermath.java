/*
 * Routes activity results for SharedWebViewActivity by request code. Code 7 goes to
 * onSharedActivityReturned, 9 goes to onSmsContactsSelected with the activity itself passed in,
 * and 10 goes to onEmailContactsSelected. Any other code is ignored.
 */
package com.renbevia.renbevia.home;

import android.content.Intent;

import com.michaelevans.aftermath.IAftermathDelegate;

public class SharedWebViewActivity$$Aftermath<T extends SharedWebViewActivity> implements IAftermathDelegate<T> {
  @java.lang.Override
  public void onActivityResult(final T target, int requestCode, int resultCode, Intent data) {
    if (requestCode == 7) {
      target.onSharedActivityReturned(resultCode, data);
    }
    if (requestCode == 9) {
      target.onSmsContactsSelected(target, resultCode, data);
    }
    if (requestCode == 10) {
      target.onEmailContactsSelected(resultCode, data);
    }
  }
}
