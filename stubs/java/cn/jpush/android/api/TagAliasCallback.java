// Stand-in for the JPush SDK (no registry serves it): the answer to JPushInterface.setAliasAndTags.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

    /** code 0 成功，6002 超时 */
    void gotResult(int code, String alias, Set<String> tags);
}
