// Stand-in for xUtils 2's com.lidroid.xutils.cache.MD5FileNameGenerator (Glide names its own cache files).
package com.lidroid.xutils.cache;

public class MD5FileNameGenerator {
}
