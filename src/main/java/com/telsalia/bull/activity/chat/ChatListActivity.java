/*
 * Shows the chat list screen by inflating activity_chat_list. It keeps no state and handles no
 * other lifecycle events.
 */
package com.telsalia.bull.activity.chat;

import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;

import com.telsalia.bull.R;

public class ChatListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_list);
    }
}
