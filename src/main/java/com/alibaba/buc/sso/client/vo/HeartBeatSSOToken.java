package com.alibaba.buc.sso.client.vo;

import java.io.Serializable;

/**
 * Heartbeat SSO token
 */
public class HeartBeatSSOToken implements Serializable {

	/**
	 * Primitive, so it reads 0 until set. The unit is whatever the caller stores.
	 */
	private long lastHeartBeatTime;

	/**
	 * Null until setSsoToken is called.
	 */
	private String ssoToken;

	/**
	 * Last heartbeat time getter
	 */
	public long getLastHeartBeatTime() {
		return lastHeartBeatTime;
	}

	/**
	 * Last heartbeat time setter
	 * 
	 * @param lastHeartBeatTime
	 */
	public void setLastHeartBeatTime(long lastHeartBeatTime) {
		this.lastHeartBeatTime = lastHeartBeatTime;
	}

	/**
	 * SSO token getter
	 */
	public String getSsoToken() {
		return ssoToken;
	}

	/**
	 * SSO token setter
	 * 
	 * @param ssoToken
	 */
	public void setSsoToken(String ssoToken) {
		this.ssoToken = ssoToken;
	}

}
