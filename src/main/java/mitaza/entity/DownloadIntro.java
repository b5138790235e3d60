/*
 * Groups download entries under one category title string.
 */
package mitaza.entity;

import java.util.List;

/**
 * 下载分组：下载中或已下载
 */
public class DownloadIntro {
	public String downloadCate;
	public List<DownloadedClient> client;
}
