/*
 * Wraps a response whose payload stays a JSON string in results until getResult parses it.
 */
package com.youku.player.entity;

import com.alibaba.fastjson.JSON;

public class RequestResult<T> {
	public String status;
	public int code = -1;
	public String desc;
	public String results;

	/**
	 * 是否成功
	 */
	public boolean isSuccess() {
		// Matches "success" exactly and is case-sensitive.
		if (status.equals("success")) {
			return true;
		}
		return false;
	}

	/**
	 * 取得实体类
	 */
	@SuppressWarnings("unchecked")
	public T getResult(@SuppressWarnings("rawtypes") Class c) {
		// Parses with fastjson into class c; a null or empty results string returns null without
		// parsing.
		if (null != results && results.length() > 0) {
			return (T) JSON.parseObject(results, c);
		}
		return null;
	}
}
