/*
 * Holds one end-user licence agreement as plain values: its id, title, details text that the EULA
 * screens render as HTML, status, author and two date strings kept as received, plus whether the
 * current user accepted it. Only the acceptance state can change after construction, and
 * setAcceptedByUser keeps the flag and its timestamp in step.
 */
package com.calbeno.smartsupport.Views.EULA;

import java.util.Date;

/*
EULA data object
*/

public class EULA {

    //  Backing fields
    private String eulaId;
    private String title;
    private String details;
    private String status;
    private String author;
    private String createdDate;
    private String publishedDate;
    /**
     * Null whenever acceptedByUser is false; holds the moment of acceptance otherwise.
     */
    private Date acceptedByUserDate;
    private boolean acceptedByUser;

    public EULA(String eulaId, String title, String details, String status, String author, String createdDate, String publishedDate) {
        this.eulaId = eulaId;
        this.title = title;
        this.details = details;
        this.status = status;
        this.author = author;
        this.createdDate = createdDate;
        this.publishedDate = publishedDate;
        this.acceptedByUserDate = null;
        this.acceptedByUser = false;
    }

    public String getEulaId() {
        return eulaId;
    }

    public String getTitle() {
        return title;
    }

    public String getDetails() {
        return details;
    }

    public String getStatus() {
        return status;
    }

    public String getAuthor() {
        return author;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public String getPublishedDate() {
        return publishedDate;
    }

    public Date getAcceptedByUserDate() {
        return acceptedByUserDate;
    }

    public boolean isAcceptedByUser() {
        return acceptedByUser;
    }

    //  If the EULA has been marked as accepted, we will track the date the acceptance occurred
    public void setAcceptedByUser(boolean acceptedByUser) {
        // Calling with true again replaces the stored date with the current time, so the date
        // reflects the latest call, not the first acceptance.
        if (acceptedByUser) {
            this.acceptedByUserDate = new Date();
        } else {
            this.acceptedByUserDate = null;
        }
        this.acceptedByUser = acceptedByUser;
    }

}
