/*
 * Holds the five string fields of the update manifest, which Gson fills by field name. A key
 * missing from the JSON leaves its field null.
 */
package com.selrazo.Bean;

/**
 * 更新清单（app.json）的实体类，由Gson解析
 */
public class AppBean {
    private String appName;
    private String version;
    private String constraint;
    private String link;
    private String description;

    public String getAppName() {
        return appName;
    }

    public String getVersion() {
        return version;
    }

    public String getConstraint() {
        return constraint;
    }

    public String getLink() {
        return link;
    }

    public String getDescription() {
        return description;
    }
}
