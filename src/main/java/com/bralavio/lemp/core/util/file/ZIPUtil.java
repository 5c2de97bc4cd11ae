package com.bralavio.lemp.core.util.file;

import android.app.Activity;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.bralavio.lemp.core.util.log.Logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * ZIP 파일과 관련된 유틸리티 클래스
 * 
 *
 */
public class ZIPUtil {

	private static String TAG = "ZIPUtil";
	
    
    /**
     * 지정된 디렉토리가 없을 경우, 디렉토리를 생성해 주는 함수
     * 
     * @param aDir
     * @return
     */
    private static boolean buildDirectory(File aDir) {
        // Returns true when the directory already exists, so callers treat "already there" and
        // "just created" the same; false only when mkdirs fails.
        if (!aDir.exists()) {
            boolean result = aDir.mkdirs();
            Logger.d(TAG, "Create Directory : " + result + "   " + aDir.getAbsolutePath());
            return result;
        }
        return true;
    }
    
	/**
	 * 입력된 PC 경로에 파일 디렉토리를 압축하여 지정된 장소에 저장하여 주는 함수 
	 * 
	 * 
	 * @param targetPath 
	 * @param desPath
	 * @throws IOException
	 */
	public static boolean compress(File targetPath, File desPath) throws IOException {
        // The archive stream is closed only on success; if zipDir throws, the output file is left
        // open and partial.
        FileOutputStream dest = new FileOutputStream(desPath);
        ZipOutputStream out = new ZipOutputStream(dest);
        // Starts with an empty prefix, so entries are named relative to targetPath; a plain file
        // becomes a single entry with its own name.
        zipDir(targetPath.getAbsolutePath(), out, "");
        out.close();
        return true;
    }

	
    /**
     * 입력 스트림의 내용을 출력 스트림에 복사한 뒤 두 스트림을 모두 닫는 함수
     * 
     * @param inputStream
     * @param out
     * @throws IOException
     */
    private static void copyInputStream(InputStream inputStream, OutputStream out) throws IOException {
    	
    	if (inputStream == null || out == null)
    		Logger.i("", "");
    	
        // Copies in 8 KB chunks until read returns -1; a read of 0 bytes just loops again.
        byte[] buffer = new byte[8 * 1024];
        int len = inputStream.read(buffer);
        while (len >= 0) {
            out.write(buffer, 0, len);
            len = inputStream.read(buffer);
        }
        // Both streams are closed here, so callers must not reuse either one afterwards.
        inputStream.close();
        out.close();
    }

    
    /**
     * ZIP 파일을 압축해제 해주는 함수.
     * 
     * 
     * @param archive
     * @param destinationDir
     * @return
     * @throws Exception
     */
    public static boolean decompress(File archive, File destinationDir) throws Exception {    
        
    	// Open Archive
    	if (!archive.exists()) {
            throw new IOException(archive.getAbsolutePath() + " does not exist");
        }
    	
    	// DestinationDir Check
        if (!buildDirectory(destinationDir)) {
            throw new IOException("Could not create directory: " + destinationDir);
        }
                
        // Decompress
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(archive);
            // Canonical root is taken once and used to reject entries whose resolved path escapes
            // the destination.
            String destinationRoot = destinationDir.getCanonicalPath();
            Enumeration<? extends ZipEntry> e = zipfile.entries();
            while (e.hasMoreElements()) {
                ZipEntry entry = e.nextElement();
                
                // Entries whose last path segment starts with a dot are skipped, not extracted.
                if (!isVaildFileName(entry.getName())) {
                	Logger.e(TAG, "File Name Error : " + entry.getName());
                	continue;
                }
                
                // The leading separator is harmless: File(parent, child) still resolves the child
                // under destinationDir.
                File destPath = new File(destinationDir, File.separator + entry.getName());

                String destCanonical = destPath.getCanonicalPath();
                // The separator is appended before the prefix test so a sibling such as "out2"
                // does not pass as inside "out".
                if (!destCanonical.equals(destinationRoot)
                		&& !destCanonical.startsWith(destinationRoot.endsWith(File.separator) ? destinationRoot : destinationRoot + File.separator)) {
                	Logger.e(TAG, "File Path Error : " + entry.getName());
                	continue;
                }

                // Parent directories are made for every entry, since archives may list files
                // before their directories.
                if (!buildDirectory(destPath.getParentFile())) {
                    throw new IOException("Could not create directory: " + destPath.getParentFile());
                }
                
                if (!entry.isDirectory()) {
                	// An existing file is deleted first so the extracted copy fully replaces it.
                	if (destPath.exists()) {
                		destPath.delete();
                		if (Logger.LogLevel < Logger.FILTER)
                			Logger.i(TAG, "Delete File : " + destPath.getAbsolutePath());
                	}
                	InputStream in = zipfile.getInputStream(entry);
                	if (in == null)
                		Logger.i("", "");
                	
                	copyInputStream(in, new BufferedOutputStream(new FileOutputStream(destPath), 8 * 1024));
                	// copyInputStream has already closed this stream; this second close is a
                	// no-op.
                	in.close();                	
                } else {
                	if (!buildDirectory(destPath)) {
                        throw new IOException("Could not create directory: " + destPath);
                    }
                }
            }
        } catch (Exception e) {
		    // The ZipFile is closed here when extraction fails; on success it is closed below.
		    if (zipfile != null)
		    	zipfile.close();
		    throw(e);
		}
        zipfile.close();
        
