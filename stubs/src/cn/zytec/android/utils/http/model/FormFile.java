package cn.zytec.android.utils.http.model;

/**
 * Stand-in for the maker's library class (cn.zytec, not published): one file part of a multipart
 * upload; parameterName is the form field name.
 */
public class FormFile {

	private final byte[] data;
	private final String fileName;
	private final String parameterName;

	public FormFile(byte[] data, String fileName, String parameterName) {
		this.data = data;
		this.fileName = fileName;
		this.parameterName = parameterName;
	}

	public byte[] getData() {
		return data;
	}

	public String getFileName() {
		return fileName;
	}

	public String getParameterName() {
		return parameterName;
	}

	public String getContentType() {
		return "application/octet-stream";
	}
}
