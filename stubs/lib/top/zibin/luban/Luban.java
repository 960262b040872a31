// Stand-in for the Luban image compressor (top.zibin:Luban), which no registry here serves.
// launch() compresses the loaded image into the target directory on a worker thread: it is
// decoded with BitmapFactory (sampled down when very large) and written again as a JPEG of lower
// quality; an image no bigger than ignoreBy KB is copied as it is. onStart, then onSuccess(file)
// or onError, run on the main looper.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class Luban {

    private Luban() { }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {

        /** JPEG quality of the compressed image. */
        private static final int QUALITY = 60;
        /** The longer side of the decoded image is brought under this, in px. */
        private static final int MAX_SIDE = 1920;

        private final Context context;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private File source;
        private int ignoreKb = 100;
        private String targetDir;
        private OnCompressListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder load(File file) {
            this.source = file;
            return this;
        }

        /** Images of at most this many KB are not compressed, only copied. */
        public Builder ignoreBy(int kb) {
            this.ignoreKb = kb;
            return this;
        }

        public Builder setTargetDir(String dir) {
            this.targetDir = dir;
            return this;
        }

        public Builder setCompressListener(OnCompressListener listener) {
            this.listener = listener;
            return this;
        }

        public void launch() {
            final File file = source;
            final String dir = targetDir;
            final int ignore = ignoreKb;
            final OnCompressListener l = listener;
            post(new Runnable() {
                @Override
                public void run() {
                    if (l != null) l.onStart();
                }
            });
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final File out = compress(file, dir, ignore);
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (l != null) l.onSuccess(out);
                            }
                        });
                    } catch (final Exception e) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (l != null) l.onError(e);
                            }
                        });
                    }
                }
            }, "luban").start();
        }

        private void post(Runnable r) {
            handler.post(r);
        }

        private File compress(File file, String dir, int ignore) throws IOException {
            if (file == null || !file.isFile()) {
                throw new IOException("no image to compress: " + file);
            }
            File outDir = dir != null ? new File(dir) : new File(context.getCacheDir(), "luban_disk_cache");
            if (!outDir.isDirectory() && !outDir.mkdirs()) {
                throw new IOException("cannot create " + outDir);
            }
            String name = String.valueOf(System.currentTimeMillis()) + (int) (Math.random() * 1000);

            // An image at or under ignoreBy KB (100 by default, so up to 102400 bytes) is copied
            // to a new file in the target directory, keeping its extension or taking .jpg without
            // one; Luban itself answers with the source file unchanged in this case.
            if (file.length() <= ignore * 1024L) {
                String fileName = file.getName();
                int dot = fileName.lastIndexOf('.');
                File out = new File(outDir, name + (dot >= 0 ? fileName.substring(dot) : ".jpg"));
                copy(file, out);
                return out;
            }

            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
            int side = Math.max(bounds.outWidth, bounds.outHeight);
            // Doubles the sample until the longer side fits 1920 px, e.g. 5000 px gives 2500 then
            // 1250, so sample 4; this differs from Luban's own size rule, and no EXIF rotation is
            // applied as Luban does for JPEGs.
            int sample = 1;
            while (side / sample > MAX_SIDE) sample *= 2;

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            if (bitmap == null) {
                throw new IOException("cannot decode image " + file);
            }
            File out = new File(outDir, name + ".jpg");
            try (OutputStream os = new FileOutputStream(out)) {
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, os)) {
                    throw new IOException("cannot encode " + out);
                }
            } finally {
                bitmap.recycle();
            }
            return out;
        }

        private static void copy(File from, File to) throws IOException {
            try (InputStream in = new FileInputStream(from); OutputStream os = new FileOutputStream(to)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) os.write(buf, 0, n);
            }
        }
    }
}
