// Stand-in for SuperSLiM's linear section layout (list layout library, not served here): the id
// that names a linear section in a row's layout params.
package com.tonicartos.superslim;

public class LinearSLM {

    public static final int ID = 1;
}
