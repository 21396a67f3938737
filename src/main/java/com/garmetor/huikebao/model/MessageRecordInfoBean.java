/*
 * Read-only message record: text, time and shop name as strings, a list of image addresses, a
 * voice string with audioTime beside it, and the list of replies.
 */
package com.garmetor.huikebao.model;

import java.util.ArrayList;

/**
 * One message to a shop with its replies.
 */
public class MessageRecordInfoBean {
	private String id;
	private String store_name;
	private String content;
	private String create_time;
	private ArrayList<String> imgs;
	private String voice;
	private String audioTime;
	private ArrayList<MessageRecordInfoReplyBean> reply;

	public String getId() {
		return id;
	}

	public String getStore_name() {
		return store_name;
	}

	public String getContent() {
		return content;
	}

	public String getCreate_time() {
		return create_time;
	}

	public ArrayList<String> getImgs() {
		return imgs;
	}

	public String getVoice() {
		return voice;
	}

	public String getAudioTime() {
		return audioTime;
	}

	public ArrayList<MessageRecordInfoReplyBean> getReply() {
		return reply;
	}
}
