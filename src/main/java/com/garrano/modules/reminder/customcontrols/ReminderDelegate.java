/*
 * Callbacks for reminder changes: the outer method serves the reminder list, and the nested
 * interface serves the detail screen, which also hears about updates and the popup closing.
 */
package com.garrano.modules.reminder.customcontrols;

public interface ReminderDelegate {
	void onDeleteReminder(int position);

	public static interface ReminderDetailFragementDelegate{
		public void resetReminderFutureEpisodes();
		public void onUpdateReminder(boolean showPopupReminder, final int textToBeRenderedX);
		public void onDeleteReminder(int position);
		public void reminderPopupClosed();
	}
}
