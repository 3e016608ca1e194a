package app.core

/** نتيجة مطابقة تحمل الـ vid وعنوان صفحة البحث. */
data class VidMatch(val vid: String, val searchUrl: String)
