/*
 * Holds one comment's id, author name, text and great count. The text fields start as "" and the
 * numbers as 0 until set.
 */
package com.galvovex.liaoshen.bean;

/**
 * One reader comment of an article, as the comment server lists it.
 */
public class Comment {
	private int commentId;
	private String userName = "";
	private String content = "";
	/**
	 * Stored as the server reports it; nothing here changes it.
	 */
	private int great;

	public int getCommentId() {
		return commentId;
	}

	public void setCommentId(int commentId) {
		this.commentId = commentId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getGreat() {
		return great;
	}

	public void setGreat(int great) {
		this.great = great;
	}
}
