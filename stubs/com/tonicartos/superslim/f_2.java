// Stand-in for SuperSLiM's LayoutManager.LayoutParams (list layout library, not served here):
// RecyclerView layout params that also carry a row's section data (header display flags, two
// header margin flags, the section's first position and layout id).
package com.tonicartos.superslim;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public class f_2 extends RecyclerView.LayoutParams {

    public int b;
    public boolean e;
    public boolean f;
    int mFirstPosition;
    int mSectionLayoutId = n.a;

    public f_2(int width, int height) {
        super(width, height);
    }

    f_2(ViewGroup.LayoutParams source) {
        super(source);
        if (source instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) source;
            setMargins(margins.leftMargin, margins.topMargin, margins.rightMargin, margins.bottomMargin);
        }
        if (source instanceof f_2) {
            f_2 section = (f_2) source;
            b = section.b;
            e = section.e;
            f = section.f;
            mFirstPosition = section.mFirstPosition;
            mSectionLayoutId = section.mSectionLayoutId;
        }
    }

    // Builds section params from a row's current params.
    public static f_2 b(ViewGroup.LayoutParams source) {
        return source == null ? new f_2(MATCH_PARENT, WRAP_CONTENT) : new f_2(source);
    }

    public void a(int firstPosition) {
        mFirstPosition = firstPosition;
    }

    public void b(int sectionLayoutId) {
        mSectionLayoutId = sectionLayoutId;
    }
}
