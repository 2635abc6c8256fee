// Stand-in for Aliyun Sophix hot-fix (com.taobao.sophix, not served on Maven Central): the patch
// load listener type. Nothing calls it; there is no hot-fix service here.
package com.taobao.sophix.listener;

public interface PatchLoadStatusListener {
}
