// Stand-in for the index-bar library com.mcxtzhang.indexlib (JitPack only, not served): base of the
// list entries indexed by the pinyin of a target text.
package com.mcxtzhang.indexlib.IndexBar.bean;

public abstract class BaseIndexPinyinBean {
    /** The text the entry is indexed by. */
    public abstract String getTarget();

    /** Whether the target is turned into pinyin for the index. */
    public boolean isNeedToPinyin() {
        return true;
    }

    /** Whether the entry shows a floating section header. */
    public boolean isShowSuspension() {
        return true;
    }
}
