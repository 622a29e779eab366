/*
 * Builds Player objects for audio. Streams are copied into numbered temp files inside a cache
 * directory tied to the version, and URLs become a local path, a network URL passed through, or a
 * bundled raw resource id. init must run first: it sets cacheDir, resets counter and empties the
 * directory. counter gives each created player its own number.
 */
package unnamed;

import com.javaground.android.AndroidBridgeActivity;

import java.io.File;
import java.io.InputStream;

public class MediaCache {
    private static int counter;
    private static File cacheDir;
    private static String[] audioMimeTypes = {"audio/x-ms-wma", "audio/amr", "audio/midi", "audio/x-wav", "audio/sp-midi", "audio/mpeg"};
    private static String[] schemes = {"apk", "file"};

    /**
     * Each call writes the stream to media<n>.tmp under cacheDir; a failed copy is rethrown
     * unchecked.
     */
    public static Player createFromStream(InputStream inputStream, String type) {
        boolean success = cacheDir.exists();
        if (!success) {
            cacheDir.mkdirs();
            success = cacheDir.exists();
        }
        int currentCounter = counter;
        counter = currentCounter + 1;

        File file = new File(cacheDir, "media" + currentCounter + ".tmp");

        try {
            FileUtils.saveStream(inputStream, file);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return new TempFileStream( file.getPath(), type, currentCounter, true);
    }

    /**
     * Deletes only the direct children and then the directory; a path that is not a directory is
     * left alone.
     */
    private static void deleteRecursively(File fileOrDirectory) {

        if (fileOrDirectory.isDirectory()) {
            File[] contents = fileOrDirectory.listFiles();
            for ( File file : contents) {
                file.delete();
            }
            fileOrDirectory.delete();
        }
    }

    /**
     * The cache directory lies under the activity cache dir, named after the masked version. It
     * is emptied on every init.
     */
    public static void init(String name, String version) {
        counter = 0;
        AndroidBridgeActivity activity = DisplayHolder.getActivity();
        String cleanedPath = "/" + FileUtils.maskUnsafe(version) + "/media";
        cacheDir = new File(activity.getCacheDir() + cleanedPath);
        clearDir();
    }

    public static void clear() {
        clearDir();
    }

    private static void clearDir() {
        deleteRecursively(cacheDir);
    }


    public static Player createMedia(String url) {

        String protocol = url.substring(0, Math.min(7, url.length())).toLowerCase();
        String extension = FileUtils.getExtension(url);
        String sourceToUse = null;
        TempFileStream tempPlayer = null;
        int resourceId;
        String resourcePath;

        if ( protocol.startsWith("file://")) {
            sourceToUse = url.substring("file://".length());
        } else if ( protocol.startsWith("http://")) {
            sourceToUse = url;
        } else if ( protocol.startsWith("rtsp://")) {
            sourceToUse = url;
        } else {
            // bundled resource: strip scheme, leading slash, raw folder and extension
            resourcePath = url;
            if ( protocol.startsWith("apk://")) {
                resourcePath = url.substring("apk://".length());
            }
            if (resourcePath.startsWith("/")) {
                resourcePath = resourcePath.substring(1);
            }
            if (resourcePath.startsWith("res/raw/")) {
                resourcePath = resourcePath.substring("res/raw/".length());
            }
            sourceToUse = resourcePath;

            int dotIndex = sourceToUse.indexOf('.');
            if (dotIndex >= 0){
                sourceToUse = sourceToUse.substring(0, dotIndex);
            }

            sourceToUse = sourceToUse.toLowerCase();

            AndroidBridgeActivity activity = DisplayHolder.getActivity();
            resourceId = activity.getResources().getIdentifier(sourceToUse, "raw", activity.getPackageName());

            tempPlayer  = new TempFileStream(resourceId, extension,counter++);
        }

        // File, http and rtsp sources are opened by path or URL instead of resource id.
        if (tempPlayer == null) {
            tempPlayer = new TempFileStream(sourceToUse, extension, counter++, false);
        }

        return tempPlayer;
    }
}
