/*
 * Shrinks photos to size-limited JPEGs and offers bitmap helpers for rotation, scaling, merging,
 * saving and rounded drawing. The main path runs compressFileToCache to compressToStream to
 * compressToBytes. compressToBytes reads the image size without decoding pixels, picks a target
 * size from the three size limits, and decodes at a power-of-two sample size. It then applies the
 * EXIF angle from readExifRotation through rotateAndScale and encodes at quality 75.
 * compressToBytes turns any failure into null, which the callers above it pass on. The other
 * helpers stand alone, except that mergeAndSave reuses scaleTo and compressToSize.
 */
package app.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.media.ExifInterface;

import com.velnorel.common.utils.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 图片压缩类
 */
public class ImageCompressor {
    /**
     * 方图或竖图宽度的最大像素
     */
    final static int MAX_SHORT_SIDE = 750;
    /**
     * 横图高度的最大像素
     */
    final static int MAX_LONG_SIDE = 1080;
    /**
     * 图片的最大像素
     */
    final static int MAX_PIXELS = 3000000;

    /**
     * Wraps the compressed JPEG bytes in an in-memory stream; a null from compression is passed
     * straight through.
     */
    public static InputStream compressToStream(String imagePath) {
        byte[] data = compressToBytes(imagePath);
        if (data == null) {
            return null;
        }
        ByteArrayInputStream compressedInputStream = new ByteArrayInputStream(data);

        return compressedInputStream;
    }

