package com.evtaria.tribes.model;

import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseObject;

@ParseClassName("JobPerk")
public class JobPerk extends ParseObject {

    public static final String NAME_KEY = "name";
    public static final String ICON_KEY = "icon";

    public String getName() {
        return getString(NAME_KEY);
    }

    public ParseFile getIcon() {
        return getParseFile(ICON_KEY);
    }

}
