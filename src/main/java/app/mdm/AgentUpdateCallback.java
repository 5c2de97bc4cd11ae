/*
 * AgentUpdater reports to its listener through these methods, from its single worker thread.
 */
package app.mdm;

public interface AgentUpdateCallback {
	public void onProgress(int percentAmount); //0~100
	public void onDownloadFinished(boolean result);
	public void onVersionChecked(boolean result);
}
