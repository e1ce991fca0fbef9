package com.renbevia.renbevia.home;

import android.content.Intent;

import com.michaelevans.aftermath.IAftermathDelegate;

/**
 * Routes results for request codes 7, 9 and 10 to their handlers. Any other code is ignored here.
 * The contact pickers' results are handled by the same code as in SharedWebViewActivity.
 */
public class HomeActivity$$Aftermath<T extends HomeActivity> implements IAftermathDelegate<T> {
  @java.lang.Override
  public void onActivityResult(final T target, int requestCode, int resultCode, Intent data) {
    if (requestCode == 7) {
      target.onSharedActivityReturned(resultCode, data);
    }
    if (requestCode == 9) {
      SharedWebViewActivity.onSmsContactsSelected(target, resultCode, data);
    }
    if (requestCode == 10) {
      SharedWebViewActivity.onEmailContactsSelected(resultCode, data);
    }
  }
}
