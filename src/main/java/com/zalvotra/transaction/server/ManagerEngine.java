/*
 * Holds one shared network client and the feature managers. getSingleton creates the instance on
 * its first call. init must then run with a Context before the getters are used, since every field
 * stays null until then. Calling init again replaces the client and all managers with new ones.
 */
package com.zalvotra.transaction.server;

import android.content.Context;

import com.zalvotra.transaction.server.manager.AccountManager;
import com.zalvotra.transaction.server.manager.HomeManager;
import com.zalvotra.transaction.server.manager.MsgManager;
import com.zalvotra.transaction.server.manager.ProductManager;
import com.zalvotra.transaction.server.manager.SettingManager;
import com.zalvotra.transaction.server.manager.UserManager;

/**
 * 网络请求入口：持有请求客户端和各个管理类
 */
public class ManagerEngine {

    private static ManagerEngine singleton;

    private VolleyClient volleyClient;
    private UserManager userManager;
    private ProductManager productManager;
    private HomeManager homeManager;
    private MsgManager msgManager;
    private SettingManager settingManager;
    private AccountManager accountManager;

    /**
     * Creates the instance lazily on the first call; it does not call init.
     */
    public static ManagerEngine getSingleton() {
        if (singleton == null) {
            singleton = new ManagerEngine();
        }
        return singleton;
    }

    public void init(Context context) {
        // 管理类在构造时读取客户端，所以先建客户端
        volleyClient = new VolleyClient(context);
        userManager = new UserManager(context);
        productManager = new ProductManager(context);
        homeManager = new HomeManager(context);
        msgManager = new MsgManager(context);
        settingManager = new SettingManager(context);
        accountManager = new AccountManager(context);
    }

    public VolleyClient getVolleyClient() {
        return volleyClient;
    }

    public UserManager getUserManager() {
        return userManager;
    }

    public ProductManager getProductManager() {
        return productManager;
    }

    public HomeManager getHomeManager() {
        return homeManager;
    }

    public MsgManager getMsgManager() {
        return msgManager;
    }

    public SettingManager getSettingManager() {
        return settingManager;
    }

    public AccountManager getAccountManager() {
        return accountManager;
    }
}
