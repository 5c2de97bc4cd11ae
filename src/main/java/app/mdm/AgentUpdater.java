/*
 * Talks to the MDM server over HTTPS to check the agent version and download the agent APK,
 * writing it under downloadDir and reporting through AgentUpdateCallback. requestVersionCheck and
 * requestDownload queue checkVersion or downloadApk on one worker thread, so requests run one at a
 * time in the order they were submitted, and every callback fires on that thread. Both paths post
 * the device JSON as a form field through openConnection and sendBody. On a 200 APK response they
 * take the file name from Content-Disposition into apkName, store the Agent-Version header in
 * settings, then stream the body through saveApk. apkName is shared state: getApkPath reads it, so
 * it names the last file received, or mdm.apk before any.
 */
package app.mdm;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.bralavio.lemp.core.application.LPCInit;
import com.bralavio.lemp.core.def.Def;
import com.bralavio.lemp.core.manager.LPCManager;
import com.bralavio.lemp.core.setting.SettingModel;
import com.bralavio.lemp.core.util.log.Logger;
import com.bralavio.lemp.core.util.res.ImageUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.json.JSONObject;

public class AgentUpdater {
	private final String tag = AgentUpdater.class.getSimpleName();
	protected Context context;
	private AgentUpdateCallback callback;
	private ExecutorService executor;
	/**
	 * Both server URLs are fixed when the object is built, from whatever Def.getMdmServerUrl
	 * returns at that time.
	 */
	private String agentDownloadUrl = Def.getMdmServerUrl() + "mdm/agent_download/";
	private String agentCheckUrl = Def.getMdmServerUrl() + "mdm/agent_check";
	private String downloadDir = ImageUtil.ROOT_PATH + Def.ROOT_DOWNLOAD_DIR;
	private String apkName = "mdm.apk";
	

	public AgentUpdater(Context context, AgentUpdateCallback callback) {
		this.context = context;
		this.callback = callback;
		// A single worker thread keeps requests from overlapping, which matters because they all
		// write apkName and the download file.
		this.executor = Executors.newSingleThreadExecutor();
	}
	
	/**
	 * Returns null only when openConnection or the cast fails; a later setup failure still returns
	 * the partly configured connection, because the finally block returns whatever conn holds.
	 */
	private HttpsURLConnection openConnection(URL url, int timeoutMillis) {
		HttpsURLConnection conn = null;
		try {
			conn = (HttpsURLConnection) url.openConnection();
			conn.setHostnameVerifier(new HostnameVerifier() {
				@Override
				public boolean verify(String hostname, SSLSession session) {
					// A host passes only if it equals the MDM IP from settings, ignoring case, and
					// the platform's default verifier also accepts it for this session.
					if( hostname.equalsIgnoreCase(LPCManager.getInstance().getSetting().getMdmIP())
							&& HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)){
						return true;
					} else {
						return false;
					}
				}
			});
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setReadTimeout(timeoutMillis);
			conn.setConnectTimeout(timeoutMillis);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			String userAgent = LPCInit.USER_AGENT;
			if( !TextUtils.isEmpty(userAgent)) {
				conn.setRequestProperty("User-Agent", userAgent);
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			return conn;
		}
	}
	
	/**
	 * Sends the JSON as a single form field: for {"a":1} the body is msg=%7B%22a%22%3A1%7D.
	 * Closing the writer flushes the buffer and closes the request stream.
	 */
	private void sendBody(HttpsURLConnection conn, JSONObject json) throws IOException {
		List list = new ArrayList();
		list.add(new Pair("msg", json.toString()));
		String bodyParam = encodeParams(list);
		OutputStreamWriter outWriter = new OutputStreamWriter(conn.getOutputStream(), "UTF-8");
		BufferedWriter bufferWriter = new BufferedWriter(outWriter);
		bufferWriter.write(bodyParam);
		bufferWriter.close();
	}
	
	/**
	 * Replaces the process-wide default HTTPS socket factory with one from a TLS context built
	 * with null key and trust managers, which in JSSE means the platform defaults. Failures are
	 * only logged.
	 */
	private void trustAllHosts() {
		try {
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, null, new java.security.SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		} catch(Exception e) {
			Logger.d(tag, "ssl context : " + e.getMessage());
		}
	}
	
	private String fileNameFromDisposition(String disposition) {
		// Takes everything after the first filename=, strips quotes and spaces, turns backslashes
		// into slashes and keeps only the last path segment, so attachment; filename="a\b.apk"
		// gives b.apk. A null header, or one without filename=, throws, and the calling method
		// catches that and returns false.
		String name = disposition.split("filename=")[1].replace("\"","").trim();
		return new File(name.replace('\\', '/')).getName();
	}
	
	/**
	 * Returns true only when the server answers 200 and saveApk writes the body; a null
	 * connection, another status or any exception gives false.
	 */
	protected Boolean downloadApk(JSONObject json, int timeoutMillis) {
		Boolean result = false;
		BufferedReader br;
		try {
			URL url = new URL(agentDownloadUrl);
			boolean bResult = false;
			trustAllHosts();
			HttpsURLConnection conn = openConnection(url, timeoutMillis);
			if( conn != null ) {
				sendBody(conn, json);
				int respCode = conn.getResponseCode();
				Logger.d(tag, "result response code :" +  " " +  respCode);
				if( respCode != HttpURLConnection.HTTP_OK ) {
					// Non-200 responses are only logged from the error stream, and result stays
					// false.
					InputStreamReader inStreamReader= new InputStreamReader(conn.getErrorStream(),"UTF-8");
					br = new BufferedReader(inStreamReader);
					StringBuilder sb = new StringBuilder();
					String tmpStr = null;
					while( (tmpStr = br.readLine()) != null) {
						sb.append(tmpStr);
					}
					Logger.d(tag, "download error msg :" +  " " + sb.toString());
				} else {
					String fileName = conn.getHeaderField("Content-Disposition");
					this.apkName =fileNameFromDisposition(fileName);
					// The Agent-Version header is stored before the body is saved;
					// checkAgentVersion later sends this value as version.
					SettingModel.getModel(context).save("mdm_agent_version",conn.getHeaderField("Agent-Version"));
					InputStream serverInput = conn.getInputStream();
					// This is -1 when the server sends no length, which affects only the progress
					// figures in saveApk.
					int fileSize = conn.getContentLength();
					bResult = saveApk(serverInput, fileSize);
					result = bResult;
				}
			}
		} catch(Exception e) {
			Logger.e(tag, "error message :" +  " " + e.getMessage());
		}finally {
			return result;	
		}
	}
	
