/*
 * Holds one troubleshooting node parsed from the web service JSON, with every field set once by
 * the constructor and read through getters. The fragment builds one node per entry of the
 * "rootNodes" or "childrenNodes" array, shows getTitle as the row text and passes getId on to open
 * that node's children.
 */
package com.calbeno.smartsupport.Views.Troubleshooting;

public class TroubleshootingNode {

    /**
     * Class for a specific troubleshooting node in the troubleshooting list
     */

    private int id;
    private String description;
    private String authorUserName;
    private String thumbnailPath;
    private int childrenNodeCount;
    private String createdDate;
    private String parentTitle;
    /**
     * Kept as a String, unlike the int id, because the fragment reads "parentID" with getString.
     */
    private String parentID;
    private String title;
    private String authorID;
    private int sequence;
    /**
     * Filled from the JSON key "isActive".
     */
    private boolean active;

    // Constructor with all troubleshooting node fields
    public TroubleshootingNode(int id, String description, String authorUserName, String thumbnailPath, int childrenNodeCount, String createdDate, String parentTitle, String parentID, String title, String authorID, int sequence, boolean active) {

        // Arguments are positional, so the fragment's calls must pass the JSON values in this
        // exact order.
        this.id = id;
        this.description = description;
        this.authorUserName = authorUserName;
        this.thumbnailPath = thumbnailPath;
        this.childrenNodeCount = childrenNodeCount;
        this.createdDate = createdDate;
        this.parentTitle = parentTitle;
        this.parentID = parentID;
        this.title = title;
        this.authorID = authorID;
        this.sequence = sequence;
        this.active = active;

    }

    /**
     * Sent as the "parentNodeID" extra when a row is tapped.
     */
    public int getId() {

        return id;
    }

    public String getDescription() {

        return description;
    }

    public String getAuthorUserName() {

        return authorUserName;
    }

    public String getThumbnailPath() {

        return thumbnailPath;
    }

    public int getChildrenNodeCount() {

        return childrenNodeCount;
    }

    public String getCreatedDate() {

        return createdDate;
    }

    public String getParentTitle() {

        return parentTitle;
    }

    public String getParentID() {

        return parentID;
    }

    public String getTitle() {

        return title;
    }

    public String getAuthorID() {

        return authorID;
    }

    public int getSequence() {

        return sequence;
    }

    public boolean isActive() {

        return active;
    }

}
