/*
 * Lists question entries of one type page by page, with an optional keyword from the search box,
 * and lets a holder of the admin token add or delete entries. type comes from the intent, defaults
 * to search, and is sent with every list and add request. Network results pass through setAdapter
 * into wordData, and showList copies them into listData, the map list that the SimpleAdapter
 * draws. Adding an entry reloads page 1, while deleting one removes it locally without a reload.
 * Without an admin token, add and delete open admin login instead.
 */
package com.telsalia.bull.activity.admin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.gyf.immersionbar.ImmersionBar;
import com.telsalia.bull.R;
import com.telsalia.bull.base.Dialog;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.NetApi;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.base.Tools;
import com.telsalia.bull.bean.MsgResult;
import com.telsalia.bull.view.CommonToolbar;
import com.telsalia.bull.view.SwipeRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 常见问题（词条）管理：按 type 分页查看、搜索，管理员可添加、删除
 * 列表 member/common/getQuestionPage，添加 admin/api.question/add，删除 admin/api.question/del
 * */
public class AdminWordActivity extends AppCompatActivity implements View.OnClickListener {

    private String type;
    private EditText searchText, wordTitle, wordText;
    private ListView wordList;
    private SwipeRefreshView swipeRefresh;
    /**
     * Holds the entries in display order; showList draws from it and showWordDialog reads the
     * clicked entry from it.
     */
    private List<WordData.WordBean> wordData = new ArrayList<>();
    /**
     * This list is handed to the SimpleAdapter when it is created, so it must be changed in place;
     * assigning a new list here would leave the adapter drawing the old one.
     */
    private List<Map<String, String>> listData = new ArrayList<>();
    private SimpleAdapter wordAdapter;
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_word);
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.appStyleColor)
                .navigationBarColor(R.color.whiteColor)
                .init();

        type = getIntent().getStringExtra("type");
        // A missing type falls back to search, which also picks the search title; any other value
        // shows the management title.
        if (type == null) type = "search";

        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setStyle("white", "");
        toolbar.setTitle("search".equals(type) ? "问题搜索" : "问题管理");

        searchText = findViewById(R.id.searchText);
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the keyboard's search action starts a search; returning false for other
                // actions leaves them to default handling.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.searchBtn).setOnClickListener(this);

        // 添加词条（需要管理员令牌）
        wordTitle = findViewById(R.id.wordTitle);
        wordText = findViewById(R.id.wordText);
        findViewById(R.id.btnAdd).setOnClickListener(this);
        LinearLayout addBox = findViewById(R.id.addBox);
        // The add form is shown only while an admin token is stored; onResume repeats this check.
        addBox.setVisibility(NetUtils.getAdminToken() != null ? View.VISIBLE : View.GONE);

        wordList = findViewById(R.id.wordList);
        wordAdapter = new SimpleAdapter(this, listData, android.R.layout.simple_list_item_2,
                new String[]{"title", "text"}, new int[]{android.R.id.text1, android.R.id.text2});
        wordList.setAdapter(wordAdapter);
        wordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showWordDialog(position);
            }
        });

        swipeRefresh = findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnLoadListener(new SwipeRefreshView.OnLoadListener() {
            @Override
            public void onRefresh() {
                page = 1;
                getWordData();
            }

            @Override
            public void onLoadMore() {
                page++;
                getWordData();
            }
        });
        getWordData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 从管理员登录返回后显示添加框
        findViewById(R.id.addBox).setVisibility(NetUtils.getAdminToken() != null ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.searchBtn) {
            search();
        } else if (id == R.id.btnAdd) {
            addWord();
        }
    }

    private void search() {
        Tools.hideInput(this);
        // A new search always restarts from page 1, so its results replace the old list instead of
        // being appended.
        page = 1;
        getWordData();
    }

    /**
     * 获取词条列表（第 page 页，按搜索框内容过滤）
     */
    private void getWordData() {
        Map<String, String> map = new HashMap<>();
        map.put("type", type);
        map.put("page", String.valueOf(page));
        // The keyword is read from the box on every request, so load-more pages use whatever the
        // box holds at that moment. An empty box sends no keyword at all.
        String keyword = searchText.getText().toString().trim();
        if (!keyword.isEmpty()) {
            map.put("keyword", keyword);
        }
        NetUtils.post(NetApi.ADMIN_WORD, map, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onFailure(int error) {
                // A failure is handed to setAdapter like an empty page, so the refresh or loading
                // indicator is cleared.
                setAdapter(null);
                NetError.showError(AdminWordActivity.this, error);
            }

            @Override
            public void onSuccess(String response) {
                WordData result = JSON.parseObject(response, WordData.class);
                // code is an int, so an answer without one reads as 0 and counts as failure.
                if (result != null && result.getCode() == 200) {
                    setAdapter(result.getData());
                } else {
                    setAdapter(null);
                    NetError.showError(AdminWordActivity.this, result == null ? 0 : result.getCode(),
                            result == null ? null : result.getMsg());
                }
            }
        });
    }

    /**
     * Page 1 replaces the entries and clears the end-of-list state, so load-more works again after
     * a refresh or search. A later page is appended, or, when it is empty, marks the end and steps
     * page back; for example, an empty page 4 sets page to 3.
     */
    private void setAdapter(List<WordData.WordBean> data) {
        if (page == 1) {
            swipeRefresh.setRefreshing(false);
            // A null list becomes an empty one, so wordData is never null for showList or
            // showWordDialog.
            wordData = data == null ? new ArrayList<WordData.WordBean>() : data;
            swipeRefresh.setLoadEnd(false);
        } else {
            swipeRefresh.setLoading(false);
            if (data == null || data.size() == 0) {
                swipeRefresh.setLoadEnd();
                page--;
            } else {
                wordData.addAll(data);
            }
        }
        showList();
    }

    // 按 wordData 重建列表显示
    private void showList() {
        // All rows are rebuilt each time instead of appended, so the same call also reflects
        // deletions from wordData.
        listData.clear();
        for (WordData.WordBean bean : wordData) {
            Map<String, String> map = new HashMap<>();
            map.put("title", bean.getTitle());
            map.put("text", bean.getText());
            listData.add(map);
        }
        wordAdapter.notifyDataSetChanged();
        swipeRefresh.setEmpty(wordData.size() == 0);
    }

    /**
     * 查看词条内容；管理员可删除
     */
    private void showWordDialog(final int position) {
        // A click whose position lies outside wordData does nothing.
        if (position < 0 || position >= wordData.size()) return;
        final WordData.WordBean bean = wordData.get(position);
        // The delete button is shown to everyone; the token is checked only when it is pressed.
        new AlertDialog.Builder(this)
                .setTitle(bean.getTitle())
                .setMessage(bean.getText() == null ? "" : Tools.htmlText(bean.getText()))
                .setNegativeButton("关闭", null)
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (NetUtils.getAdminToken() == null) {
                            Jump.adminLogin(AdminWordActivity.this);
                        } else {
                            Dialog.showConfirmDialog(AdminWordActivity.this, "确认删除该词条？", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Dialog.hideConfirmDialog();
                                    // The confirm dialog is closed before the request starts, so
                                    // it does not stay open while the delete runs.
                                    deleteWord(bean);
                                }
                            });
                        }
                    }
                })
                .show();
    }

    /**
     * 添加词条：admin/api.question/add {type, title, text}
     */
    private void addWord() {
        // Without a token this only opens admin login, and the typed title and text stay in their
        // fields for later.
        if (NetUtils.getAdminToken() == null) {
            Jump.adminLogin(this);
            return;
        }
        wordTitle.setError(null);
        wordText.setError(null);
        String title = wordTitle.getText().toString().trim();
        String text = wordText.getText().toString().trim();
        // The title is checked before the text, so only the first empty field is flagged.
        if (TextUtils.isEmpty(title)) {
            wordTitle.setError("标题不能为空");
            wordTitle.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(text)) {
            wordText.setError("内容不能为空");
            wordText.requestFocus();
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("type", type);
        map.put("title", title);
        map.put("text", text);
        NetUtils.post(NetApi.ADMIN_WORD_ADD, map, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
                Tools.hideInput(AdminWordActivity.this);
            }

            @Override
            public void onFailure(int error) {
                NetError.showError(AdminWordActivity.this, error);
            }

            @Override
            public void onSuccess(String response) {
                MsgResult result = JSON.parseObject(response, MsgResult.class);
                // getCode is tested for null before the 200 comparison unboxes it.
                if (result != null && result.getCode() != null && result.getCode() == 200) {
                    Dialog.toast(AdminWordActivity.this, TextUtils.isEmpty(result.getMsg()) ? "添加成功" : result.getMsg());
                    wordTitle.setText("");
                    wordText.setText("");
                    // Reloads from page 1, so the new entry appears where the server lists it.
                    page = 1;
                    getWordData();
                } else {
                    NetError.showError(AdminWordActivity.this,
                            result == null || result.getCode() == null ? 0 : result.getCode(),
                            result == null ? null : result.getMsg());
                }
            }
        });
    }

    /**
     * 删除词条：admin/api.question/del {id}
     */
    private void deleteWord(final WordData.WordBean bean) {
        Map<String, String> map = new HashMap<>();
        map.put("id", bean.getId());
        NetUtils.post(NetApi.ADMIN_WORD_DEL, map, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onFailure(int error) {
                NetError.showError(AdminWordActivity.this, error);
            }

            @Override
            public void onSuccess(String response) {
                MsgResult result = JSON.parseObject(response, MsgResult.class);
                if (result != null && result.getCode() != null && result.getCode() == 200) {
                    Dialog.toast(AdminWordActivity.this, TextUtils.isEmpty(result.getMsg()) ? "删除成功" : result.getMsg());
                    // Removes the same object that the dialog showed and redraws the list; nothing
                    // is fetched again, so page keeps its value.
                    wordData.remove(bean);
                    showList();
                } else {
                    NetError.showError(AdminWordActivity.this,
                            result == null || result.getCode() == null ? 0 : result.getCode(),
                            result == null ? null : result.getMsg());
                }
            }
        });
    }

    /**
     * 词条分页 {code, msg, data:[{id, type, title, text}]}：member/common/getQuestionPage
     */
    public static class WordData {
        /**
         * An int, so an answer without a code reads as 0.
         */
        private int code;
        private String msg;
        private List<WordBean> data;

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public List<WordBean> getData() {
            return data;
        }

        public void setData(List<WordBean> data) {
            this.data = data;
        }

        /**
         * One entry: title and text fill the two lines of its row and the dialog, and id is what
         * deleteWord sends.
         */
        public static class WordBean {
            private String id;
            private String type;
            private String title;
            private String text;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getText() {
                return text;
            }

            public void setText(String text) {
                this.text = text;
            }
        }
    }
}
