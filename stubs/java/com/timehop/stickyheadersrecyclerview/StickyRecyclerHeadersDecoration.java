// Stand-in for timehop's sticky-headers library: the served 0.4.3 is built against the old support
// RecyclerView, which this androidx app cannot use. Only the members the app calls.
package com.timehop.stickyheadersrecyclerview;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.LongSparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves room above the first row of each group for its header and draws the headers, the one of
 * the topmost visible group pinned to the top until the next group's header pushes it away.
 */
public class StickyRecyclerHeadersDecoration extends RecyclerView.ItemDecoration {

    private final StickyRecyclerHeadersAdapter adapter;
    private final LongSparseArray<View> headers = new LongSparseArray<>();

    public StickyRecyclerHeadersDecoration(StickyRecyclerHeadersAdapter adapter) {
        this.adapter = adapter;
    }

    /** Drops the cached header views so they are bound again. */
    public void invalidateHeaders() {
        headers.clear();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position != RecyclerView.NO_POSITION && startsGroup(position)) {
            outRect.top = getHeader(parent, position).getHeight();
        }
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int count = parent.getChildCount();
        for (int i = 1; i < count; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position != RecyclerView.NO_POSITION && startsGroup(position)) {
                View header = getHeader(parent, position);
                drawHeader(canvas, header, child.getLeft(), child.getTop() - header.getHeight());
            }
        }
        if (count == 0) {
            return;
        }
        View first = parent.getChildAt(0);
        int position = parent.getChildAdapterPosition(first);
        if (position == RecyclerView.NO_POSITION || adapter.getHeaderId(position) < 0) {
            return;
        }
        View pinned = getHeader(parent, position);
        float top = 0;
        for (int i = 1; i < count; i++) {
            int next = parent.getChildAdapterPosition(parent.getChildAt(i));
            if (next != RecyclerView.NO_POSITION && startsGroup(next)) {
                // The next group's header pushes the pinned one up.
                top = Math.min(0, parent.getChildAt(i).getTop() - 2 * pinned.getHeight());
                break;
            }
        }
        drawHeader(canvas, pinned, first.getLeft(), top);
    }

    private static void drawHeader(Canvas canvas, View header, float left, float top) {
        canvas.save();
        canvas.translate(left, top);
        header.draw(canvas);
        canvas.restore();
    }

    private boolean startsGroup(int position) {
        long id = adapter.getHeaderId(position);
        return id >= 0 && (position == 0 || adapter.getHeaderId(position - 1) != id);
    }

    @SuppressWarnings("unchecked")
    private View getHeader(RecyclerView parent, int position) {
        long id = adapter.getHeaderId(position);
        View header = headers.get(id);
        if (header == null) {
            RecyclerView.ViewHolder holder = adapter.onCreateHeaderViewHolder(parent);
            adapter.onBindHeaderViewHolder(holder, position);
            header = holder.itemView;
            int width = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
            int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            ViewGroup.LayoutParams lp = header.getLayoutParams();
            header.measure(ViewGroup.getChildMeasureSpec(width, parent.getPaddingLeft() + parent.getPaddingRight(),
                    lp == null ? ViewGroup.LayoutParams.MATCH_PARENT : lp.width),
                    ViewGroup.getChildMeasureSpec(height, 0, lp == null ? ViewGroup.LayoutParams.WRAP_CONTENT : lp.height));
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
            headers.put(id, header);
        }
        return header;
    }
}
