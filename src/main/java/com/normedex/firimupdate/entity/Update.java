package com.normedex.firimupdate.entity;

/**
 * A new version of the app: what changed and where to install it from.
 */
public class Update {
    public String changelog;
    public String installUrl;
}
