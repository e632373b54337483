// Stand-in for the AndroidPdfViewer library (com.github.barteksc.pdfviewer), which no registry serves: the document is read with Apache PDFBox, each page drawn as a blank sheet of its size with its number.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.shockwave.pdfium.PdfDocument;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

import java.io.File;
import java.io.IOException;

/**
 * Shows a PDF file as a list of pages at the view's width (or fitted into the view, one page per
 * swipe, when swipeHorizontal is on). PDFBox reads the page count, the page sizes and the
 * information dictionary; a page's content is not drawn, only a white sheet of its shape with its
 * number. A file PDFBox cannot open (not a PDF, or a wrong password) goes to the error listener.
 * Zooming is not offered, and enableDoubletap and enableAnnotationRendering are accepted without
 * effect. No XML attributes are read.
 */
public class PDFView extends FrameLayout {

    private static final String TAG = "PDFView";
    private static final String[] META_KEYS = {"Title", "Author", "Subject", "Keywords", "Creator",
            "Producer", "CreationDate", "ModDate"};

    private final RecyclerView mList;
    /** Width and height of each page, in points, as shown (rotation applied). */
    private float[][] mPages = new float[0][];
    private PdfDocument.Meta mMeta = new PdfDocument.Meta();
    private RecyclerView.ItemDecoration mSpacing;
    private PagerSnapHelper mSnap;

