/*
 * Subclasses the support library FileProvider without adding or overriding any behaviour.
 */
package com.torverix.yungougou.utils

import android.support.v4.content.FileProvider

class BuglyFileProvider : FileProvider() {
}
