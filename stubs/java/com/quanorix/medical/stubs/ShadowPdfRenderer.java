/*
 * Stand-in for the platform's native PDF renderer, which Robolectric lacks: the page count and the
 * page sizes are read from the PDF file itself, and every page renders as a plain white page.
 */
package com.quanorix.medical.stubs;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shadow of {@link PdfRenderer}; its pages are shadowed by {@link ShadowPage}.
 */
@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {

    private static final Pattern OBJECT = Pattern.compile("\\bobj\\b(.*?)\\bendobj\\b", Pattern.DOTALL);
    /**
     * "/Type /Page" but not "/Type /Pages".
     */
    private static final Pattern PAGE_TYPE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern MEDIA_BOX = Pattern.compile(
            "/MediaBox\\s*\\[\\s*([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s*\\]");

    @RealObject
    private PdfRenderer mRealRenderer;
    private ParcelFileDescriptor mInput;
    /**
     * Width and height in points of each page, in file order.
     */
    private final List<int[]> mPageSizes = new ArrayList<>();

    @Implementation
    protected void __constructor__(ParcelFileDescriptor _input) throws IOException {
        mInput = _input;
        // The stream is left open: closing it would close the descriptor the renderer owns.
        InputStream in = new FileInputStream(_input.getFileDescriptor());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, read);
        }
        String text = new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF-")) {
            throw new IOException("file not in PDF format or corrupted");
        }
        Matcher object = OBJECT.matcher(text);
        while (object.find()) {
            String body = object.group(1);
            if (PAGE_TYPE.matcher(body).find()) {
                Matcher box = MEDIA_BOX.matcher(body);
                // A page without its own box gets US Letter, instead of the box of its parent.
                mPageSizes.add(box.find()
                        ? new int[]{(int) (Float.parseFloat(box.group(3)) - Float.parseFloat(box.group(1))),
                                    (int) (Float.parseFloat(box.group(4)) - Float.parseFloat(box.group(2)))}
                        : new int[]{612, 792});
            }
        }
    }

    @Implementation
    protected int getPageCount() {
        return mPageSizes.size();
    }

    @Implementation
    protected PdfRenderer.Page openPage(int _index) {
        if (_index < 0 || _index >= mPageSizes.size()) {
            throw new IllegalArgumentException("Invalid page index");
        }
        return Shadow.newInstance(PdfRenderer.Page.class,
                new Class<?>[]{PdfRenderer.class, int.class},
                new Object[]{mRealRenderer, _index});
    }

    @Implementation
    protected void close() {
        try {
            mInput.close();
        } catch (IOException e) {
        }
    }

    /**
     * Shadow of {@link PdfRenderer.Page}.
     */
    @Implements(PdfRenderer.Page.class)
    public static class ShadowPage {
        private int mIndex;
        private int[] mSize;

        @Implementation
        protected void __constructor__(PdfRenderer _renderer, int _index) {
            mIndex = _index;
            ShadowPdfRenderer renderer = Shadow.extract(_renderer);
            mSize = renderer.mPageSizes.get(_index);
        }

        @Implementation
        protected int getIndex() {
            return mIndex;
        }

        @Implementation
        protected int getWidth() {
            return mSize[0];
        }

        @Implementation
        protected int getHeight() {
            return mSize[1];
        }

        @Implementation
        protected void render(Bitmap _destination, Rect _destClip, Matrix _transform, int _renderMode) {
            _destination.eraseColor(Color.WHITE);
        }

        @Implementation
        protected void close() {
        }
    }
}
