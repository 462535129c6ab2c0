/*
 * Holds one ballot as the vote server describes it, with getter and setter pairs only; no method
 * checks or derives a value. Text fields start as "" and stay non-null unless a setter is given
 * null. Numbers start at 0 and flags at false.
 */
package com.galvovex.liaoshen.bean;

/**
 * One ballot of the vote server: its question, counts, state and the article it belongs to.
 * voteOptions holds the JSON array text of the options (ReaderHelper.getItemInfo parses it).
 */
public class VotesBean {
	private int voteId;
	private String voteTitle = "";
	private String voteDescripttion = "";
	/**
	 * Set as given by the caller; nothing here keeps it in step with the counts inside
	 * voteOptions.
	 */
	private int voteCount;
	private boolean voteIsMulti;
	/**
	 * voteFinish and past are separate flags set independently; neither is derived from the other.
	 */
	private boolean voteFinish;
	private boolean past;
	/**
	 * Stays 0 when the ballot has no article set.
	 */
	private int articleId;
	private String articleUrl = "";
	private String shareUrl = "";
	private String voteImageUrl = "";
	private String articleColumnName = "";
	/**
	 * Kept as unparsed text, so setting it does no validation; malformed JSON only shows up when
	 * it is parsed.
	 */
	private String voteOptions = "";

	public int getVoteId() {
		return voteId;
	}

	public void setVoteId(int voteId) {
		this.voteId = voteId;
	}

	public String getVoteTitle() {
		return voteTitle;
	}

	public void setVoteTitle(String voteTitle) {
		this.voteTitle = voteTitle;
	}

	public String getVoteDescripttion() {
		return voteDescripttion;
	}

	public void setVoteDescripttion(String voteDescripttion) {
		this.voteDescripttion = voteDescripttion;
	}

	public int getVoteCount() {
		return voteCount;
	}

	public void setVoteCount(int voteCount) {
		this.voteCount = voteCount;
	}

	public boolean isVoteIsMulti() {
		return voteIsMulti;
	}

	public void setVoteIsMulti(boolean voteIsMulti) {
		this.voteIsMulti = voteIsMulti;
	}

	public boolean isVoteFinish() {
		return voteFinish;
	}

	public void setVoteFinish(boolean voteFinish) {
		this.voteFinish = voteFinish;
	}

	public boolean isPast() {
		return past;
	}

	public void setPast(boolean past) {
		this.past = past;
	}

	public int getArticleId() {
		return articleId;
	}

	public void setArticleId(int articleId) {
		this.articleId = articleId;
	}

	public String getArticleUrl() {
		return articleUrl;
	}

	public void setArticleUrl(String articleUrl) {
		this.articleUrl = articleUrl;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public String getVoteImageUrl() {
		return voteImageUrl;
	}

	public void setVoteImageUrl(String voteImageUrl) {
		this.voteImageUrl = voteImageUrl;
	}

	public String getArticleColumnName() {
		return articleColumnName;
	}

	public void setArticleColumnName(String articleColumnName) {
		this.articleColumnName = articleColumnName;
	}

	public String getVoteOptions() {
		return voteOptions;
	}

	public void setVoteOptions(String voteOptions) {
		this.voteOptions = voteOptions;
	}
}
