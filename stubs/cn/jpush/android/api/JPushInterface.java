// Stand-in for JPush (cn.jpush.android.api, not rebuilt): there is no push service. Alias and
// tags are only written to the log; setAliasAndTags reports code 0 (set) to its callback.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

import java.util.Set;

public class JPushInterface {

    public static void setAlias(Context context, int sequence, String alias) {
        Log.i("JPushInterface", "stand-in alias: " + alias);
    }

    public static void setTags(Context context, int sequence, Set<String> tags) {
        Log.i("JPushInterface", "stand-in tags: " + tags);
    }

    public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
        setAlias(context, 0, alias);
        setTags(context, 0, tags);
        if (callback != null) callback.gotResult(0, alias, tags);
    }
}
