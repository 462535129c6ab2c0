/*
 * Plain holder of one issue's shelf entry: display text, cover path and byte counts as public
 * fields, plus the finished flag and the PDF and XML file names behind accessors. All of them are
 * empty or zero until set.
 */
package com.galvovex.liaoshen.bean;

/**
 * One PDF issue of the shelf and its download state (downloadState as DownloadManager moves it;
 * sizes in bytes).
 */
public class PdfDownloadListInfo {
	public String issueMagguID = "";
	public String issueName = "";
	public String publishedDate = "";
	public String coverPath_Medium = "";
	public int downloadState = 0;
	public int dataPackageSize = 0;
	public int downloadedFileSize = 0;
	/**
	 * Whether the row shows its delete image; false until set.
	 */
	public boolean deleteImageVisible = false;
	private boolean finished = false;
	private String pdfFilename = "";
	private String xmlFilename = "";

	public boolean getFinished() {
		return finished;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	public String getPdfFilename() {
		return pdfFilename;
	}

	public void setPdfFilename(String pdfFilename) {
		this.pdfFilename = pdfFilename;
	}

	public String getXmlFilename() {
		return xmlFilename;
	}

	public void setXmlFilename(String xmlFilename) {
		this.xmlFilename = xmlFilename;
	}
}
