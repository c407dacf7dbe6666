/*
 * Holds the string keys shared by reminder code, such as the intent extra name AlarmService reads
 * to find which reminder fired.
 */
package com.garrano.modules.reminder.utils;

public class ReminderConstant {
	public final static String ID_TV_GUIDE = "ID_TV_GUIDE";
	public final static String PRE_ID_TV_GUIDE = "PRE_ID_TV_GUIDE";
	public final static String PR_IS_OPEN_TV_GUIDE = "IS_OPEN_TV_GUIDE";
	
	public final static String ID_REMINDER = "pid_reminder";
	public final static String LIST_REMINDER = "LIST_REMINDER";
	
	public static String BACKGROUND_TASK = "BACKGROUND_TASK";
	
}
