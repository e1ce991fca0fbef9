// Stand-in for SuperSLiM's LayoutManager (list layout library, not served here): lays the rows out
// as a plain vertical list through RecyclerView's LinearLayoutManager, with LayoutParams on each row.
package com.tonicartos.superslim;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public class LayoutManager extends LinearLayoutManager {

    public LayoutManager(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return LayoutParams.from(lp);
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        return lp instanceof LayoutParams;
    }

    // RecyclerView layout params that also carry a row's section data (header display flags, two
    // header margin flags, the section's first position and layout id).
    public static class LayoutParams extends RecyclerView.LayoutParams {

        public int headerDisplay;
        public boolean headerStartMarginIsAuto;
        public boolean headerEndMarginIsAuto;
        int mFirstPosition;
        int mSectionLayoutId = LinearSLM.ID;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
            if (source instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) source;
                setMargins(margins.leftMargin, margins.topMargin, margins.rightMargin, margins.bottomMargin);
            }
            if (source instanceof LayoutParams) {
                LayoutParams section = (LayoutParams) source;
                headerDisplay = section.headerDisplay;
                headerStartMarginIsAuto = section.headerStartMarginIsAuto;
                headerEndMarginIsAuto = section.headerEndMarginIsAuto;
                mFirstPosition = section.mFirstPosition;
                mSectionLayoutId = section.mSectionLayoutId;
            }
        }

        // Builds section params from a row's current params.
        public static LayoutParams from(ViewGroup.LayoutParams source) {
            return source == null ? new LayoutParams(MATCH_PARENT, WRAP_CONTENT) : new LayoutParams(source);
        }

        public void setFirstPosition(int firstPosition) {
            mFirstPosition = firstPosition;
        }

        public void setSlm(int sectionLayoutId) {
            mSectionLayoutId = sectionLayoutId;
        }
    }
}
