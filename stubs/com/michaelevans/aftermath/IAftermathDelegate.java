// Stand-in for Aftermath's result dispatcher interface (activity result library, not served here):
// what a generated <Class>$$Aftermath implements.
package com.michaelevans.aftermath;

import android.content.Intent;

public interface IAftermathDelegate<T> {

    void onActivityResult(T target, int requestCode, int resultCode, Intent data);
}
