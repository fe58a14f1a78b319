/*
 * One intro drill entry with its name, video link and setup image, plus a mutable isClick flag.
 */
package com.obdadex.roxs2.model.session;

import java.io.Serializable;

public class CollectionSessionIntro implements Serializable {
    private static final long serialVersionUID = -7223817761517673625L;
    public String drill_name;
    public String video_link;
    public String setup_img;
    public boolean isClick;
}
