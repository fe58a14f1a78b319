/*
 * Stand-in for cachewebviewlib's ren.yale.android.cachewebviewlib.config.CacheExtensionConfig (not served by any
 * registry): the file extensions whose WebView resources are cached.
 */
package ren.yale.android.cachewebviewlib.config;

import java.util.HashSet;
import java.util.Locale;

/**
 * Stores extensions lower-cased with dots stripped, but canCache only lower-cases its argument, so
 * canCache(".js") is false even though "js" is listed.
 */
public class CacheExtensionConfig {
    private final HashSet<String> extensions = new HashSet<>();

    public CacheExtensionConfig() {
        for (String ext : new String[]{"html", "htm", "js", "css", "png", "jpg", "jpeg", "gif", "bmp", "webp", "svg",
                "ico", "woff", "woff2", "ttf", "otf", "eot"}) {
            extensions.add(ext);
        }
    }

    public CacheExtensionConfig addExtension(String extension) {
        if (extension != null) {
            extensions.add(extension.replace(".", "").toLowerCase(Locale.ROOT).trim());
        }
        return this;
    }

    public CacheExtensionConfig removeExtension(String extension) {
        if (extension != null) {
            extensions.remove(extension.replace(".", "").toLowerCase(Locale.ROOT).trim());
        }
        return this;
    }

    public CacheExtensionConfig clearAll() {
        extensions.clear();
        return this;
    }

    public boolean canCache(String extension) {
        return extension != null && extensions.contains(extension.toLowerCase(Locale.ROOT));
    }
}
