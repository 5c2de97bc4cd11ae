package com.bralavio.lemp.core.util.file;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.bralavio.lemp.core.util.log.Logger;
import com.bralavio.lemp.core.util.res.ImageUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 파일 경로, MediaStore 와 관련된 유틸리티 클래스.<br>
 * Path types used by the plugins: "internal" (ImageUtil.ROOT_PATH, app data), "external"
 * (ImageUtil.ROOT_EXTERNAL_PATH, shared storage), "assets" (ImageUtil.ASSET_ROOT), "web"
 * (ImageUtil.RESOURCE_URL) and "absolute" (the path as given). Any other type keeps the path
 * unchanged.
 */
public class FileUtil {

    private static final String TAG = "FileUtil";

    private static final String TYPE_INTERNAL = "internal",
                               TYPE_EXTERNAL = "external",
                               TYPE_ASSETS = "assets",
                               TYPE_WEB = "web",
                               TYPE_ABSOLUTE = "absolute";

    private static final String[] IMAGE_EXTS = {"jpg", "jpeg", "png", "gif", "bmp", "webp", "heic", "heif"};

    /**
     * 파일 또는 디렉토리를 하위 항목까지 삭제한다. Symbolic links are deleted, not followed.
     *
     * @param file
     * @return true when the file itself was deleted
     */
    public static boolean delete(File file) {
        if (file == null || (!file.exists() && !Files.isSymbolicLink(file.toPath()))) {
            return false;
        }

        if (file.isDirectory() && !Files.isSymbolicLink(file.toPath())) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }

