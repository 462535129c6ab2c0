/*
 * Plain package-private holder of user fields, with bLogin false until set.
 */
package com.galvovex.liaoshen.activity;

class UserInfo {

	String userName = null;
	String strPohone = null;
	String img = null;
	String userid = null;
	boolean bLogin = false;
}
