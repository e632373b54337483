// Stand-in for the AndroidPdfViewer library (com.github.barteksc.pdfviewer), which no registry serves: pages drawn with android.graphics.pdf.PdfRenderer.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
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

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows a PDF file as a list of page images, rendered on demand at the view's width (or fitted
 * into the view, one page per swipe, when swipeHorizontal is on). Zooming is not offered, and
 * enableDoubletap and enableAnnotationRendering are accepted without effect; PdfRenderer cannot
 * open password-protected files, which are reported to the error listener. No XML attributes
 * are read.
 */
public class PDFView extends FrameLayout {

    private static final String TAG = "PDFView";
    private static final String[] META_KEYS = {"Title", "Author", "Subject", "Keywords", "Creator",
            "Producer", "CreationDate", "ModDate"};

    private final RecyclerView mList;
    private ParcelFileDescriptor mFd;
    private PdfRenderer mRenderer;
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
        close();
    }

    private void close() {
        try {
            if (mRenderer != null) {
                mRenderer.close();
            }
            if (mFd != null) {
                mFd.close();
            }
        } catch (IOException | IllegalStateException e) {
            Log.w(TAG, "close", e);
        }
        mRenderer = null;
        mFd = null;
    }

    private void load(final Configurator c) {
        mList.setAdapter(null);
        close();
        try {
            if (c.password != null) {
                throw new SecurityException("Password-protected PDF files are not supported");
            }
            mFd = ParcelFileDescriptor.open(c.file, ParcelFileDescriptor.MODE_READ_ONLY);
            mRenderer = new PdfRenderer(mFd);
        } catch (IOException | RuntimeException | LinkageError e) {
            // LinkageError: a runtime without the native PDF renderer (such as a JVM test).
            close();
            if (c.onError != null) {
                c.onError.onError(e);
            } else {
                Log.e(TAG, "load", e);
            }
            return;
        }
        mMeta = readMeta(c.file);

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
        int pages = mRenderer.getPageCount();
        if (pages > 0) {
            mList.scrollToPosition(Math.max(0, Math.min(pages - 1, c.defaultPage)));
        }
        if (c.onLoad != null) {
            c.onLoad.loadComplete(pages);
        }
    }

    /** Renders one page to a bitmap sized for this view, white behind the page. */
    private Bitmap render(int index, boolean fitBoth) {
        int viewW = mList.getWidth() > 0 ? mList.getWidth() : getResources().getDisplayMetrics().widthPixels;
        int viewH = mList.getHeight() > 0 ? mList.getHeight() : getResources().getDisplayMetrics().heightPixels;
        PdfRenderer.Page page = mRenderer.openPage(index);
        try {
            float scale = (float) viewW / page.getWidth();
            if (fitBoth) {
                scale = Math.min(scale, (float) viewH / page.getHeight());
            }
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, Math.round(page.getWidth() * scale)),
                    Math.max(1, Math.round(page.getHeight() * scale)), Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            return bitmap;
        } finally {
            page.close();
        }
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
            if (mRenderer == null) {
                return;
            }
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
            return mRenderer == null ? 0 : mRenderer.getPageCount();
        }
    }

    /**
     * Reads the entries of the document information dictionary (the trailer's /Info object) when
     * they are stored as plain strings; files that keep it in a compressed object stream give an
     * empty Meta.
     */
    private static PdfDocument.Meta readMeta(File file) {
        PdfDocument.Meta meta = new PdfDocument.Meta();
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            // Small files are read whole; of a large one only the tail, where the trailer is.
            long length = raf.length();
            int size = (int) Math.min(length, length <= 8L << 20 ? length : 1L << 20);
            byte[] bytes = new byte[size];
            raf.seek(length - size);
            raf.readFully(bytes);
            String text = new String(bytes, StandardCharsets.ISO_8859_1);
            Matcher info = Pattern.compile("/Info\\s+(\\d+)\\s+(\\d+)\\s+R").matcher(text);
            String ref = null;
            while (info.find()) {
                ref = info.group(1) + "\\s+" + info.group(2);
            }
            if (ref == null) {
                return meta;
            }
            Matcher obj = Pattern.compile("(?<![0-9])" + ref + "\\s+obj(.*?)endobj", Pattern.DOTALL).matcher(text);
            String dict = null;
            while (obj.find()) {
                dict = obj.group(1);
            }
            if (dict == null) {
                return meta;
            }
            for (String key : META_KEYS) {
                Matcher m = Pattern.compile("/" + key + "(?![A-Za-z0-9])\\s*").matcher(dict);
                if (m.find()) {
                    String value = readString(dict, m.end());
                    if (value != null) {
                        meta.set(key, value);
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "readMeta", e);
        }
        return meta;
    }

    /** Decodes the literal "(...)" or hex "<...>" string starting at pos; null for anything else. */
    private static String readString(String s, int pos) {
        if (pos >= s.length()) {
            return null;
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        char first = s.charAt(pos);
        if (first == '<') {
            int end = s.indexOf('>', pos);
            if (end < 0) {
                return null;
            }
            String hex = s.substring(pos + 1, end).replaceAll("\\s", "");
            if (hex.length() % 2 == 1) {
                hex += "0";
            }
            for (int i = 0; i < hex.length(); i += 2) {
                out.write(Integer.parseInt(hex.substring(i, i + 2), 16));
            }
        } else if (first == '(') {
            int depth = 1;
            for (int i = pos + 1; i < s.length(); i++) {
                char ch = s.charAt(i);
                if (ch == '\\' && i + 1 < s.length()) {
                    char e = s.charAt(++i);
                    switch (e) {
                        case 'n': out.write('\n'); break;
                        case 'r': out.write('\r'); break;
                        case 't': out.write('\t'); break;
                        case 'b': out.write('\b'); break;
                        case 'f': out.write('\f'); break;
                        case '\r': case '\n': break;
                        default:
                            if (e >= '0' && e <= '7') {
                                int code = e - '0';
                                for (int k = 0; k < 2 && i + 1 < s.length()
                                        && s.charAt(i + 1) >= '0' && s.charAt(i + 1) <= '7'; k++) {
                                    code = code * 8 + (s.charAt(++i) - '0');
                                }
                                out.write(code & 0xFF);
                            } else {
                                out.write(e);
                            }
                    }
                    continue;
                }
                if (ch == '(') {
                    depth++;
                } else if (ch == ')' && --depth == 0) {
                    break;
                }
                out.write(ch);
            }
        } else {
            return null;
        }
        byte[] b = out.toByteArray();
        if (b.length >= 2 && (b[0] & 0xFF) == 0xFE && (b[1] & 0xFF) == 0xFF) {
            return new String(b, 2, b.length - 2, StandardCharsets.UTF_16BE);
        }
        if (b.length >= 3 && (b[0] & 0xFF) == 0xEF && (b[1] & 0xFF) == 0xBB && (b[2] & 0xFF) == 0xBF) {
            return new String(b, 3, b.length - 3, StandardCharsets.UTF_8);
        }
        return new String(b, StandardCharsets.ISO_8859_1);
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