        return file.delete();
    }

    /**
     * 경로 타입과 상대 경로로 실제 경로를 만든다.<br>
     * For example ("internal", "contents/a.html") gives ROOT_PATH + "contents/a.html". A path that
     * already starts with the type's root is returned unchanged.
     *
     * @param pathType
     * @param path
     * @return
     */
    public static String getAbsolutePath(String pathType, String path) {
        if (path == null) {
            path = "";
        }

        if (TYPE_INTERNAL.equals(pathType)) {
            return join(ImageUtil.ROOT_PATH, path);
        } else if (TYPE_EXTERNAL.equals(pathType)) {
            return join(ImageUtil.ROOT_EXTERNAL_PATH, path);
        } else if (TYPE_ASSETS.equals(pathType)) {
            return join(ImageUtil.ASSET_ROOT, path);
        } else if (TYPE_WEB.equals(pathType)) {
            return join(ImageUtil.RESOURCE_URL, path);
        }

        // "absolute" and unknown types
        return path;
    }

    /**
     * 앱 내부 저장소(internal) 타입인지 여부
     *
     * @param pathType
     * @return
     */
    public static boolean isInternalData(String pathType) {
        return TYPE_INTERNAL.equals(pathType);
    }

    /**
     * 파일에 해당하는 MediaStore content URI 를 찾는다.<br>
     * A relative path is first resolved with the path type. Returns "" when the file is not in
     * the MediaStore.
     *
     * @param context
     * @param pathType
     * @param absPath
     * @return content URI string, or ""
     */
    public static String getContentUri(Context context, String pathType, String absPath) {
        if (context == null || TextUtils.isEmpty(absPath)) {
            return "";
        }

        String path = absPath.startsWith("/") ? absPath : getAbsolutePath(pathType, absPath);
        Uri collection = MediaStore.Files.getContentUri(getVolume(pathType));

        String selection;
        String[] selectionArgs;
        String relativeDir = getRelativeDirectory(path);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && relativeDir != null) {
            selection = MediaStore.MediaColumns.RELATIVE_PATH + "=? AND " + MediaStore.MediaColumns.DISPLAY_NAME + "=?";
            selectionArgs = new String[]{relativeDir, getRelativePath(path)};
        } else {
            selection = MediaStore.MediaColumns.DATA + "=?";
            selectionArgs = new String[]{path};
        }

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(collection, new String[]{MediaStore.MediaColumns._ID},
                    selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                long id = cursor.getLong(0);
                return ContentUris.withAppendedId(collection, id).toString();
            }
        } catch (Exception e) {
            Logger.e(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return "";
    }

    /**
     * 파일을 MediaStore 에 새로 등록하고 그 content URI 를 반환한다.<br>
     * Images, videos and audio go to their own collections, anything else to the Files
     * collection. From Q on the file is placed by RELATIVE_PATH and DISPLAY_NAME; before Q by
     * DATA.
     *
     * @param context
     * @param pathType
     * @param absPath
     * @return the new URI, or null when the insert failed
     */
    public static Uri createNewContentUri(Context context, String pathType, String absPath) {
        String path = absPath.startsWith("/") ? absPath : getAbsolutePath(pathType, absPath);
        String volume = getVolume(pathType);
        String mimeType = getMimetypeString(path);
        if (mimeType.equals("*/*")) {
            mimeType = "application/octet-stream";
        }

        Uri collection;
        if (mimeType.startsWith("image/")) {
            collection = MediaStore.Images.Media.getContentUri(volume);
        } else if (mimeType.startsWith("video/")) {
            collection = MediaStore.Video.Media.getContentUri(volume);
        } else if (mimeType.startsWith("audio/")) {
            collection = MediaStore.Audio.Media.getContentUri(volume);
        } else {
            collection = MediaStore.Files.getContentUri(volume);
        }

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, getRelativePath(path));
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String relativeDir = getRelativeDirectory(path);
            if (!TextUtils.isEmpty(relativeDir)) {
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativeDir);
            }
        } else {
            values.put(MediaStore.MediaColumns.DATA, path);
        }

        try {
            return context.getContentResolver().insert(collection, values);
        } catch (Exception e) {
            Logger.e(TAG, e);
            return null;
        }
    }

    /**
     * content URI 에 해당하는 파일 경로를 구한다.<br>
     * Reads DATA, or RELATIVE_PATH + DISPLAY_NAME under the external root. A file URI gives its
     * path. When neither can be read the URI string itself is returned.
     *
     * @param context
     * @param uri
     * @return
     */
    public static String getFilePathFromURI(Context context, Uri uri) {
        if (uri == null) {
            return "";
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int dataIdx = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (dataIdx != -1 && !TextUtils.isEmpty(cursor.getString(dataIdx))) {
                    return cursor.getString(dataIdx);
                }

                int nameIdx = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
                int relIdx = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                        ? cursor.getColumnIndex(MediaStore.MediaColumns.RELATIVE_PATH) : -1;
                if (nameIdx != -1 && relIdx != -1 && cursor.getString(nameIdx) != null) {
                    String rel = cursor.getString(relIdx) == null ? "" : cursor.getString(relIdx);
                    return join(ImageUtil.ROOT_EXTERNAL_PATH, rel + cursor.getString(nameIdx));
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return uri.toString();
    }

    /**
     * 확장자로 MIME 타입을 구한다. Unknown extensions give the wildcard type (any type, any
     * subtype).
     *
     * @param path
     * @return
     */
    public static String getMimetypeString(String path) {
        String ext = getExt(path).toLowerCase(Locale.ROOT);
        String mimeType = ext.length() == 0 ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        if (mimeType == null && Arrays.asList(IMAGE_EXTS).contains(ext)) {
            mimeType = "image/" + (ext.equals("jpg") ? "jpeg" : ext);
        }

        return mimeType == null ? "*/*" : mimeType;
    }

    /**
     * 파일 확장자 (점 제외). "a/b.tar.gz" gives "gz", a name without a dot gives "".
     *
     * @param path
     * @return
     */
    public static String getExt(String path) {
        if (path == null) {
            return "";
        }
        String name = getRelativePath(path);
        int dot = name.lastIndexOf('.');

        return dot == -1 ? "" : name.substring(dot + 1);
    }

    /**
     * 확장자로 이미지 파일 여부를 판단한다.
     *
     * @param path
     * @return
     */
    public static boolean isImage(String path) {
        return getMimetypeString(path).startsWith("image/");
    }

    public static boolean fileExist(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * 디렉토리의 바로 아래 항목 목록.<br>
     * {"directory_info":[{"file_path":"/abs/path","is_directory":false},...]}, sorted by name and
     * empty when the directory does not exist.
     *
     * @param dir
     * @return
     */
    public static JSONObject getDirectoryInfo(String dir) {
        JSONObject result = new JSONObject();
        JSONArray list = new JSONArray();

        try {
            File[] children = dir == null ? null : new File(dir).listFiles();
            if (children != null) {
                Arrays.sort(children);
                for (File child : children) {
                    JSONObject info = new JSONObject();
                    info.put("file_path", child.getAbsolutePath());
                    info.put("is_directory", child.isDirectory());
                    list.put(info);
                }
            }
            result.put("directory_info", list);
        } catch (JSONException e) {
            Logger.e(TAG, e);
        }

        return result;
    }

    /**
     * 경로의 마지막 이름 (ZIP 엔트리 이름으로 사용). "a/b/c.txt" gives "c.txt".
     *
     * @param path
     * @return
     */
    public static String getRelativePath(String path) {
        if (path == null) {
            return "";
        }

        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * root + path with exactly one "/" between them; a path already under root is kept.
     */
    private static String join(String root, String path) {
        if (path.startsWith(root)) {
            return path;
        }
        while (root.endsWith("/") && path.startsWith("/")) {
            path = path.substring(1);
        }

        return root + path;
    }

    private static String getVolume(String pathType) {
        return TYPE_INTERNAL.equals(pathType) ? MediaStore.VOLUME_INTERNAL : MediaStore.VOLUME_EXTERNAL;
    }

    /**
     * Directory of path relative to the external root with a trailing "/", e.g. "Pictures/" for
     * ROOT_EXTERNAL_PATH + "Pictures/a.jpg"; null when path is not under the external root.
     */
    private static String getRelativeDirectory(String path) {
        String root = ImageUtil.ROOT_EXTERNAL_PATH.endsWith("/") ? ImageUtil.ROOT_EXTERNAL_PATH : ImageUtil.ROOT_EXTERNAL_PATH + "/";
        if (!path.startsWith(root)) {
            return null;
        }

        return path.substring(root.length(), path.lastIndexOf('/') + 1);
    }
}
