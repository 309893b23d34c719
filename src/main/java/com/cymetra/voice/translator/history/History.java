/*
 * Plain data holder passed between the screens and SqLiteQuerys. One class serves both tables,
 * each table using only its own fields, and no value is checked.
 */
package com.cymetra.voice.translator.history;

/** One row: a translation of the History table, or a language of the LangRecent table. */
public class History {
    /**
     * source, dist, langSource, langDist, times and active make up a History row through
     * INSERT_HISTORY; code and name stay unset there.
     */
    private String source;
    private String dist;
    private String langSource;
    private String langDist;
    private String times;
    /**
     * MainActivity sets this to 1 for every translation it stores.
     */
    private int active;
    /**
     * code and name are the only fields INSERT_LANG reads.
     */
    private String code;
    private String name;

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getDist() {
        return dist;
    }

    public void setDist(String dist) {
        this.dist = dist;
    }

    public String getLangSource() {
        return langSource;
    }

    public void setLangSource(String langSource) {
        this.langSource = langSource;
    }

    public String getLangDist() {
        return langDist;
    }

    public void setLangDist(String langDist) {
        this.langDist = langDist;
    }

    public String getTimes() {
        return times;
    }

    public void setTimes(String times) {
        this.times = times;
    }

    public int getActive() {
        return active;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
