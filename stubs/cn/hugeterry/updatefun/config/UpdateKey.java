// Stand-in for the UpdateFun library's settings: the keys the app sets before UpdateFunGO.init.
package cn.hugeterry.updatefun.config;

public class UpdateKey {

    public static String API_TOKEN;

    public static String APP_ID;

    public static int DialogOrNotification;
}
