/*
 * Builds and starts the Intents that capture a photo with the camera, pick one from the gallery
 * and hand an image to the system crop screen. Each result arrives in the calling activity's
 * onActivityResult under the given request code. getPath turns a returned Uri into a filesystem
 * path. fileUri is the shared step that gives other apps a reachable Uri for a local file.
 * cropImage accepts either the camera's file Uri or the gallery's content Uri, so a pick or
 * capture can be followed by a crop whose output lands at outputPath.
 */
package com.bralavio.user.Utils;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Camera, gallery and crop Intents for picking a photo, and a content Uri's file path.
 */
public final class ImagePicker {
    /** The app's FileProvider, declared in the manifest. */
    private static final String AUTHORITY = "com.bralavio.user.fileprovider";

    private ImagePicker() {
    }

    private static Uri fileUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, AUTHORITY, file);
        }
        return Uri.fromFile(file);
    }

    /** Starts the camera; the photo is written to outputPath. */
    public static void openCamera(Activity activity, int requestCode, String outputPath) {
        // The parent folder is created before the camera is asked to write to outputPath; the
        // result of mkdirs is not checked.
        File file = new File(outputPath);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri(activity, file));
        // The camera app runs in another process and writes through the content Uri on API 24 and
        // later, which needs the write grant; the read grant covers apps that read the target
        // back.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }

    /** Opens the gallery to pick one image; the result's data is its content Uri. */
    public static void openGallery(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Opens the system crop screen on the image (a square, 300 × 300 output) and writes the result
     * to outputPath. fromCamera: source is the camera file (given as a file Uri), else a content
     * Uri from the gallery.
     */
    public static void cropImage(Uri source, boolean fromCamera, Activity activity, int requestCode, String outputPath) {
        Uri input = source;
        if (fromCamera && source != null && "file".equals(source.getScheme())) {
            input = fileUri(activity, new File(source.getPath()));
        }
        File out = new File(outputPath);
        if (out.getParentFile() != null) {
            out.getParentFile().mkdirs();
        }
        // This action is not part of the public platform API. If no activity handles it,
        // startActivityForResult throws ActivityNotFoundException to the caller.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(input, "image/*");
        intent.putExtra("crop", "true");
        // aspectX and aspectY at 1:1 fix the crop frame to a square. outputX and outputY then
        // scale the result to 300 × 300 pixels.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("scale", true);
        // With return-data false, the crop screen writes the image to EXTRA_OUTPUT instead of
        // putting a bitmap in the result Intent.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
        intent.putExtra("outputFormat", "JPEG");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }

    /** The file path behind a file or content Uri (media store or document), or null. */
    public static String getPath(Context context, Uri uri) {
        // Checks run in order: null, then the file scheme (path read directly), then document Uris
        // on KitKat and later, then any other content Uri via a DATA column query. Any other case
        // gives null.
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority)) {
                // An external-storage document id has the form volume:relative path. For example,
                // primary:DCIM/a.jpg gives the external storage root + "/DCIM/a.jpg". Volumes
                // other than primary fall through to the null at the end.
                String[] split = docId.split(":");
                if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                    return android.os.Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if ("com.android.providers.downloads.documents".equals(authority)) {
                try {
                    // A downloads document id is used as a numeric row id. A non-numeric id makes
                    // parseLong throw, and that becomes null below.
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                            Long.parseLong(docId));
                    return queryData(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            } else if ("com.android.providers.media.documents".equals(authority)) {
                // A media document id such as image:42 is split at the colon, and 42 is matched
                // against _id. An id without a colon is used whole. The images collection is
                // queried whatever the prefix says.
                String[] split = docId.split(":");
                return queryData(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=?",
                        new String[]{split.length > 1 ? split[1] : split[0]});
            }
            return null;
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return queryData(context, uri, null, null);
        }
        return null;
    }

    /**
     * Reads the DATA column of the first matching row. A null cursor, an empty result or any
     * exception gives null, and the cursor is closed in every case.
     */
    private static String queryData(Context context, Uri uri, String selection, String[] args) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA},
                    selection, args, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (Exception ignore) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
