/*
 * Holds one page's fields exactly as the constructor received them; only the id and title can be
 * read back, and nothing changes any field after construction.
 */
package com.calbeno.smartsupport;

/*
Ask-an-expert page as listed by the Pages service
*/

public class Page {

    private int id;
    private String title;
    private String description;
    private String authorId;
    private String authorName;
    private String email;
    private String phoneNumber;
    private int sequence;
    private String type;
    private String status;
    private String createdDate;
    private String publishedDate;

    /**
     * The dates stay as the strings passed in, and no parsing or checking happens here.
     */
    public Page(int id, String title, String description, String authorId, String authorName, String email, String phoneNumber,
                int sequence, String type, String status, String createdDate, String publishedDate) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.authorId = authorId;
        this.authorName = authorName;
        this.email = email;
        this.phoneNumber = phoneNumber;
        this.sequence = sequence;
        this.type = type;
        this.status = status;
        this.createdDate = createdDate;
        this.publishedDate = publishedDate;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
