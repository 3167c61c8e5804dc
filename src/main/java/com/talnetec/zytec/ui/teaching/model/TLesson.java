package com.talnetec.zytec.ui.teaching.model;

/**
 * One item of a course's lesson list: a playable lesson (itemType "lesson") or a chapter header.
 */
public class TLesson {
    private long id;
    private long courseId;
    private int number;
    private String title;
    private String itemType;
    private String type;
    /**
     * Boxed so that an absent value can be told apart from 0.
     */
    private Integer browseMode;
    private String content;
    private long mediaId;
    private String mediaUri;

    public long getId() {
        return id;
    }

    public long getCourseId() {
        return courseId;
    }

    public int getNumber() {
        return number;
    }

    public String getTitle() {
        return title;
    }

    public String getItemType() {
        return itemType;
    }

    public String getType() {
        return type;
    }

    /**
     * 1 plays in the native video player; when not sent, video lessons play there and others in
     * the web view.
     */
    public int getBrowseMode() {
        if (browseMode == null) {
            // Default when the server sent no mode: "video" gives 1, every other type, null
            // included, gives 0.
            return "video".equals(type) ? 1 : 0;
        }
        return browseMode;
    }

    public String getContent() {
        return content;
    }

    public long getMediaId() {
        return mediaId;
    }

    public String getMediaUri() {
        return mediaUri;
    }

    /**
     * Lower-case suffix of mediaUri without the dot, e.g. "pdf"; "" when there is none.
     */
    public String getMediaFileSuffixName() {
        if (mediaUri == null) {
            return "";
        }
        int dot = mediaUri.lastIndexOf('.');
        // A dot before the last slash belongs to a directory, e.g. "a.b/c" gives "" and "x/y.PDF"
        // gives "pdf".
        if (dot < 0 || dot < mediaUri.lastIndexOf('/')) {
            return "";
        }
        return mediaUri.substring(dot + 1).toLowerCase();
    }

    @Override
    public boolean equals(Object o) {
        // Equal by id alone, so a lesson from another fetch still matches, e.g. the current
        // lesson.
        return o instanceof TLesson && ((TLesson) o).id == id;
    }

    @Override
    public int hashCode() {
        // Hashes the long id the same way Long does, consistent with equals.
        return (int) (id ^ (id >>> 32));
    }
}