	public String getApkPath() {
		return downloadDir + apkName;
	}
	
	

	/**
	 * Joins each Pair as key=value with &, both URL-encoded as UTF-8, so [(msg, a b), (x, &)]
	 * becomes msg=a+b&x=%26. Every first and second must be a String or the cast throws; an empty
	 * list gives an empty string.
	 */
	public String encodeParams(List params) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		boolean isFirst = true;
		for( Pair p : (List<Pair>) params ){
			if( isFirst ){
				isFirst = false;
			} else {
				sb.append("&");
			}
			sb.append(URLEncoder.encode((String)p.first, "UTF-8"));
			sb.append("=");
			sb.append(URLEncoder.encode((String)p.second, "UTF-8"));
		}
		return sb.toString();
	}
	
	protected boolean saveApk(InputStream serverInput, int fileSize) {
		Logger.d(tag, "save apk");
		try {
			File folder = new File(downloadDir);
			if( !folder.exists() ) {
				// mkdir creates only the last directory level, so the parent of downloadDir must
				// already exist, or opening the file fails and false is returned.
				folder.mkdir(); //폴더 생성
				Logger.d(tag, "save apk : mkdir folder");
			}
			
			File newFile = new File(downloadDir, this.apkName);
			FileOutputStream fos = new FileOutputStream(newFile);
			
			long total = 0;
			int count;
			byte[] data = new byte[1024];
			while( (count = serverInput.read(data)) != -1 ) {
				fos.write(data, 0, count);
				total += count;
				
				// Percent is bytes so far over Content-Length: with 2048 bytes, the first
				// 1024-byte chunk reports 50. When the length is -1 the figure goes negative, e.g.
				// -102400 after 1024 bytes.
				callback.onProgress((int) (((float)total/fileSize) * 100) );
			}
			serverInput.close();
			fos.close();
			Logger.d(tag, "save apk : file created");
		} catch(Exception e) {
			Logger.d(tag, "save apk : " + e.getMessage());
			// Any read or write failure returns false.
			return false;
		}
		return true;
	}
	
	/**
	 * Returns true only when the server replies 200 with the exact APK content type and saveApk
	 * succeeds; a 200 with any other type means no new agent, and its text body is only logged.
	 */
	protected boolean checkVersion(JSONObject json, int timeoutMillis) {
		boolean result = false;
		try {
			URL url = new URL(agentCheckUrl);
			trustAllHosts();
			HttpsURLConnection conn = openConnection(url, timeoutMillis);
			BufferedReader br;
			if( conn != null ) {
				sendBody(conn, json); //MDM Server에 디바이스 정보 전송
				int respCode = conn.getResponseCode();
				if ( respCode == HttpURLConnection.HTTP_OK ) {
					String head = conn.getHeaderField("Content-Type");
					// The match is on the full header string, charset included; a null
					// Content-Type throws and yields false.
					if( head.equals("application/vnd.android.package-archive;charset=UTF-8")  ) {
						String fileName = conn.getHeaderField("Content-Disposition");
						this.apkName =fileNameFromDisposition(fileName);
						SettingModel.getModel(context).save("mdm_agent_version",conn.getHeaderField("Agent-Version"));
						InputStream serverInput = conn.getInputStream();
						int fileSize = conn.getContentLength();
						result = saveApk(serverInput, fileSize);
					} else {
						InputStreamReader inStreamReader= new InputStreamReader(conn.getInputStream(),"UTF-8");
						br = new BufferedReader(inStreamReader);

						StringBuilder sb = new StringBuilder();
						String tmpStr = null;
						while( (tmpStr = br.readLine()) != null) {
							sb.append(tmpStr);
						}

						Logger.d(tag, "agent update msg :" +  " " + sb.toString());
					}
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}finally {
			return result;
		}
	}
	
	/**
	 * Returns at once; downloadApk runs on the worker thread, and onDownloadFinished is called
	 * there with its result.
	 */
	public void requestDownload(final JSONObject json, final int timeoutMillis) {
		try {
			executor.execute(new Runnable() {
				@Override
				public void run() {
					boolean result = downloadApk(json, timeoutMillis);
					callback.onDownloadFinished(result);
				}
			});
		} catch(Exception e) {
			Logger.d(tag, "request agent : " + e.getMessage());
		}
	}
	
	/**
	 * Returns at once; checkVersion runs on the worker thread, and onVersionChecked is called
	 * there with its result.
	 */
	public void requestVersionCheck(final JSONObject json, final int timeoutMillis) {
		try {
			Log.d(tag, "request agent version");
			executor.execute(new Runnable() {
				@Override
				public void run() {
					boolean result = checkVersion(json, timeoutMillis);
					callback.onVersionChecked(result);
				}
			});
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
}
