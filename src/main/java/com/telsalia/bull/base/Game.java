package com.telsalia.bull.base;

import android.content.Context;
import android.util.Log;

/**
 * 小游戏（闲玩 xianwan）入口。闲玩 SDK 不在本工程中：
 * 需要打开 SDK 游戏页面的地方改为打开应用自己的游戏列表。
 */
public class Game {

    private static Game instance;

    private Game() {
    }

    public static synchronized Game getInstance(Context context) {
        if (instance == null) {
            instance = new Game();
        }
        return instance;
    }

    /**
     * 打开闲玩游戏（商店条目 action 为 "xianwan" 时，downUrl 为游戏地址）
     */
    public void xwGameView(Context context, String gameUrl) {
        Log.d("myLogs", "Game: xwGameView " + gameUrl);
        if (context == null) return;
        Jump.game(context);
    }
}
