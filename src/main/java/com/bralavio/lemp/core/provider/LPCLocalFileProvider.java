/*
 * Serves read-only file descriptors for paths resolved against a base directory that can be
 * changed at runtime, and refuses any path whose canonical form lies outside that base. Every
 * other content-provider operation throws UnsupportedOperationException. The prefix and the
 * provider name are static fields shared by all callers, so the setters must run before openFile
 * for the new values to apply.
 */
package com.bralavio.lemp.core.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class LPCLocalFileProvider extends ContentProvider {

	/**
	 * This value is the prefix that constructUri adds to relative paths and also the base
	 * directory that openFile checks against, so changing it with setProviderPath moves both at
	 * once.
	 */
	public static String URI_PREFIX = "/data/data/com.bralavio.lemp.core/";
	public static String URI_LOCALFILE = "provider.load.localfile.lemp";

	public LPCLocalFileProvider() {
	}

	/**
	 * Returns the uri as is when it is absolute, otherwise prefixes it with URI_PREFIX
	 * 
	 * @param _uri
	 */
	public static String constructUri(String _uri) {
		// Uri.isAbsolute is true only when a scheme is present, so a bare path such as
		// "/www/a.html" is prefixed to "/data/data/com.bralavio.lemp.core//www/a.html", and File
		// collapses the doubled separator.
		if (Uri.parse(_uri).isAbsolute())
			return _uri;
		else
			return URI_PREFIX + _uri;
	}

	/**
	 * set URI_LOCALFILE
	 * 
	 * @param _name
	 */
	public static void setProviderName(String _name) {
		URI_LOCALFILE = _name;
	}

	/**
	 * Change URI_PREFIX to .lemp file location
	 * 
	 * @param _path
	 *            .lemp location
	 */
	public static void setProviderPath(String _path) {
		URI_PREFIX = _path;
	}

	@Override
	public int delete(Uri _uri, String _selection, String[] _selectionArgs) {
		throw new UnsupportedOperationException("Not supported by this provider");
	}

	@Override
	public String getType(Uri _uri) {
		throw new UnsupportedOperationException("Not supported by this provider");
	}

	@Override
	public Uri insert(Uri _uri, ContentValues _values) {
		throw new UnsupportedOperationException("Not supported by this provider");
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri _uri, String _mode)
			throws FileNotFoundException {

		String sUri = constructUri(_uri.getPath());
		File f = new File(sUri);
		// The check compares canonical paths, so ".." segments or symlinks that lead outside the
		// base are rejected with the same exception as a missing file. The requested mode is
		// ignored, and the file always opens read-only.
		if (!isInsideBase(new File(URI_PREFIX), f)) {
			throw new FileNotFoundException(_uri.getPath());
		}
		return ParcelFileDescriptor.open(f,
				ParcelFileDescriptor.MODE_READ_ONLY);
	}

	private static boolean isInsideBase(File _base, File _file) throws FileNotFoundException {
		try {
			String basePath = _base.getCanonicalPath();
			String filePath = _file.getCanonicalPath();
			// The trailing separator keeps a sibling such as "/data/app-extra" from matching the
			// base "/data/app", and it also means the base directory itself never counts as
			// inside.
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return filePath.startsWith(prefix);
		} catch (IOException e) {
			// Canonicalisation failures are rethrown as FileNotFoundException so that openFile can
			// report them through its declared exception.
			throw new FileNotFoundException(e.getMessage());
		}
	}

	@Override
	public Cursor query(Uri _uri, String[] _projection, String _selection,
			String[] _selectionArgs, String _sortOrder) {
		throw new UnsupportedOperationException("Not supported by this provider");
	}

	@Override
	public int update(Uri _uri, ContentValues _values, String _selection,
			String[] _selectionArgs) {
		throw new UnsupportedOperationException("Not supported by this provider");
	}

}
