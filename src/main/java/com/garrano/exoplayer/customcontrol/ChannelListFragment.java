/*
 * Shows channels in an expandable list in which at most one group stays expanded, and each group
 * opens onto an add-to-picture-in-picture button. The parent player fragment builds it with the
 * channel list and a callback. onCreateView inflates the layout, creates the adapter from those
 * channels and installs the listeners. After that, show swaps in a new channel list and resets
 * expansion and scroll, while hide and isShow set and read the root view's visibility.
 */
package com.garrano.exoplayer.customcontrol;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.garrano.exoplayer.R;
import com.garrano.exoplayer.controller.ExoPlayerDelegate;
import com.garrano.exoplayer.controller.ExoPlayerFragment;
import com.garrano.exoplayer.model.ExoChannel;

import java.util.List;

public class ChannelListFragment extends Fragment {

    ChannelListCallback mCallback;
    ExpandableListView mExpListChannel;
    public List<ExoChannel> mChannels;
    ExpandableChannelAdapter mAdapter;
    View mMainLayout;
    ExoPlayerDelegate mDelegate;
    ExoPlayerFragment mParentFragment;
    /**
     * Position of the group expanded most recently, or -1 before any expansion; collapsing a group
     * does not reset it.
     */
    int previousGroup = -1;

    public ChannelListFragment(){
    }

    public ChannelListFragment(ChannelListCallback _callback, List<ExoChannel> channels, ExoPlayerFragment _fragment){
        mCallback = _callback;
        mChannels  = channels;
        // Takes the delegate from the parent fragment so that the adapter can load logos and look
        // up messages through it.
        mDelegate = _fragment.mDelegate;
        mParentFragment = _fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMainLayout = inflater.inflate(R.layout.channel_list_layout, container, false);
        mExpListChannel = (ExpandableListView)mMainLayout.findViewById(R.id.expLvChannel);
        mapData();
        setEventListeners();
        return mMainLayout;
    }

    void  setEventListeners(){
        // consume clicks so they don't reach the views behind the list
        mMainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // keep only one group expanded at a time
        mExpListChannel.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                if(groupPosition != previousGroup)
                    mExpListChannel.collapseGroup(previousGroup);
                previousGroup = groupPosition;
            }
        });

    }

    public void show(List<ExoChannel> channels){
        mMainLayout.setVisibility(View.VISIBLE);
        mChannels = channels;
        // show requires that onCreateView has already run with non-null channels, because
        // mMainLayout and mAdapter are only set there.
        mAdapter.updateListAdapter(mChannels);
        if(previousGroup != -1)
            mExpListChannel.collapseGroup(previousGroup);
        // Scrolls back to the first item, so a reopened list starts at the top.
        mExpListChannel.setSelectionAfterHeaderView();
    }

    public void hide(){
        mMainLayout.setVisibility(View.GONE);
    }

    public boolean isShow(){
        return mMainLayout.getVisibility() == View.VISIBLE;
    }

    private void mapData() {
        if(mChannels != null){
            mAdapter = new ExpandableChannelAdapter(getActivity(), mChannels, this.mCallback, mDelegate);
            mExpListChannel.setAdapter(mAdapter);
        }
    }

    public interface ChannelListCallback{
         void channelListClickedAtIndex(int itemIndex);
         void channelListAddToPip(int itemIndex, List<ExoChannel> channels);
    }
}
