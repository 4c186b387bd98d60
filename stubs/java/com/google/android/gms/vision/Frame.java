// Stand-in for com.google.android.gms.vision.Frame (Play services Vision, which needs Google Play
// services and stays out of this build): an image for a Detector, given as a Bitmap or as YUV
// bytes (NV21, NV16 or YV12: the luminance plane first), with its metadata.
package com.google.android.gms.vision;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;

import java.nio.ByteBuffer;

public class Frame {
    public static final int ROTATION_0 = 0;
    public static final int ROTATION_90 = 1;
    public static final int ROTATION_180 = 2;
    public static final int ROTATION_270 = 3;

    private final Metadata metadata = new Metadata();
    private ByteBuffer imageData;
    private Bitmap bitmap;

    private Frame() {
    }

    public Metadata getMetadata() {
        return metadata;
    }

    /** The image's luminance: the YUV data's first plane, or the bitmap's pixels turned to grey. */
    public ByteBuffer getGrayscaleImageData() {
        if (bitmap == null) {
            return imageData;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        byte[] grey = new byte[w * h];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            grey[i] = (byte) (0.299f * ((p >> 16) & 0xff) + 0.587f * ((p >> 8) & 0xff) + 0.114f * (p & 0xff));
        }
        return ByteBuffer.wrap(grey);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public static class Builder {
        private final Frame frame = new Frame();

        public Builder setImageData(ByteBuffer data, int width, int height, int format) {
            if (data == null) {
                throw new IllegalArgumentException("Null image data supplied.");
            }
            if (data.capacity() < width * height) {
                throw new IllegalArgumentException("Invalid image data size.");
            }
            if (format != ImageFormat.NV16 && format != ImageFormat.NV21 && format != ImageFormat.YV12) {
                throw new IllegalArgumentException("Unsupported image format: " + format);
            }
            frame.imageData = data;
            frame.metadata.width = width;
            frame.metadata.height = height;
            frame.metadata.format = format;
            return this;
        }

        public Builder setBitmap(Bitmap image) {
            frame.bitmap = image;
            frame.metadata.width = image.getWidth();
            frame.metadata.height = image.getHeight();
            return this;
        }

        public Builder setId(int id) {
            frame.metadata.id = id;
            return this;
        }

        public Builder setTimestampMillis(long timestampMillis) {
            frame.metadata.timestampMillis = timestampMillis;
            return this;
        }

        public Builder setRotation(int rotation) {
            frame.metadata.rotation = rotation;
            return this;
        }

        public Frame build() {
            if (frame.imageData == null && frame.bitmap == null) {
                throw new IllegalStateException(
                        "Missing image data.  Call either setBitmap or setImageData to specify the image");
            }
            return frame;
        }
    }

    public static class Metadata {
        private int width;
        private int height;
        private int id;
        private long timestampMillis;
        private int rotation;
        private int format = -1;

        public Metadata() {
        }

        public Metadata(Metadata other) {
            width = other.width;
            height = other.height;
            id = other.id;
            timestampMillis = other.timestampMillis;
            rotation = other.rotation;
            format = other.format;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public int getId() {
            return id;
        }

        public long getTimestampMillis() {
            return timestampMillis;
        }

        public int getRotation() {
            return rotation;
        }

        public int getFormat() {
            return format;
        }
    }
}
