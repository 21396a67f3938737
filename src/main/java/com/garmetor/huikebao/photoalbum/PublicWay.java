/*
 * A static list that holds the session's activities until code removes them, so one place can
 * finish them all.
 */
package com.garmetor.huikebao.photoalbum;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The screens of one message-writing session, finished together when it is left.
 */
public class PublicWay {
	public static List<Activity> activityList = new ArrayList<Activity>();
}
