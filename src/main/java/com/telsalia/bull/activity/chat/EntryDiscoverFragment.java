/*
 * Shows a discover screen with a toolbar and two tappable entries, moments and game: onCreateView
 * finds the views and onActivityCreated styles the toolbar and attaches this fragment as their
 * click listener, after which a tap on either one shows the same toast.
 */
package com.telsalia.bull.activity.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telsalia.bull.R;
import com.telsalia.bull.base.Dialog;
import com.telsalia.bull.view.CommonToolbar;

public class EntryDiscoverFragment extends Fragment implements View.OnClickListener {
    private Context mContext;
    private CommonToolbar toolbar;
    private TextView moments;
    private TextView game;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The host activity is kept as the context that the toasts in onClick use.
        mContext = getActivity();
        @SuppressLint("InflateParams") View view = View.inflate(getActivity(), R.layout.fragment_entry_discover, null);
        toolbar = view.findViewById(R.id.toolbar);
        moments = view.findViewById(R.id.moments);
        game = view.findViewById(R.id.game);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The second style argument is a colour with alpha 00, fully transparent.
        toolbar.setStyle("white", "#00ffffff");
        toolbar.setTitle("发现更多");
        game.setOnClickListener(this);
        moments.setOnClickListener(this);
    }

    /**
     * Both entries are handled here by view id, and each case shows the same toast text.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.moments:
                Dialog.toast(mContext, "功能开发中...");
                break;
            case R.id.game:
                Dialog.toast(mContext, "功能开发中...");
                break;
        }
    }
}
