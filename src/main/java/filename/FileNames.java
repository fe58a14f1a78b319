package filename;

/**
 * Local file names for downloaded drill videos and audio. A file is saved under, and looked up
 * by, the last path segment of its URL, without any query or fragment.
 */
public final class FileNames {

    private FileNames() {
    }

    /** Example: "https://host/v/drill_12.mp4?t=1" gives "drill_12.mp4". */
    public static String toFileName(String url) {
        if (url == null) {
            return "";
        }
        String name = url;
        int cut = name.indexOf('?');
        if (cut >= 0) {
            name = name.substring(0, cut);
        }
        cut = name.indexOf('#');
        if (cut >= 0) {
            name = name.substring(0, cut);
        }
        return name.substring(name.lastIndexOf('/') + 1);
    }
}
