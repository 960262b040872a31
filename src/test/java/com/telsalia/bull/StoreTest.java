/*
 * Drives the store screens under Robolectric against the server state that AppTest provides,
 * checking both what the screens show and the rows they leave in tables such as storeApps,
 * storeLogs and storeVersions. Helpers look up a store app row by aid, open its detail screen from
 * that row, register an installed package with the shadow package manager, find a list row or the
 * latest confirm button, and answer an image picker. The tall-screen qualifier gives lists room to
 * lay out many rows, since the lookups search child views. Most tests log in first, while the
 * mine-tab test logs in through the fragment's own form.
 */
package com.telsalia.bull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telsalia.bull.activity.main.HomeFragment;
import com.telsalia.bull.activity.main.MainActivity;
import com.telsalia.bull.activity.account.DetailActivity;
import com.telsalia.bull.activity.app.AboutActivity;
import com.telsalia.bull.activity.store.AppActivity;
import com.telsalia.bull.activity.store.AppViewActivity;
import com.telsalia.bull.activity.store.MineFragment;
import com.telsalia.bull.activity.store.ShareActivity;
import com.telsalia.bull.activity.store.MyStoreActivity;
import com.telsalia.bull.activity.store.PostStoreActivity;
import com.telsalia.bull.activity.store.SearchAppActivity;
import com.telsalia.bull.activity.store.StoreActivity;
import com.telsalia.bull.activity.store.StoreData;
import com.telsalia.bull.server.State;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Instant;

import androidx.fragment.app.Fragment;

/** SO1 to SO4, SO7 to SO9: the store by category, search, app detail with download and sign rewards, my listings. */
@Config(qualifiers = "h2400dp")
public class StoreTest extends AppTest {

    /**
     * The decor view holds everything the window draws, so findText on it searches the whole
     * screen rather than one list.
     */
    private static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    /**
     * Reads the live row from storeApps, so later calls see changes the app made; find returns
     * null once the row is gone, which the delete step relies on.
     */
    private JSONObject app(String aid) {
        return State.find(server.state().table("storeApps"), "aid", aid);
    }