    public PDFView(Context context) {
        this(context, null);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mList = new RecyclerView(context);
        mList.setBackgroundColor(Color.parseColor("#DDDDDD"));
        addView(mList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    /** The information dictionary of the loaded file; empty entries before a load. */
    public PdfDocument.Meta getDocumentMeta() {
        return mMeta;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mList.setAdapter(null);
    }

    private void load(final Configurator c) {
        mList.setAdapter(null);
        mPages = new float[0][];
        try (PDDocument document = PDDocument.load(c.file, c.password == null ? "" : c.password)) {
            float[][] pages = new float[document.getNumberOfPages()][];
            for (int i = 0; i < pages.length; i++) {
                PDPage page = document.getPage(i);
                PDRectangle box = page.getCropBox();
                pages[i] = page.getRotation() % 180 == 0 ? new float[]{box.getWidth(), box.getHeight()}
                        : new float[]{box.getHeight(), box.getWidth()};
            }
            PdfDocument.Meta meta = new PdfDocument.Meta();
            for (String key : META_KEYS) {
                String value = document.getDocumentInformation().getCOSObject().getString(key);
                if (value != null) {
                    meta.set(key, value);
                }
            }
            mPages = pages;
            mMeta = meta;
        } catch (IOException | RuntimeException e) {
            if (c.onError != null) {
                c.onError.onError(e);
            } else {
                Log.e(TAG, "load", e);
            }
            return;
        }

        final boolean swipe = c.swipe;
        mList.setLayoutManager(new LinearLayoutManager(getContext(),
                c.horizontal ? RecyclerView.HORIZONTAL : RecyclerView.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return swipe && super.canScrollVertically();
            }

            @Override
            public boolean canScrollHorizontally() {
                return swipe && super.canScrollHorizontally();
            }
        });
        if (mSnap != null) {
            mSnap.attachToRecyclerView(null);
            mSnap = null;
        }
        if (c.horizontal) {
            mSnap = new PagerSnapHelper();
            mSnap.attachToRecyclerView(mList);
        }
        if (mSpacing != null) {
            mList.removeItemDecoration(mSpacing);
        }
        final int gap = (int) (c.spacing * getResources().getDisplayMetrics().density + 0.5f);
        final boolean horizontal = c.horizontal;
        mSpacing = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                                       @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                if (parent.getChildAdapterPosition(view) > 0) {
                    if (horizontal) {
                        outRect.left = gap;
                    } else {
                        outRect.top = gap;
                    }
                }
            }
        };
        mList.addItemDecoration(mSpacing);
        mList.setVerticalScrollBarEnabled(c.scrollHandle != null);
        mList.setHorizontalScrollBarEnabled(c.scrollHandle != null);
        mList.setAdapter(new PageAdapter(c.horizontal, c.antialiasing));
        int pages = mPages.length;
        if (pages > 0) {
            mList.scrollToPosition(Math.max(0, Math.min(pages - 1, c.defaultPage)));
        }
        if (c.onLoad != null) {
            c.onLoad.loadComplete(pages);
        }
    }

    /** Draws one page as a white sheet of its shape, sized for this view, with its number in the middle. */
    private Bitmap render(int index, boolean fitBoth) {
        int viewW = mList.getWidth() > 0 ? mList.getWidth() : getResources().getDisplayMetrics().widthPixels;
        int viewH = mList.getHeight() > 0 ? mList.getHeight() : getResources().getDisplayMetrics().heightPixels;
        float[] page = mPages[index];
        float scale = viewW / page[0];
        if (fitBoth) {
            scale = Math.min(scale, viewH / page[1]);
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, Math.round(page[0] * scale)),
                Math.max(1, Math.round(page[1] * scale)), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Paint number = new Paint(Paint.ANTI_ALIAS_FLAG);
        number.setColor(Color.GRAY);
        number.setTextAlign(Paint.Align.CENTER);
        number.setTextSize(bitmap.getWidth() / 8f);
        new Canvas(bitmap).drawText(String.valueOf(index + 1), bitmap.getWidth() / 2f, bitmap.getHeight() / 2f, number);
        return bitmap;
    }

    private class PageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final boolean mHorizontal;
        private final boolean mAntialiasing;

        PageAdapter(boolean horizontal, boolean antialiasing) {
            mHorizontal = horizontal;
            mAntialiasing = antialiasing;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ImageView image = new ImageView(parent.getContext());
            image.setAdjustViewBounds(!mHorizontal);
            image.setScaleType(mHorizontal ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.FIT_XY);
            image.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    mHorizontal ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(image) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ImageView image = (ImageView) holder.itemView;
            BitmapDrawable page = new BitmapDrawable(getResources(), render(position, mHorizontal));
            page.setFilterBitmap(mAntialiasing);
            page.setAntiAlias(mAntialiasing);
            image.setImageDrawable(page);
        }

        @Override
        public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
            ImageView image = (ImageView) holder.itemView;
            Drawable old = image.getDrawable();
            image.setImageDrawable(null);
            if (old instanceof BitmapDrawable) {
                ((BitmapDrawable) old).getBitmap().recycle();
            }
        }

        @Override
        public int getItemCount() {
            return mPages.length;
        }
    }

    /** The options of one load, set in a chain that ends with load(). */
    public class Configurator {
        private final File file;
        private boolean swipe = true;
        private boolean horizontal;
        private int defaultPage;
        private OnLoadCompleteListener onLoad;
        private OnErrorListener onError;
        private String password;
        private View scrollHandle;
        private boolean antialiasing = true;
        private int spacing;

        private Configurator(File file) {
            this.file = file;
        }

        /** false stops the pages from scrolling. */
        public Configurator enableSwipe(boolean enableSwipe) {
            swipe = enableSwipe;
            return this;
        }

        /** true shows one page at a time, swiped sideways. */
        public Configurator swipeHorizontal(boolean swipeHorizontal) {
            horizontal = swipeHorizontal;
            return this;
        }

        public Configurator enableDoubletap(boolean enableDoubletap) {
            return this;
        }

        public Configurator defaultPage(int page) {
            defaultPage = page;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            onLoad = listener;
            return this;
        }

        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            return this;
        }

        public Configurator password(String pdfPassword) {
            password = pdfPassword;
            return this;
        }

        public Configurator onError(OnErrorListener listener) {
            onError = listener;
            return this;
        }

        /** A non-null handle turns on the list's own scroll bar; the view itself is not shown. */
        public Configurator scrollHandle(View handle) {
            scrollHandle = handle;
            return this;
        }

        public Configurator enableAntialiasing(boolean enableAntialiasing) {
            antialiasing = enableAntialiasing;
            return this;
        }

        /** Gap between pages, in dp. */
        public Configurator spacing(int dp) {
            spacing = dp;
            return this;
        }

        public void load() {
            PDFView.this.load(this);
        }
    }
}
