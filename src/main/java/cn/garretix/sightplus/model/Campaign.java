/*
 * A plain model of a campaign entry with public fields: openType is an int, scenes is a list of
 * strings, and every other field is text.
 */
package cn.garretix.sightplus.model;

import java.util.List;

/**
 * One campaign of the browse list. openType says what its button opens: 1 its scenes, 2 the
 * camera scan with a tip, 3 its web site.
 */
public class Campaign {
    public String title;
    public String description;
    public String imageUrl;
    public int openType;
    public List<String> scenes;
    public String scanTip;
    public String siteUrl;
}
