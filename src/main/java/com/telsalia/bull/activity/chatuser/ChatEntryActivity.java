package com.telsalia.bull.activity.chatuser;

import com.telsalia.bull.activity.chat.EntrySessionFragment;
import com.telsalia.bull.activity.chat.EntryDiscoverFragment;
import com.telsalia.bull.activity.chat.EntryAddressFragment;

import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.telsalia.bull.R;
import com.telsalia.bull.union.ChatUtils;
import com.telsalia.bull.base.Function;

/**
 * Hosts three tab fragments in one container and keeps the unread and apply badges current.
 */
public class ChatEntryActivity extends AppCompatActivity implements View.OnClickListener {
    private FragmentManager fragmentManager;
    private EntrySessionFragment sessionFragment;
    private EntryAddressFragment addressFragment;
    private EntryDiscoverFragment discoverFragment;
    private TextView unreadMsgCount, applyNotifyCount;
    private RadioButton session, address, discover;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_entry);
        Function.setStatusBarColor(this, "full");
        session = findViewById(R.id.session);
        address = findViewById(R.id.address);
        discover = findViewById(R.id.discover);
        session.setOnClickListener(this);
        address.setOnClickListener(this);
        discover.setOnClickListener(this);
        unreadMsgCount = findViewById(R.id.unreadMsgCount);
        applyNotifyCount = findViewById(R.id.applyNotifyCount);
        fragmentManager = getSupportFragmentManager();
        // The session tab is shown first on creation.
        startFragmentSession();
    }

    @Override
    protected void onResume() {
        // Badges are refreshed each time the screen returns to the front, so counts changed
        // elsewhere appear.
        super.onResume();
        updateUnreadAll();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.session:
                startFragmentSession();
                break;
            case R.id.address:
                startFragmentAddress();
                break;
            case R.id.discover:
                startFragmentDiscover();
                break;
        }
    }

    /**
     * The fragment is made once and added once; isAdded prevents a second add to the container.
     * All tabs are hidden, then this one is shown. show must come after the hide, or the tab stays
     * hidden.
     */
    public void startFragmentSession() {
        if (sessionFragment == null) sessionFragment = new EntrySessionFragment();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (!sessionFragment.isAdded()) transaction.add(R.id.entryFragmentBox, sessionFragment);
        allFragmentHide(transaction);
        transaction.show(sessionFragment);
        // commitAllowingStateLoss does not throw after state is saved, but the tab switch may then
        // be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    public void startFragmentAddress() {
        if (addressFragment == null) addressFragment = new EntryAddressFragment();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (!addressFragment.isAdded()) transaction.add(R.id.entryFragmentBox, addressFragment);
        allFragmentHide(transaction);
        transaction.show(addressFragment);
        transaction.commitAllowingStateLoss();
    }

    public void startFragmentDiscover() {
        if (discoverFragment == null) discoverFragment = new EntryDiscoverFragment();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (!discoverFragment.isAdded()) transaction.add(R.id.entryFragmentBox, discoverFragment);
        allFragmentHide(transaction);
        transaction.show(discoverFragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Only fragments already created are hidden; tabs never opened are skipped.
     */
    private void allFragmentHide(FragmentTransaction transaction) {
        if (sessionFragment != null) transaction.hide(sessionFragment);
        if (addressFragment != null) transaction.hide(addressFragment);
        if (discoverFragment != null) transaction.hide(discoverFragment);
    }

    public void updateUnreadAll() {
        if (ChatUtils.getMsgCount() > 0) {
            unreadMsgCount.setVisibility(View.VISIBLE);
            unreadMsgCount.setText(String.valueOf(ChatUtils.getMsgCount()));
        } else {
            unreadMsgCount.setVisibility(View.GONE);
        }

        // The badge sums friend and group applies, e.g. 2 + 3 shows "5". A total of zero or less
        // hides it.
        int countAll = ChatUtils.getApplyFriendCount() + ChatUtils.getApplyGroupCount();
        if (countAll > 0) {
            applyNotifyCount.setVisibility(View.VISIBLE);
            applyNotifyCount.setText(String.valueOf(countAll));
        } else {
            applyNotifyCount.setVisibility(View.GONE);
        }
    }

    /**
     * Zeroing the stored count keeps the badge hidden on the next updateUnreadAll until the count
     * rises again.
     */
    public void clearUnreadMessage() {
        unreadMsgCount.setVisibility(View.GONE);
        ChatUtils.setMsgCount(0);
    }
}
