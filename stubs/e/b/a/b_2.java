// Stand-in for Aftermath's result dispatcher interface (activity result library, not served here):
// what a generated <Class>$$Aftermath implements.
package e.b.a;

import android.content.Intent;

public interface b_2<T> {

    void onActivityResult(T target, int requestCode, int resultCode, Intent data);
}
