/*
 * Holds one download's URL, name, logo URL, target file, byte counts and status code.
 */
package mitaza.entity;

/**
 * 下载项
 */
public class DownloadedClient {
	public String url;
	public String clientName;
	public String clientLogoUrl;
	public String saveFile;
	public long downloadedSize;
	public long fileLength;
	public int status;
}
