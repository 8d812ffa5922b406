// Stand-in for the UpdateFun library's update check. Its update service can't be reached from here,
// so there is never a newer version to offer and these calls ask nothing.
package cn.hugeterry.updatefun;

import android.app.Activity;

public class UpdateFunGO {

    public static void init(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }
}
