/*
 * Checks that PostForumActivity, started with the "mode" extra set to "group", creates a chat
 * group. The test logs in, fills only the text box and presses send, expecting a field error on
 * the title, an activity that stays open and no matching row in the server state's chatGroups
 * table. It then fills the title and expects a success toast, a finishing activity and a group row
 * carrying the logged-in member as owner and the typed text as intro.
 */
package com.telsalia.bull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.telsalia.bull.activity.app.PostForumActivity;
import com.telsalia.bull.server.State;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** SE5's group mode: chat's GroupSettingActivity opens PostForumActivity with mode=group to create a group. */
public class GroupPostTest extends AppTest {

    @Test
    public void groupModeCreatesTheGroupAndAnEmptyNameIsRefused() throws Exception {
        // Logging in first matters because the created group's owner is checked against this
        // member's uid, 1001.
        login("13800000001", "123456");
        // GroupSettingActivity's introBox builds this Intent (the box has no listener yet, so it is started directly)
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostForumActivity.class).putExtra("mode", "group");
        PostForumActivity post = start(PostForumActivity.class, intent);
        EditText title = post.findViewById(R.id.title), text = post.findViewById(R.id.text);

        text.setText("每天分享好任务");
        click(post.findViewById(R.id.sendBtn));
        assertEquals("群名称不能为空", title.getError().toString());
        assertFalse(post.isFinishing());
        // The lookup goes by intro rather than by name because no name was typed yet, so an empty
        // result proves the refused send stored nothing.
        assertNull(State.find(server.state().table("chatGroups"), "intro", "每天分享好任务"));

        title.setText("小明的悬赏群");
        click(post.findViewById(R.id.sendBtn));
        assertEquals("创建成功！", toast());
        assertTrue(post.isFinishing());
        JSONObject group = State.find(server.state().table("chatGroups"), "tname", "小明的悬赏群");
        assertEquals("1001", group.getString("owner"));
        assertEquals("每天分享好任务", group.getString("intro"));
    }
}
