/*
 * Plain mutable holder for one entry of the key list, filled attribute by attribute by
 * SaxKeysParser and looked up by id through Keys. Every field starts at Java's default (null, 0 or
 * false) until its setter runs. The parser never leaves the strings null, because it gives missing
 * attributes the empty string. Getters return what was stored with no checks, so callers own the
 * ranges and meanings of version and matchingType. toString combines name, id and version.
 */
package com.belbeza.lucid.mobile.app.model.keys;

/**
 * One key that the player can open, as described in assets/keys.xml: its database name and
 * version, where its media and pages are, its matching options, and which tools it offers.
 */
public class Key {

    /**
     * Keys.getKey returns the first Key with a matching id. SaxKeysParser sets 0 when the id
     * attribute is missing, so several id-less keys all answer to 0.
     */
    private int id;
    private String name;
    private String title;
    private int version;
    /**
     * This path and the five page paths below are stored as read, trimmed, with "" for absent
     * attributes; nothing here resolves or checks them.
     */
    private String mediaPath;
    private String aboutPath;
    private String glossaryPath;
    private String howToPath;
    private String termsPath;
    private String tutorialPath;
    /**
     * allowMisints and retainUncerts are plain flags copied from the XML; this class gives them no
     * behaviour of its own.
     */
    private boolean allowMisints;
    private boolean retainUncerts;
    /**
     * Kept as a raw int with no range enforced here; a missing attribute gives 0.
     */
    private int matchingType;
    /**
     * The enable flags that follow are read independently and each defaults to false. A tool is
     * therefore off unless its attribute is exactly true, in any letter case.
     */
    private boolean enableAbout;
    private boolean enableBest;
    private boolean enableDifferences;
    private boolean enableGlossary;
    private boolean enableHistory;
    private boolean enableHowto;
    private boolean enableReporting;
    private boolean enableTerms;
    private boolean enableTutorial;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }

    public String getAboutPath() {
        return aboutPath;
    }

    public void setAboutPath(String aboutPath) {
        this.aboutPath = aboutPath;
    }

    public String getGlossaryPath() {
        return glossaryPath;
    }

    public void setGlossaryPath(String glossaryPath) {
        this.glossaryPath = glossaryPath;
    }

    public String getHowToPath() {
        return howToPath;
    }

    public void setHowToPath(String howToPath) {
        this.howToPath = howToPath;
    }

    public String getTermsPath() {
        return termsPath;
    }

    public void setTermsPath(String termsPath) {
        this.termsPath = termsPath;
    }

    public String getTutorialPath() {
        return tutorialPath;
    }

    public void setTutorialPath(String tutorialPath) {
        this.tutorialPath = tutorialPath;
    }

    public boolean getAllowMisints() {
        return allowMisints;
    }

    public void setAllowMisints(boolean allowMisints) {
        this.allowMisints = allowMisints;
    }

    public boolean getRetainUncerts() {
        return retainUncerts;
    }

    public void setRetainUncerts(boolean retainUncerts) {
        this.retainUncerts = retainUncerts;
    }

    public int getMatchingType() {
        return matchingType;
    }

    public void setMatchingType(int matchingType) {
        this.matchingType = matchingType;
    }

    public boolean getEnableAbout() {
        return enableAbout;
    }

    public void setEnableAbout(boolean enableAbout) {
        this.enableAbout = enableAbout;
    }

    public boolean getEnableBest() {
        return enableBest;
    }

    public void setEnableBest(boolean enableBest) {
        this.enableBest = enableBest;
    }

    public boolean getEnableDifferences() {
        return enableDifferences;
    }

    public void setEnableDifferences(boolean enableDifferences) {
        this.enableDifferences = enableDifferences;
    }

    public boolean getEnableGlossary() {
        return enableGlossary;
    }

    public void setEnableGlossary(boolean enableGlossary) {
        this.enableGlossary = enableGlossary;
    }

    public boolean getEnableHistory() {
        return enableHistory;
    }

    public void setEnableHistory(boolean enableHistory) {
        this.enableHistory = enableHistory;
    }

    public boolean getEnableHowto() {
        return enableHowto;
    }

    public void setEnableHowto(boolean enableHowto) {
        this.enableHowto = enableHowto;
    }

    public boolean getEnableReporting() {
        return enableReporting;
    }

    public void setEnableReporting(boolean enableReporting) {
        this.enableReporting = enableReporting;
    }

    public boolean getEnableTerms() {
        return enableTerms;
    }

    public void setEnableTerms(boolean enableTerms) {
        this.enableTerms = enableTerms;
    }

    public boolean getEnableTutorial() {
        return enableTutorial;
    }

    public void setEnableTutorial(boolean enableTutorial) {
        this.enableTutorial = enableTutorial;
    }

    @Override
    public String toString() {
        // Example: name "k", id 2, version 3 gives "k (2, v3)"; a Key never filled in prints "null
        // (0, v0)".
        return name + " (" + id + ", v" + version + ")";
    }
}
