/*
 * Produces a blurred, tinted copy of a bitmap. blur draws the source into a bitmap shrunk by the
 * scale divisor, tinting it through a SRC_ATOP color filter. It then blurs that small bitmap with
 * RenderScript's intrinsic blur, and on RSRuntimeException falls back to an in-place CPU stack
 * blur over pixel arrays. The result is scaled back up to the requested width and height unless
 * scale is 1. null is returned when a scaled dimension rounds down to zero or when the fallback
 * radius is below 1.
 */
package app.image;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public final class BlurUtil {
    public static Bitmap blur(Context context, Bitmap sentBitmap, BlurOptions options) {
        Bitmap bitmap;
        // Integer division: width 100 with scale 8 gives 12 pixels, and a scale larger than a
        // dimension gives 0, which the loop below turns into a null result; scale 0 throws
        // ArithmeticException.
        int[] size = new int[]{options.width / options.scale, options.height / options.scale};
        int count = size.length;

        for(int index = 0; index < count; ++index) {
            if(size[index] == 0) {
                return null;
            }
        }

        bitmap = Bitmap.createBitmap(size[0], size[1], Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        float scaleFactor = 1.0F / (float)options.scale;
        // Scaling the canvas by 1/scale lets the draw at the origin shrink the whole source into
        // the small bitmap; with scale 4, four source pixels span one destination pixel in each
        // direction.
        canvas.scale(scaleFactor, scaleFactor);
        Paint paint = new Paint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // SRC_ATOP paints the tint over the drawn pixels but keeps their alpha, so transparent
        // areas stay transparent.
        paint.setColorFilter(new PorterDuffColorFilter(options.tint, PorterDuff.Mode.SRC_ATOP));
        canvas.drawBitmap(sentBitmap, 0, 0, paint);

        try {
            // The blur runs at the reduced size, so after scaling back up its visible reach grows
            // by the scale factor.
            renderScriptBlur(context, bitmap, options.radius);
        } catch (RSRuntimeException e) {
            // RenderScript failed: fall back to a stack blur on the CPU
            int radius = options.radius;
            if (radius >= 1) {
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();
                int wh = w * h;
                int[] pix = new int[wh];
                bitmap.getPixels(pix, 0, w, 0, 0, w, h);
                int wm = w - 1;
                int hm = h - 1;
                // div is the window width in samples; radius 2 gives 5.
                int div = radius + radius + 1;
                int[] r = new int[wh];
                int[] g = new int[wh];
                int[] b = new int[wh];
                int[] vmin = new int[Math.max(w, h)];
                // divsum is the total of the triangular weights 1..r1..1: radius 2 gives (5+1)>>1
                // = 3, squared 9, which equals 1+2+3+2+1.
                int divsum = div + 1 >> 1;
                divsum *= divsum;
                // dv turns a weighted channel sum into its average by lookup; a sum is at most
                // 255*divsum, so divsum*256 entries cover every case.
                int[] dv = new int[divsum * 256];

                for (int i = 0; i < dv.length; ++i) {
                    dv[i] = i / divsum;
                }

                // Ring buffer of div RGB entries holding the samples currently inside the window.
                int[][] stack = new int[div][3];
                int r1 = radius + 1;
                int yi = 0;
                int yw = 0;

                int stackpointer;
                int stackstart;
                int pixel;
                int rin;
                int gin;
                int bin;
                int rout;
                int gout;
                int bout;
                int rsum;
                int gsum;
                int bsum;
                int[] sir;

                // horizontal pass
                for (int y = 0; y < h; ++y) {
                    rsum = 0;
                    gsum = 0;
                    bsum = 0;
                    rin = 0;
                    gin = 0;
                    bin = 0;
                    rout = 0;
                    gout = 0;
                    bout = 0;

                    // Seeds the window for x = 0. Indices are clamped to the row, so samples left
                    // of the edge repeat the first pixel. rin collects the right half (i > 0), and
                    // rout collects the centre and left half.
                    for (int i = -radius; i <= radius; ++i) {
                        pixel = pix[yi + Math.min(wm, Math.max(i, 0))];
                        sir = stack[i + radius];
                        sir[0] = (pixel & 0xff0000) >> 16;
                        sir[1] = (pixel & 0xff00) >> 8;
                        sir[2] = pixel & 0xff;
                        int rbs = r1 - Math.abs(i);
                        rsum += sir[0] * rbs;
                        gsum += sir[1] * rbs;
                        bsum += sir[2] * rbs;
                        if (i > 0) {
                            rin += sir[0];
                            gin += sir[1];
                            bin += sir[2];
                        } else {
                            rout += sir[0];
                            gout += sir[1];
                            bout += sir[2];
                        }
                    }

                    // stackpointer marks the centre slot of the ring buffer.
                    stackpointer = radius;

                    for (int x = 0; x < w; ++x) {
                        // r, g and b hold the horizontally blurred channels at index y*w + x,
                        // which the vertical pass reads.
                        r[yi] = dv[rsum];
                        g[yi] = dv[gsum];
                        b[yi] = dv[bsum];
                        // Subtracting rout removes one weight layer from the centre and left half,
                        // as the window slides one pixel right.
                        rsum -= rout;
                        gsum -= gout;
                        bsum -= bout;
                        // Adding div keeps the operand non-negative before the modulo: radius 2,
                        // div 5 and stackpointer 0 give slot 3, the oldest sample.
                        stackstart = stackpointer - radius + div;
                        sir = stack[stackstart % div];
                        rout -= sir[0];
                        gout -= sir[1];
                        bout -= sir[2];
                        // The entering column index is the same on every row, so vmin is filled on
                        // the first row and reused.
                        if (y == 0) {
                            vmin[x] = Math.min(x + radius + 1, wm);
                        }

                        // The oldest slot is overwritten with the pixel entering at x+radius+1,
                        // clamped to the last column.
                        pixel = pix[yw + vmin[x]];
                        sir[0] = (pixel & 0xff0000) >> 16;
                        sir[1] = (pixel & 0xff00) >> 8;
                        sir[2] = pixel & 0xff;
                        rin += sir[0];
                        gin += sir[1];
                        bin += sir[2];
                        rsum += rin;
                        gsum += gin;
                        bsum += bin;
                        // After advancing, the new centre moves from the incoming total to the
                        // outgoing total.
                        stackpointer = (stackpointer + 1) % div;
                        sir = stack[stackpointer % div];
                        rout += sir[0];
                        gout += sir[1];
                        bout += sir[2];
                        rin -= sir[0];
                        gin -= sir[1];
                        bin -= sir[2];
                        ++yi;
                    }

                    yw += w;
                }

                // vertical pass
                for (int x = 0; x < w; ++x) {
                    rsum = 0;
                    gsum = 0;
                    bsum = 0;
                    rin = 0;
                    gin = 0;
                    bin = 0;
                    rout = 0;
                    gout = 0;
                    bout = 0;
                    // yp starts radius rows above the top; Math.max(0, yp) clamps those samples to
                    // row 0.
                    int yp = -radius * w;

                    for (int i = -radius; i <= radius; ++i) {
                        yi = Math.max(0, yp) + x;
                        sir = stack[i + radius];
                        sir[0] = r[yi];
                        sir[1] = g[yi];
                        sir[2] = b[yi];
                        int rbs = r1 - Math.abs(i);
                        rsum += r[yi] * rbs;
                        gsum += g[yi] * rbs;
                        bsum += b[yi] * rbs;
                        if (i > 0) {
                            rin += sir[0];
                            gin += sir[1];
                            bin += sir[2];
                        } else {
                            rout += sir[0];
                            gout += sir[1];
                            bout += sir[2];
                        }

                        // yp stops growing once i reaches hm, so samples below a short image
                        // repeat the last row.
                        if (i < hm) {
                            yp += w;
                        }
                    }

                    yi = x;
                    stackpointer = radius;

                    for (int y = 0; y < h; ++y) {
                        // The mask keeps each original pixel's top byte (alpha), and the averaged
                        // channels replace red, green and blue.
                        pix[yi] = -16777216 & pix[yi] | dv[rsum] << 16 | dv[gsum] << 8 | dv[bsum];
                        rsum -= rout;
                        gsum -= gout;
                        bsum -= bout;
                        stackstart = stackpointer - radius + div;
                        sir = stack[stackstart % div];
                        rout -= sir[0];
                        gout -= sir[1];
                        bout -= sir[2];
                        if (x == 0) {
                            // Stores the row offset of the sample entering at y+r1, clamped to the
                            // last row; it is filled on the first column and reused.
                            vmin[y] = Math.min(y + r1, hm) * w;
                        }

                        pixel = x + vmin[y];
                        sir[0] = r[pixel];
                        sir[1] = g[pixel];
                        sir[2] = b[pixel];
                        rin += sir[0];
                        gin += sir[1];
                        bin += sir[2];
                        rsum += rin;
                        gsum += gin;
                        bsum += bin;
                        stackpointer = (stackpointer + 1) % div;
                        sir = stack[stackpointer];
                        rout += sir[0];
                        gout += sir[1];
                        bout += sir[2];
                        rin -= sir[0];
                        gin -= sir[1];
                        bin -= sir[2];
                        yi += w;
                    }
                }

                // Writes the blurred pixels back into the small bitmap, so both blur paths leave
                // their result in bitmap.
                bitmap.setPixels(pix, 0, w, 0, 0, w, h);
            } else {
                // the stack blur needs a radius of at least 1
                bitmap = null;
            }
        }

        // With scale 1 the small bitmap already has the requested size; otherwise it is recycled
        // once createScaledBitmap has produced the full-size copy.
        if (options.scale == 1 || bitmap == null) {
            return bitmap;
        } else {
            Bitmap scaledBitmap = bitmap;
            bitmap = Bitmap.createScaledBitmap(scaledBitmap, options.width, options.height, true);
            scaledBitmap.recycle();
            return bitmap;
        }
    }

    /**
     * Blurs bitmap in place: the intrinsic reads an allocation made from the bitmap, writes to a
     * separate allocation of the same type, and the result is copied back. setRadius accepts only
     * radii above 0 and up to 25, and otherwise throws RSIllegalArgumentException, a subclass of
     * RSRuntimeException, which sends blur to its CPU fallback. The finally block destroys each
     * object that was created, even when a step throws, and the exception still reaches the
     * caller.
     */
    @TargetApi(18)
    public static void renderScriptBlur(Context context, Bitmap bitmap, int radius) throws RSRuntimeException {
        RenderScript rs = null;
        Allocation input = null;
        Allocation output = null;
        ScriptIntrinsicBlur blur = null;

        try {
            rs = RenderScript.create(context);
            rs.setMessageHandler(new RenderScript.RSMessageHandler());
            input = Allocation.createFromBitmap(rs, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            output = Allocation.createTyped(rs, input.getType());
            blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            blur.setInput(input);
            blur.setRadius(radius);
            blur.forEach(output);
            output.copyTo(bitmap);
        } finally {
            if (rs != null) {
                rs.destroy();
            }
            if (input != null) {
                input.destroy();
            }
            if (output != null) {
                output.destroy();
            }
            if (blur != null) {
                blur.destroy();
            }

        }

    }
}