    /**
     * 压缩图片
     */
    public static byte[] compressToBytes(String imagePath) {
        Bitmap rawBitmap = null;
        Bitmap scaledBitmap = null;

        final ByteArrayOutputStream compressedBitmap;

        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // This bounds-only decode fills outWidth and outHeight from the file header without
            // allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);

            // The angle is only read here. The size limits below use the stored, unrotated
            // dimensions, and the turn itself is applied later in rotateAndScale.
            int degree = readExifRotation(imagePath);

            // 原始宽度
            final int srcWidth = options.outWidth;
            // 原始高度
            final int srcHeight = options.outHeight;

            double scaledWidth = srcWidth; // 目标宽度
            double scaledHeight = srcHeight; // 目标高度

            // Squares and portraits cap the width at 750 and landscapes cap the height at 1080,
            // each keeping the aspect ratio; images already inside the cap keep their size.
            // Examples: 1000x1000 becomes 750x750, 3000x4000 becomes 750x1000, and 4000x3000
            // becomes 1440x1080.
            if (srcWidth == srcHeight) {
                if (srcWidth > MAX_SHORT_SIDE) {
                    scaledWidth = MAX_SHORT_SIDE;
                    scaledHeight = MAX_SHORT_SIDE;
                }
            } else if (srcWidth > srcHeight) {
                if (srcHeight > MAX_LONG_SIDE) {
                    scaledWidth = (int) (srcWidth / (srcHeight * 1.0f / MAX_LONG_SIDE));
                    scaledHeight = MAX_LONG_SIDE;
                }
            } else {
                if (srcWidth > MAX_SHORT_SIDE) {
                    scaledWidth = MAX_SHORT_SIDE;
                    scaledHeight = (int) (srcHeight / (srcWidth * 1.0f / MAX_SHORT_SIDE));
                }
            }


            /**
             * 如果超出最大像素，以最大像素做为考虑限度
             */
            if (scaledWidth * scaledHeight > MAX_PIXELS) {
                // Scaling both sides by the square root of the overshoot keeps the aspect ratio
                // and brings the area to about 3,000,000 pixels. A 12000x1000 landscape is
                // untouched by the height cap but has 12,000,000 pixels, so the ratio is 0.5 and
                // the target becomes 6000x500.
                double ratio = Math.sqrt(MAX_PIXELS / (scaledWidth * scaledHeight));
                scaledWidth *= ratio;
                scaledHeight *= ratio;
            }


            // 第一次采样
            BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
            // Calculate inSampleSize
            int inSampleSize = 1;
            int halfHeight = srcHeight / 2;
            int halfWidth = srcWidth / 2;
            // Doubles the sample size while halving again would still leave both sides above the
            // target, so the decoded bitmap stays at least target size and the final resize only
            // shrinks it. For 4000x3000 toward 1440x1080, 1500 > 1080 and 2000 > 1440 give 2, then
            // 750 stops the loop, so decoding yields about 2000x1500.
            while ((halfHeight / inSampleSize) > scaledHeight
                    && (halfWidth / inSampleSize) > scaledWidth) {
                inSampleSize *= 2;
            }
            sampleOptions.inSampleSize = inSampleSize;
            // 按采样率解码出实际图片
            sampleOptions.inJustDecodeBounds = false;
            sampleOptions.outHeight = (int) (scaledHeight * 1.1);
            sampleOptions.outWidth = (int) (scaledWidth * 1.1);
            // A file that cannot be decoded gives null here, and the resulting exception inside
            // rotateAndScale lands in the catch below.
            rawBitmap = BitmapFactory.decodeFile(imagePath, sampleOptions);
            scaledBitmap = rotateAndScale(rawBitmap, degree, scaledWidth, scaledHeight);
            compressedBitmap = new ByteArrayOutputStream();
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 75, compressedBitmap);
        } catch (Exception e) {
            // 忽略
            return null;
        } finally {
            // The isRecycled checks matter because createBitmap can return the source object
            // itself when no rotation or scaling is needed, making both variables the same bitmap.
            // The JPEG bytes are already in the stream, so both bitmaps can be freed.
            if (rawBitmap != null && !rawBitmap.isRecycled()) {
                rawBitmap.recycle();
            }
            if (scaledBitmap != null && !scaledBitmap.isRecycled()) {
                scaledBitmap.recycle();
            }
        }

        // Reached only after a successful encode, so the stream is assigned here.
        return compressedBitmap.toByteArray();
    }

    /**
     * Returns null for a null or missing file, for a failed compression, or when copying into the
     * cache file throws an IOException. Once the input stream exists, both streams are closed in
     * the finally block.
     */
    public static File compressFileToCache(Context context, File imageFile) {
        File compressedFile = null;
        if (imageFile != null && imageFile.exists()) {
            InputStream in = compressToStream(imageFile.getAbsolutePath());
            if (in == null) {
                return null;
            }
            compressedFile = CacheManager.createTempImageFile(context);
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(compressedFile);
                FileUtils.copy(in, out);
                out.flush();
            } catch (IOException e) {
                compressedFile = null;
            } finally {
                FileUtils.close(in);
                FileUtils.close(out);
            }
        }

        return compressedFile;
    }

    /**
     * 按指定角度旋转，并按目标宽度等比缩放图片
     */
    public static Bitmap rotateAndScale(Bitmap srcBitmap, int degree, double scaledWidth, double scaledHeight) {
        // Rotation is applied before the uniform scale, and the ratio is the target width over the
        // unrotated source width. So 2000x1500 turned 90 degrees toward width 1440 comes out
        // 1080x1440, with the target width ending up as the height.
        int srcWidth = srcBitmap.getWidth();
        int srcHeight = srcBitmap.getHeight();
        Matrix m = new Matrix();
        if (degree != 0) {
            m.postRotate(degree);
        }
        float widthRatio = (float) scaledWidth / srcWidth;
        m.postScale(widthRatio, widthRatio);
        Bitmap result = Bitmap.createBitmap(srcBitmap, 0, 0, srcWidth, srcHeight, m, true);

        return result;
    }

    /**
     * 读取图片属性：旋转的角度
     *
     * @param imagePath 图片绝对路径
     * @return degree 旋转的角度
     */
    public static int readExifRotation(String imagePath) {
        // Only the three plain rotation tags map to an angle. Any other orientation value, such as
        // a mirrored one, and any IOException while reading give 0.
        int degree = 0;
        ExifInterface exifInterface = null;
        try {
            exifInterface = new ExifInterface(imagePath);
            // 读取图片中相机方向信息
            int ori = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (ori) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }


    /**
     * 按指定角度旋转图片
     */
    public static Bitmap rotateBitmap(int angle, Bitmap bitmap, boolean needRecycle) {
        // 根据旋转角度，生成旋转矩阵
        Matrix matrix = new Matrix();
        // With needRecycle set, the source is freed after the copy, so the caller must not use it
        // afterwards.
        matrix.postRotate(angle);
        // 将原始图片按照旋转矩阵进行旋转，并得到新的图片
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (needRecycle) {
            // 将原始图片回收
            bitmap.recycle();
        }
        return rotatedBitmap;
    }

    /**
     * 计算BitmapFactory.Options的最适合的缩小级别。
     *
     * @param options   BitmapFactory.decodeXXX所使用的Options
     * @param reqWidth  最小边长，-1表示不限
     * @param reqHeight 最大像素数，-1表示不限
     * @return 缩小级别
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Rounds the raw factor up: to the next power of two up to 8 (3 gives 4, 8 stays 8), and
        // above 8 to the next multiple of 8 (9 gives 16, 17 gives 24).
        final int rawSampleSize = computeRawSampleSize(options, reqWidth, reqHeight);
        final int sampleSize;
        int roundedSampleSize;
        if (rawSampleSize <= 8) {
            roundedSampleSize = 1;
            while (roundedSampleSize < rawSampleSize) {
                roundedSampleSize <<= 1;
            }
            sampleSize = roundedSampleSize;
        } else {
            sampleSize = (rawSampleSize + 7) / 8 * 8;
        }

        return sampleSize;
    }

    /**
     * 计算BitmapFactory.Options的最适合的缩小级别。
     *
     * @param options   BitmapFactory.decodeXXX所使用的Options
     * @param reqWidth  最小边长，-1表示不限
     * @param reqHeight 最大像素数，-1表示不限
     * @return 缩小级别
     */
    private static int computeRawSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final double width = options.outWidth;
        final double height = options.outHeight;
        final int maxNumOfPixels = reqHeight;
        final int minSideLength = reqWidth;

        // lowerBound is the smallest factor that fits the pixel budget; upperBound is the largest
        // that keeps both sides at least the minimum side. For 4000x3000 with 1,000,000 pixels and
        // a 500 side, lowerBound is ceil(sqrt(12)) = 4 and upperBound is min(8, 6) = 6.
        int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(width * height / maxNumOfPixels));
        int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math.floor(width / reqWidth),
                Math.floor(height / reqWidth));

        // An image smaller than the minimum side gives upperBound 0, which falls into this branch
        // and returns lowerBound.
        if (upperBound < lowerBound) {
            // return the larger one when there is no overlapping zone.
            return lowerBound;
        }

        // With both limits set, the largest acceptable factor wins, so the example above returns
        // 6, which calculateInSampleSize then rounds to 8.
        if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
            return 1;
        } else if (minSideLength == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }

    /**
     * 把图片缓存到项目sharedir的msg_img目录下
     */
    public static String cacheImageToMsgDir(Context context, String url) {
        // url is a local file path. A copy named after the source plus .jpg is made once in the
        // share directory's msg_img folder, and later calls with the same file name return that
        // copy without re-encoding.
        Bitmap bm = null;
        OutputStream os = null;
        try {
            File imageFile = new File(url);
            if (imageFile == null || !imageFile.exists()) {
                return null;
            }

            File dirFile = new File(StorageDirs.getShareDir(context), "/msg_img");
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }

            File localImageFile = new File(dirFile.getAbsolutePath(), imageFile.getName() + ".jpg");
            if (!localImageFile.exists()) {
                localImageFile.createNewFile();
                final BitmapFactory.Options options = new BitmapFactory.Options();
                // 根据长度设置经过大概压缩
                int scale = (int) (imageFile.length() / 256000);
                scale = scale >= 1 ? scale : 1;
                options.inSampleSize = scale;
                options.inJustDecodeBounds = false;
                bm = BitmapFactory.decodeFile(url, options);
                os = new FileOutputStream(localImageFile);
                // A failed decode or encode deletes the just-created file, so the exists check
                // above will not hand back a broken copy later.
                if (bm == null || !bm.compress(Bitmap.CompressFormat.JPEG, 100, os)) {
                    localImageFile.delete();
                    return null;
                }
            }
            return localImageFile.getAbsolutePath();
        } catch (Exception e) {
            return null;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (Exception e) {
                }
            }
            if (bm != null && !bm.isRecycled()) {
                bm.recycle();
            }
        }
    }

    /**
     * 合并两张图片并保存到文件
     *
     * @param headBit 主图，居中绘制在背景上
     * @param tailBit 绘制在顶部的图片
     */
    public static File mergeAndSave(Bitmap headBit, Bitmap tailBit, File file) {
        /**背景色**/
        final int BACKGROUD_COLOR = 0xFFE0463C;
        /**图片间隔**/
        final int PIC_GAP = 30;

        // Stacks tailBit, scaled to the main image's width, on top of a colored panel the size of
        // headBit. headBit is drawn inside that panel, shrunk by a 30-pixel margin on each side.
        // Example: a 1080x1920 head and an 800x400 tail give a 1080x540 tail, a 1020x1813 head and
        // a 1080x2460 canvas.
        FileOutputStream fos = null;
        //创建背景图
        Bitmap bgBitmap = Bitmap.createBitmap(headBit.getWidth(), headBit.getHeight(), Bitmap.Config.RGB_565);
        new Canvas(bgBitmap).drawColor(BACKGROUD_COLOR);

        //按宽度等比缩放
        tailBit = scaleTo(tailBit, headBit.getWidth(), ((int) (tailBit.getHeight() * 1.0f / tailBit.getWidth() * headBit.getWidth())));

        Bitmap scaledHeadBit = scaleTo(headBit, headBit.getWidth() - PIC_GAP * 2, (int) ((headBit.getHeight() * 1.0f / headBit.getWidth()) * (headBit.getWidth() - PIC_GAP * 2)));

        Bitmap canvasBitmap = Bitmap.createBitmap(headBit.getWidth(), bgBitmap.getHeight() + tailBit.getHeight(), Bitmap.Config.RGB_565);

        Canvas canvas = new Canvas(canvasBitmap);
        canvas.drawBitmap(tailBit, 0, 0, null);
        canvas.drawBitmap(bgBitmap, 0, tailBit.getHeight(), null);
        //居中显示
        canvas.drawBitmap(scaledHeadBit, PIC_GAP, tailBit.getHeight() + PIC_GAP, null);
        // compressToSize re-encodes the canvas and decodes it at sample size 2, halving each side,
        // so the example canvas is written at about 540x1230.
        Bitmap result = ImageCompressor.compressToSize(canvasBitmap, 2);
        try {
            fos = new FileOutputStream(file);
            result.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // A path that cannot be opened makes the method return null in place of the file.
            file = null;
        } finally {
            if (bgBitmap != null && !bgBitmap.isRecycled()) {
                bgBitmap.recycle();
            }
            if (tailBit != null && !tailBit.isRecycled()) {
                tailBit.recycle();
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                }
            }
        }

        return file;
    }

    /**
     * 根据宽度缩放图片
     */
    public static Bitmap scaleToWidth(Bitmap rawBitmap, double width) {
        // 宽和高的大小
        int w = rawBitmap.getWidth();
        // Uses one factor, the target width over the current width, for both axes, so 1000x800
        // scaled to 500 becomes 500x400.
        int h = rawBitmap.getHeight();
        Matrix matrix = new Matrix();
        float scaleWidht = (float) width / w;
        float scaleHeight = scaleWidht;
        matrix.postScale(scaleWidht, scaleHeight);
        return Bitmap.createBitmap(rawBitmap, 0, 0, w, h, matrix, true);
    }

    /**
     * 根据宽度和高度缩放图片
     */
    public static Bitmap scaleTo(Bitmap rawBitmap, double widht, double height) {
        // 宽和高的大小
        int w = rawBitmap.getWidth();
        // Scales each axis on its own, so a target with another aspect ratio stretches the image.
        int h = rawBitmap.getHeight();
        Matrix matrix = new Matrix();
        float scaleWidht = (float) widht / w;
        float scaleHeight = (float) height / h;
        matrix.postScale(scaleWidht, scaleHeight);
        return Bitmap.createBitmap(rawBitmap, 0, 0, w, h, matrix, true);
    }

    /**
     * 先压缩为JPEG（超过1M时降低质量），再按指定采样率重新解码
     */
    public static Bitmap compressToSize(Bitmap image, int scale) {
        // Re-encodes at quality 50 when the quality-100 output exceeds 1024 KB. Because of the
        // integer division, that starts at 1,049,600 bytes. The bytes are then decoded with
        // inSampleSize set to scale, so each side of the result is about 1/scale of the input.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        if (baos.toByteArray().length / 1024 > 1024) {
            baos.reset();
            image.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        }

        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());

        BitmapFactory.Options options = new BitmapFactory.Options();

        options.inJustDecodeBounds = true;

        BitmapFactory.decodeStream(isBm, null, options);

        options.inJustDecodeBounds = false;

        options.inSampleSize = scale;

        // The bounds pass consumed the first stream, so the real decode needs a fresh stream over
        // the same bytes.
        isBm = new ByteArrayInputStream(baos.toByteArray());

        return BitmapFactory.decodeStream(isBm, null, options);
    }

    /**
     * The eight radii are x and y pairs for the top-left, top-right, bottom-right and bottom-left
     * corners. If the resource cannot be decoded, the drawable draws nothing.
     */
    public static Drawable roundedDrawable(Resources resources, int resourceId, float leftTop, float rightTop,
                                           float rightBottom, float leftBottom) {
        float[] radiusList = {leftTop, leftTop, rightTop, rightTop, rightBottom, rightBottom, leftBottom, leftBottom};
        RoundRectShape roundRectShape = new RoundRectShape(radiusList, null, null);
        Bitmap bitmap = BitmapFactory.decodeResource(resources, resourceId);
        return new RoundedBitmapDrawable(bitmap, roundRectShape);
    }

    /**
     * <p>
     * 得到有圆角的图片
     */
    private static class RoundedBitmapDrawable extends Drawable {

        private Bitmap bitmap;
        private RoundRectShape shape;
        /**
         * Created only for a non-null bitmap, which is why draw and onBoundsChange check bitmap
         * first.
         */
        private BitmapShader shader;
        private final Paint paint;
        /**
         * Rebuilt in onBoundsChange and applied to the shader on every draw.
         */
        private final Matrix matrix = new Matrix();

        public RoundedBitmapDrawable(Bitmap bitmap, RoundRectShape shape) {
            super();

            this.shape = shape;
            this.bitmap = bitmap;

            paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);

            if (this.bitmap != null) {
                shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            }

        }

        @Override
        public void draw(Canvas canvas) {
            if (bitmap != null) {
                shader.setLocalMatrix(matrix);
                paint.setShader(shader);
                shape.draw(canvas, paint);
            }
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
        }

        @Override
        public int getOpacity() {
            return 0;
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);

            if (bitmap != null) {
                int bitmapWidth = bitmap.getWidth();
                int bitmapHeight = bitmap.getHeight();

                // Sizing the shape to the bounds makes the rounded outline match the drawable's
                // area.
                shape.resize(bounds.width(), bounds.height());

                float scale;

                // Picks the larger of the two fit factors, so the bitmap covers the whole bounds
                // from the top-left corner and the overflow is cut off. Bounds of 200x100 with a
                // 100x100 bitmap test 20000 > 20000, which is false, so the scale is 2 and the
                // lower half of the 200x200 image is cut off.
                if (bounds.height() * bitmapWidth > bounds.width() * bitmapHeight) {
                    scale = bounds.height() / (float) bitmapHeight;
                } else {
                    scale = bounds.width() / (float) bitmapWidth;
                }

                matrix.reset();
                matrix.setScale(scale, scale);
            }
        }

    }

    /**
     * 保存图片到路径
     */
    public static boolean saveBitmap(Bitmap image, File savePath) {
        // 创建文件输出流对象
        FileOutputStream fos = null;
        // Becomes true only when compress, flush and close all finish without an exception.
        boolean isSuccess = false;
        try {
            // 创建FileOutputStream对象
            fos = new FileOutputStream(savePath);
            // 采用压缩转换方法
            image.compress(Bitmap.CompressFormat.JPEG, 100, fos); // 100为最高质量
            // 刷新输出流
            fos.flush();
            // 结束OutputStream,关闭流
            fos.close();
            isSuccess = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            FileUtils.close(fos);
        }
        return isSuccess;
    }
}
