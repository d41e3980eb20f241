package com.zalvarel.lutil.entity;

import java.io.File;

/**
 * 响应封装类
 */
public class LResponse extends LEntity {

	public int requestCode;
	public String url;
	/**
	 * 返回的文本数据
	 */
	public String body;
	/**
	 * 返回的下载文件; File is serializable, so only its path is kept when serialized.
	 */
	public File downloadFile;
	/**
	 * 返回码
	 */
	public int responseCode;
}