    /**
     * Round-trips the stored row through StoreData.DataBean, so the appJson extra holds the bean's
     * serialized form rather than the raw table row, then starts AppActivity with it; detail("1")
     * opens the app whose package install() registers in the sign test.
     */
    private AppActivity detail(String aid) {
        StoreData.DataBean bean = JSON.parseObject(JSON.toJSONString(app(aid)), StoreData.DataBean.class);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), AppActivity.class).putExtra("appJson", JSON.toJSONString(bean));
        return start(AppActivity.class, i);
    }

    /**
     * Registers the package with Robolectric's shadow package manager so the app can find it;
     * whenMillis becomes firstInstallTime, which the sign test sets 5000 ms past the current
     * clock.
     */
    private static void install(String packageName, long whenMillis) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.firstInstallTime = whenMillis;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void homeShortcutOpensTheStoreWithAppsOnShow() {
        MainActivity main = start(MainActivity.class);
        View home = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) home = f.getView();
        }
        click((View) findText(home, "应用商店").getParent());
        StoreActivity store = follow(main, StoreActivity.class);
        // The store's first fragment holds appList; one app name must be absent and one reward
        // label present before a row is clicked.
        ListView list = store.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.appList);
        assertNull(findText(list, "记账本"));
        assertNotNull(findText(list, "赚1.20元"));
        // Child 1 is clicked as position 1, and the started intent must carry that app's package
        // inside its appJson extra.
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent next = shadowOf(store).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("appJson").contains("com.kuaikan.comic"));
    }

    @Test
    public void businessButtonOpensTheAboutPage() {
        StoreActivity store = start(StoreActivity.class);
        // The toast comes first, and the test then expects an AboutActivity that is still running.
        click(store.findViewById(R.id.goApply));
        assertEquals("联系商务投放应用！", toast());
        assertTrue(!follow(store, AboutActivity.class).isFinishing());
    }

    @Test
    public void searchFindsAppsAndKeepsHistory() {
        SearchAppActivity search = start(SearchAppActivity.class);
        ((TextView) search.findViewById(R.id.searchText)).setText("星际");
        // Exactly one result row must remain once header and footer views are subtracted from the
        // list count.
        click(search.findViewById(R.id.searchBtn));
        ListView list = search.findViewById(R.id.appList);
        assertEquals(1, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        assertNotNull(findText(list.getChildAt(1), "星际传说"));
        // A fresh search screen shows the last query in text1, so the query has to be saved while
        // the first screen is still open.
        search = start(SearchAppActivity.class);
        assertEquals("星际", ((TextView) search.findViewById(R.id.text1)).getText().toString());
    }

    @Test
    public void detailShowsDaysAndDownloadsToTheInstaller() throws Exception {
        login("13800000001", "123456");
        // Install requests are granted before the download click, because the test expects the
        // download to end in an ACTION_INSTALL_PACKAGE intent.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        AppActivity detail = detail("1");
        assertNotNull(findText(root(detail), "第1天 安装奖励"));
        assertNotNull(findText(root(detail), "第3天 签到奖励"));
        click(detail.findViewById(R.id.btnDown));
        // The button reads "100 %" once the download completes, and the server's downTimes for app
        // 1 reaches 121.
        assertEquals("100 %", ((TextView) detail.findViewById(R.id.btnDown)).getText().toString());
        Intent install = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        assertEquals("121", app("1").getString("downTimes"));
    }

    @Test
    public void signRewardNeedsTheAppInstalled() throws Exception {
        login("13800000001", "123456");
        AppActivity detail = detail("1");
        // The status view found from the root is the first statusText in the window; with no
        // package installed it answers with the install-first toast.
        click(findText(root(detail), "第1天 安装奖励").getRootView().findViewById(R.id.statusText));
        assertEquals("请先安装APP！", toast());

        // A new detail screen is started after the install, and its install time lies 5000 ms
        // after the current clock.
        install("com.kuaikan.comic", Instant.now().toEpochMilli() + 5000);
        detail = detail("1");
        // Climbs from the day-1 label until an ancestor holds a statusText, so the click hits that
        // day's button and not another day's.
        View day1 = (View) findText(root(detail), "第1天 安装奖励").getParent();
        while (day1.findViewById(R.id.statusText) == null) day1 = (View) day1.getParent();
        click(day1.findViewById(R.id.statusText));
        // The claim leaves the balance at 26.50, lowers app 1's num to 49 and records signTimes 1
        // in the first storeLogs row.
        assertEquals("26.50", server.state().user("1001").getString("balance"));
        assertEquals("49", app("1").getString("num"));
        assertEquals("1", server.state().table("storeLogs").get(0).getString("signTimes"));
    }

    @Test
    public void myListingsArePausedRenewedAndDeleted() throws Exception {
        login("13800000001", "123456");
        MyStoreActivity mine = start(MyStoreActivity.class);
        ListView list = mine.findViewById(R.id.storeList);
        // Each of the three status labels must appear, so the list mixes listings in several
        // states.
        assertNotNull(findText(list, "暂停当中"));
        assertNotNull(findText(list, "等待续费"));
        assertNotNull(findText(list, "审核失败"));

        View paused = row(list, "记账本");
        // Confirming on the paused listing's status box puts app 4 back on show with status 1.
        click(paused.findViewById(R.id.statusBox));
        click(confirm());
        assertEquals("已上架展示", toast());
        assertEquals("1", app("4").getString("status"));

        // On the renewal row the cancel box renews instead, charging the user so the balance reads
        // 15.50.
        click(row(list, "天气通").findViewById(R.id.cancelBox));
        click(confirm());
        assertEquals("续费成功，已上架展示", toast());
        assertEquals("15.50", server.state().user("1001").getString("balance"));

        // On this listing the same cancel box acts twice: the first confirm withdraws it and the
        // second deletes the row, after which app("6") returns null.
        click(row(list, "刷刷视频").findViewById(R.id.cancelBox));
        click(confirm());
        assertEquals("已取消发布", toast());
        click(row(list, "刷刷视频").findViewById(R.id.cancelBox));
        click(confirm());
        assertEquals("删除成功", toast());
        assertNull(app("6"));
    }

    /**
     * Walks up from the matching text to the list's direct child, which is the row view; an absent
     * name makes findText return null and the loop throw NullPointerException.
     */
    private static View row(ListView list, String name) {
        View v = findText(list, name);
        while (v.getParent() != list) v = (View) v.getParent();
        return v;
    }

    /** The confirm button of the shared confirm dialog. */
    private static View confirm() {
        // Casts whichever dialog opened last to android.app.AlertDialog, so the call has to follow
        // the click that opened the confirm dialog.
        return ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void publishNeedsLogoThenWaitsForAudit() throws Exception {
        login("13800000001", "123456");
        PostStoreActivity post = start(PostStoreActivity.class);
        ((TextView) post.findViewById(R.id.name)).setText("新应用");
        ((TextView) post.findViewById(R.id.simple)).setText("工具");
        ((TextView) post.findViewById(R.id.describe)).setText("介绍");
        // Without a logo the form stops at its first check, and storeApps keeps its 7 rows.
        click(post.findViewById(R.id.nextStep));
        assertEquals("软件图标，LOGO不能为空", toast());
        assertEquals(7, server.state().table("storeApps").size());

        click(post.findViewById(R.id.selectLogo));
        // The logo picker is answered with an OSS key, and the next check then asks for the step
        // text.
        pickImage(post, "oss/logo.png");
        click(post.findViewById(R.id.nextStep));
        assertEquals("文案介绍不能为空", toast());
        // The step dialog's picker is launched through the host activity, which is why pickImage
        // answers it on post.
        click(post.findViewById(R.id.addStep));
        View dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((TextView) dialog.findViewById(R.id.stepTitle)).setText("下载后注册");
        click(dialog.findViewById(R.id.selectStepImage));
        pickImage(post, "oss/step1.png");
        click(dialog.findViewById(R.id.positive));
        click(post.findViewById(R.id.nextStep));
        assertEquals("提交成功，等待审核", toast());
        assertTrue(post.isFinishing());
        // With 7 rows before, the new listing gets aid 8 and status 4, keeps the logo key as icon
        // and the step image inside step_json.
        JSONObject added = app("8");
        assertEquals("新应用", added.getString("name"));
        assertEquals("oss/logo.png", added.getString("icon"));
        assertEquals("4", added.getString("status"));
        assertEquals("oss/step1.png", added.getJSONArray("step_json").getJSONObject(0).getString("image"));
    }

    @Test
    public void failedListingIsEditedBackIntoAudit() throws Exception {
        login("13800000001", "123456");
        MyStoreActivity mine = start(MyStoreActivity.class);
        ListView list = mine.findViewById(R.id.storeList);
        View row = row(list, "刷刷视频");
        // Child index plus first visible position turns the on-screen row into its adapter
        // position; child 2 with first visible 0 gives position 2.
        list.performItemClick(row, list.indexOfChild(row) + list.getFirstVisiblePosition(), 0);
        AppViewActivity view = follow(mine, AppViewActivity.class);
        click(view.findViewById(R.id.editBtn));
        PostStoreActivity edit = follow(view, PostStoreActivity.class);
        assertEquals("刷刷视频", ((TextView) edit.findViewById(R.id.name)).getText().toString());
        ((TextView) edit.findViewById(R.id.describe)).setText("看视频领红包");
        click(edit.findViewById(R.id.nextStep));
        assertEquals("修改已提交，等待审核", toast());
        // The edit is stored in storeVersions under app_id 6, while the live row's status becomes
        // 4.
        JSONObject version = State.find(server.state().table("storeVersions"), "app_id", "6");
        assertEquals("看视频领红包", version.getString("describe"));
        assertEquals("4", app("6").getString("status"));
    }

    /** Answers the image picker the screen opened last, as ImageSelectActivity does after an upload. */
    private static void pickImage(Activity screen, String oss) {
        // The picker is the last activity this screen started; answering RESULT_OK with imageOss
        // and an empty imageUrl hands the app the uploaded key.
        Intent pick = shadowOf(screen).getNextStartedActivity();
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("imageOss", oss).putExtra("imageUrl", ""));
        settle();
    }

    @Test
    public void businessContactAndStoreRecordsOpenFromTheStore() throws Exception {
        login("13800000001", "123456");
        // Seeds one store-type account log stamped in epoch seconds, so the records screen opened
        // from goMore has a row to show.
        JSONObject log = new JSONObject();
        log.put("uid", "1001");
        log.put("title", "应用签到奖励");
        log.put("remark", "快看漫画 第1天");
        log.put("num", "1.00");
        log.put("type", "store");
        log.put("create_time", String.valueOf(Instant.now().getEpochSecond()));
        server.state().table("accountLogs").add(log);
        StoreActivity store = start(StoreActivity.class);
        click(store.findViewById(R.id.goApply));
        assertEquals("联系商务投放应用！", toast());
        assertEquals(AboutActivity.class.getName(), nextStarted(store));
        click(store.findViewById(R.id.goMore));
        DetailActivity records = follow(store, DetailActivity.class);
        assertNotNull(findText(records.findViewById(R.id.logList), "应用签到奖励"));
    }

    @Test
    public void mineTabLogsInShowsStatsAndDrawsTheShareFund() {
        // Share and bonus fields are set on user 1001 before login so the tab can show them; after
        // login the test expects the balance to read 28.50.
        JSONObject me = server.state().user("1001");
        me.put("bonus_price", "12.00");
        me.put("my_bonus_num", "30");
        me.put("share_fund_way", "1");
        me.put("share_fund", "3.00");
        StoreActivity store = start(StoreActivity.class);
        MineFragment mine = new MineFragment();
        // MineFragment is added by hand into the content view, and commitNow attaches it at once
        // so getView is not null.
        store.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mine).commitNow();
        settle();
        View tab = mine.getView();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.overView).getVisibility());
        // The first click with empty fields has no checked outcome; the filled form then stops at
        // the agreement checkbox.
        click(tab.findViewById(R.id.btnLogin));
        ((TextView) tab.findViewById(R.id.username)).setText("13800000001");
        ((TextView) tab.findViewById(R.id.password)).setText("123456");
        click(tab.findViewById(R.id.btnLogin));
        assertEquals("请先阅读与同意用户协议与隐私政策！", toast());
        ((android.widget.CheckBox) tab.findViewById(R.id.regRule)).setChecked(true);
        click(tab.findViewById(R.id.btnLogin));
        assertEquals("登录成功", toast());
        // After login the tab shows the nickname with the uid, and bonus_price and my_bonus_num as
        // given.
        assertEquals("小明(1001)", ((TextView) tab.findViewById(R.id.nickname)).getText().toString());
        assertEquals("12.00", ((TextView) tab.findViewById(R.id.allMoney)).getText().toString());
        assertEquals("30", ((TextView) tab.findViewById(R.id.allStock)).getText().toString());
        assertEquals("28.50", me.getString("balance"));
        click(tab.findViewById(R.id.mineTeam));
        assertEquals(ShareActivity.class.getName(), nextStarted(store));
    }
}
