package com.torverix.yungougou.ui;

import android.support.v4.content.FileProvider;

/**
 * FileProvider subclass with no members of its own.
 */
public class MyFileProvider extends FileProvider {
}
