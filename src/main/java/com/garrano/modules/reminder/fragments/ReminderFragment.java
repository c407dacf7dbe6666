/*
 * Shows the stored reminders in a list, loading them through a ReminderDataManager when the view
 * is created. onCreateView loads the data, binds the views, fills the header and either the list
 * or an empty-state panel, attaches the click handlers, then sets up search according to device
 * type. The fragment hands itself to the adapter as the ReminderDelegate, so a delete from a row
 * comes back through onDeleteReminder. Closing and searching are passed to the ScreenNavigation
 * singleton.
 */
package com.garrano.modules.reminder.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrano.activities.ScreenNavigation;
import com.garrano.assets.customcontrols.EditTextCustom;
import com.garrano.assets.customcontrols.TextViewCustom;
import com.garrano.fragments.AbstractFragment;
import com.garrano.modules.analytics.GAFlurryHandler;
import com.garrano.modules.reminder.customcontrols.ReminderAdapter;
import com.garrano.modules.reminder.customcontrols.ReminderDelegate;
import com.garrano.modules.reminder.model.Reminder;
import com.garrano.modules.reminder.model.ReminderDataManager;
import com.garrano.utils.MessageUtil;
import com.garrano.utils.Util;
import com.talrimex.mytv.R;

import java.util.List;

public class ReminderFragment extends AbstractFragment implements ReminderDelegate {

	private ListView mListReminder;
	private ReminderAdapter mAdapter;
	/**
	 * The list object returned by the data manager's getter, not a copy. Rows deleted here are
	 * removed from that manager's list in memory.
	 */
	private List<Reminder> mReminders;
	private ReminderDataManager mReminderManager;
	private ReminderDelegate mDelegate;
	private LinearLayout emptyView;
	private TextView emptyTitle, emptyDetail;
	private TextViewCustom btnClose;
	private TextView lblTitleHeader;
	private TextViewCustom btnSearch;
	private EditTextCustom etSearch;
	private TextViewCustom pageIcon;
	private RelativeLayout rlSearchForTablet;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.reminder_fragment, container, false);
		// The adapter receives this as its delegate, so row deletions call back into
		// onDeleteReminder.
		mDelegate = this;
		mReminderManager = new ReminderDataManager(getActivity());
		// Must run before getmReminders, because the manager creates its list only while parsing
		// and would otherwise return null.
		mReminderManager.getDataFromPreference();
		mReminders = mReminderManager.getmReminders();
		// Views are bound first because initLayout, setEventListener and showSearchLayout all use
		// these fields.
		mapView(view);
		initLayout();
		setEventListener();
        showSearchLayout();
		return view;
	}

	private void mapView(View view) {
		mListReminder = (ListView) view.findViewById(R.id.lv_reminder);
		emptyView = (LinearLayout) view.findViewById(R.id.emptyReminderView);
		emptyTitle = (TextView) view.findViewById(R.id.title_reminder_empty);
		emptyDetail = (TextView) view.findViewById(R.id.detail_reminder_empty);
		btnClose = (TextViewCustom) view.findViewById(R.id.page_header_btn_close);
		lblTitleHeader = (TextView) view.findViewById(R.id.page_header_title);
		btnSearch = (TextViewCustom) view.findViewById(R.id.page_header_btn_search);
        etSearch = (EditTextCustom) view.findViewById(R.id.page_header_etSearch);
        rlSearchForTablet = (RelativeLayout) view.findViewById(R.id.page_header_rlSearchForTablet);
		pageIcon = (TextViewCustom) view.findViewById(R.id.page_header_icon);
        pageIcon.setText(getActivity().getResources().getString(R.string.telenor_icon_sidemenu_reminder));
        pageIcon.setVisibility(View.VISIBLE);

	}

	private void setEventListener() {
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                ScreenNavigation.getInstance().closeReminderFragment();
                // When a detail screen is open, it is closed along with the reminder screen.
                if (ScreenNavigation.getInstance().mDetailFragment != null) {
                    ScreenNavigation.getInstance().closeDetailFragment(false);
                }
			}
		});
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
          public void onClick(View v) {
                ScreenNavigation.getInstance().openSearchFragment();
            }
        });
	}

	private void initLayout() {
		lblTitleHeader.setText(MessageUtil.getMessage("reminders.title"));
		// An adapter is created only when there is at least one reminder. With none, the list has
		// no adapter and the empty panel takes its place.
		if (mReminders.size() > 0) {
			mAdapter = new ReminderAdapter(this.getActivity(), mReminders, mDelegate);
			mListReminder.setAdapter(mAdapter);
		} else {
			showEmptyView();
		}
	}

	/**
	 * Hides the list and shows the empty panel, with its title and explanation taken from the
	 * localised messages.
	 */
	private void showEmptyView() {
		mListReminder.setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);
		emptyTitle.setText(MessageUtil.getMessage("reminders.empty_list_headine"));
		emptyDetail.setText(MessageUtil.getMessage("reminders.empty_list_explanation"));
	}

	@Override
	public void onDeleteReminder(int position) {
		// Skips the call when there is no list or the list is empty. Otherwise position is taken
		// as an index into mReminders.
		if (mReminders != null && mReminders.size() > 0) {
			Reminder theReminder = mReminders.get(position);
			// Logs the analytics event with the program id. The reminder is fetched first because
			// the removal below drops it from the list.
			GAFlurryHandler.getInstance().analyticsLogEvent("Reminder page", "Deletes reminder",
					"Click_"+theReminder.pId);
			mReminders.remove(position);
			mAdapter.notifyDataSetChanged();
			// Removing the last reminder switches the screen to the empty panel, e.g. a list of 1
			// becomes 0.
			if (mReminders.size() == 0) {
				showEmptyView();
			}
		}
	}

    /**
     * show search layout
     */
    private void showSearchLayout() {
        // Tablets get an inline search field and no search button. Phones get the button, which
        // opens the search screen.
        if (Util.isTablet(getActivity())) {
            rlSearchForTablet.setVisibility(View.VISIBLE);
            btnSearch.setVisibility(View.GONE);
            etSearch.setHint(MessageUtil.getMessage("search"));
            etSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Opens the search screen only for non-empty text while no search fragment
                    // exists, so later keystrokes do not open it again.
                    if (!s.toString().isEmpty() && ScreenNavigation.getInstance().mSearchFragment == null) {
                        ScreenNavigation.getInstance().openSearchFragment(etSearch);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        } else {
            rlSearchForTablet.setVisibility(View.GONE);
            btnSearch.setVisibility(View.VISIBLE);
        }
    }
}
