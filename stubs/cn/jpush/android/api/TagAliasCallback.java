// Stand-in for the JPush SDK (not served): the callback that JPushInterface.setAliasAndTags answers on the main thread.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

	/** responseCode 0 means the alias and tags were set. */
	void gotResult(int responseCode, String alias, Set<String> tags);
}
