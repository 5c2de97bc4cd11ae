/*
 * Base for download services: asyncDownload runs prepareDestination, performDownload and
 * notifyComplete in that order, so an exception in any step skips the rest and reaches the caller.
 * downloadDir is static, so all instances share one directory, and a reassignment in any subclass
 * changes it for all of them.
 */
package com.bralavio.lemp.core.download;

import com.bralavio.lemp.core.util.log.Logger;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.ResponseHandler;
import org.json.JSONObject;

abstract class DownloadTask extends AbstractDownloadService {
    protected static File downloadDir = new File(path);

    /**
     * Matches a "(n).ext" ending with exactly three letters, such as "(2).txt" in "a(2).txt";
     * "a(2).jpeg" does not match and takes the split branch instead.
     */
    private Pattern duplicateSuffixPattern = Pattern.compile("\\((\\d{1,})\\)\\.[a-zA-Z]{3}$");
    private Pattern digitsPattern = Pattern.compile("[0-9]{1,}");

    private final String logTag = this.toString();

    abstract void prepareDestination(JSONObject request) throws Exception;

    abstract void performDownload(JSONObject request) throws Exception;

    abstract void notifyComplete(JSONObject request) throws Exception;

    /**
     * Returns fileName unchanged if no file of that name exists in toDir; otherwise it builds the
     * next candidate and recurses until one is free. Traced with a.txt and a(1).txt both present:
     * a.txt has no (n) suffix, so the split gives "a(1).txt"; that file exists, so its digit 1
     * becomes 2 and "a(2).txt" is returned if free. A name with several dots gets the counter
     * before the first dot, so "x.tar.gz" becomes "x(1).tar.gz".
     */
    protected String resolveUniqueName(File toDir, String fileName, int iVal) {
        Logger.i(logTag, "fileName::" + fileName);
        File tempFile = new File(toDir, fileName);
        String uniqueFileName = tempFile.getName();

        if (tempFile.exists()) {
            Logger.i(logTag, "fileNameExists");
            Matcher m = duplicateSuffixPattern.matcher(fileName);
            StringBuffer sb = new StringBuffer();

            if (m.find()) {
                String matchString = m.toMatchResult().group();

                Logger.i(logTag, "toMatchResult::" + m.toMatchResult());
                Logger.i(logTag, "matchString::" + matchString);
                Logger.i(logTag, "m.toMatchResult().start()::" + m.toMatchResult().start());
                Logger.i(logTag, "m.toMatchResult().end()::" + m.toMatchResult().end());

                Matcher m2 = digitsPattern.matcher(matchString);
                String matchString2 = null;
                if (m2.find()) {
                    Logger.i(logTag, "toMatchResult::" + m2.toMatchResult());
                    matchString2 = m2.toMatchResult().group();
                    Logger.i(logTag, "matchString2::" + (Integer.parseInt(matchString2) + 1));
                    iVal = Integer.parseInt(matchString2) + 1;
                }

                // 치환
                m.appendReplacement(sb, matchString.replace(matchString2, "" + iVal));

                // 끝부분 이어붙이기
                m.appendTail(sb);

                fileName = sb.toString();

            } else {
                String[] array = fileName.split("\\.");
                Logger.i(logTag, "array.length::" + array.length);

                if (array.length == 1) {
                    fileName = array[0] + "(" + iVal + ")";

                } else {
                    fileName = array[0] + "(" + iVal + ")" + fileName.substring(array[0].length());
                }
            }

            uniqueFileName = resolveUniqueName(toDir, fileName, iVal);

        }

        return uniqueFileName;
    }


    @Override
    public void asyncDownload(JSONObject request, ResponseHandler handler, boolean isResume)
            throws Exception {
        prepareDestination(request);
        performDownload(request);
        notifyComplete(request);
    }


}
