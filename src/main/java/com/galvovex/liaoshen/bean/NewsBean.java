/*
 * Pairs an article id with the version number stored for it; both are 0 until set.
 */
package com.galvovex.liaoshen.bean;

/**
 * The locally kept version of one article.
 */
public class NewsBean {
	private int news_id;
	private int news_version;

	public int getNews_id() {
		return news_id;
	}

	public void setNews_id(int news_id) {
		this.news_id = news_id;
	}

	public int getNews_version() {
		return news_version;
	}

	public void setNews_version(int news_version) {
		this.news_version = news_version;
	}
}
