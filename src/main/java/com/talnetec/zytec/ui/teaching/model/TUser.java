package com.talnetec.zytec.ui.teaching.model;

/**
 * A user of the teaching service (teacher, member or message sender).
 */
public class TUser {
    private long id;
    private String name;
    private String mediumAvatar;
    private String[] roles;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMediumAvatar() {
        return mediumAvatar;
    }

    /**
     * The administrator account is listed among a course's teachers; AdminFilter leaves it out.
     */
    public boolean isAdmin() {
        // roles is null when the JSON has no roles, since Gson leaves missing fields null. A user
        // without roles is not an admin.
        if (roles != null) {
            for (String role : roles) {
                // Either admin role is enough. The match is exact and case-sensitive.
                if ("ROLE_ADMIN".equals(role) || "ROLE_SUPER_ADMIN".equals(role)) {
                    return true;
                }
            }
        }
        return false;
    }
}