        return true;
    }
    
	/**
	 * 파일 명을 체크하여 유효성 여부를 반환하는 함수.
	 * 
	 * @param entryName
	 * @return
	 */
	private static boolean isVaildFileName(String entryName) {
		// Only "/" is checked, the separator ZIP entry names use; for example "a/.hidden" is
		// rejected, "a/b.txt" and ".top" are accepted.
		int idx = entryName.lastIndexOf("/");
		if (idx == -1) 				return true;
		if (!entryName.substring(idx + 1).startsWith(".")) 		return true;
		
		return false;
	}
	
	/**
	 * 입력된 경로에 지정된 파일을 압축하는 함수.
	 * 
	 * 
	 * @param dirPath
	 * @param out
	 * @param path
	 * @throws IOException
	 */
	private static void zipDir(String dirPath, ZipOutputStream out, String path) throws IOException {

		File targetFile = new File(dirPath);
		// list() is null for a plain file; that case returns before the loop uses it.
		String[] fileList = targetFile.list();

		byte[] buf = new byte[1024];
		// A single file is zipped under its own name; errors while writing it are swallowed and
		// the method returns normally.
		if (!targetFile.isDirectory()) { // 디렉토리가 아닐 경우
			FileInputStream in = new FileInputStream(targetFile);
			try {
				out.putNextEntry(new ZipEntry(path + targetFile.getName()));
				int len;
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
				}
			} catch (Throwable e) {
				// 단일 파일 압축 중 오류는 무시하고 종료
				in.close();
				return;
			}
			in.close();
			return;
		}

		for (int i = 0; i < fileList.length; i++) { // 디렉토리일 경우
			File source = new File(targetFile, fileList[i]);
			// Subdirectories recurse with "name/" added to the prefix, e.g. "a/b/c.txt" for a file
			// two levels down.
			if (source.isDirectory()) 	zipDir(source.getPath(), out, path + source.getName() + "/");
			else {
				FileInputStream in = new FileInputStream(source);
				try {
					out.putNextEntry(new ZipEntry(path + source.getName()));
					int len;
					while ((len = in.read(buf)) != -1) {
						out.write(buf, 0, len);
					}
				} finally {
					in.close();
				}
			}
		}
	}	
	
	
	/**
	 * 문서 URI 의 내용을 하나의 엔트리로 압축하여 출력 URI 에 저장하는 함수.
	 * 
	 * @param base
	 * @param documentUriPath
	 * @param outputFilePath
	 * @param selectedFilePath
	 * @return
	 * @throws IOException
	 */
	public static boolean compress(Activity base, String documentUriPath, String outputFilePath, String selectedFilePath) throws IOException {
		
		ParcelFileDescriptor pfd = base.getContentResolver().openFileDescriptor(Uri.parse(outputFilePath), "w");
	    FileDescriptor fd = pfd.getFileDescriptor();
	    
	    ParcelFileDescriptor srcPfd = base.getContentResolver().openFileDescriptor(Uri.parse(documentUriPath), "r");
	    FileDescriptor srcFd = srcPfd.getFileDescriptor();
	    
	    FileOutputStream fos = new FileOutputStream(fd);
	    FileInputStream fis = new FileInputStream(srcFd);
	    ZipOutputStream zos = new ZipOutputStream(fos);
	    
	    try {
	    	byte[] buf = new byte[1024];
	    	// The first chunk is read before the entry is created; the loop then writes it as the
	    	// first block.
	    	int len = fis.read(buf);

	    	// The entry name comes from selectedFilePath, not from the source URI.
	    	String zipPath = FileUtil.getRelativePath(selectedFilePath);
	    	Log.d("ZipUtil", "zip path : " + zipPath);
	    	zos.putNextEntry(new ZipEntry(zipPath));
	    	
	        while (len != -1) {
	            zos.write(buf, 0, len);
	            len = fis.read(buf);
	        }
	    }finally {
	    	fis.close();
	        zos.close();
	    }
	    
	    
		// Descriptors are closed only after the streams; an exception above leaves both open.
		pfd.close();
		srcPfd.close();
		
		return true;
	}
	
	
	
	
} // End of class
